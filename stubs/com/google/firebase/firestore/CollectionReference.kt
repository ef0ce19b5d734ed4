// Stand-in for Firestore's CollectionReference: a query over a whole collection that also hands out
// document references and adds documents with generated ids.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

class CollectionReference internal constructor(collectionPath: String) : Query(collectionPath) {

    fun document(documentPath: String): DocumentReference = DocumentReference(collectionPath, documentPath)

    fun add(data: Any): Task<DocumentReference> = FirestoreStore.task {
        val ref = DocumentReference(collectionPath, FirestoreStore.newId())
        FirestoreStore.set(collectionPath, ref.id, FirestoreStore.toDocumentData(data))
        ref
    }
}
