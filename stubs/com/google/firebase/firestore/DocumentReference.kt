// Stand-in for Firestore's DocumentReference: reads, writes and watches one document of the in-memory
// store. Writes apply at once; tasks complete at once and their callbacks come on the main thread.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

class DocumentReference internal constructor(internal val collectionPath: String, val id: String) {

    fun get(): Task<DocumentSnapshot> = FirestoreStore.task {
        DocumentSnapshot(id, this, FirestoreStore.get(collectionPath, id))
    }

    /** Replaces the whole document with the object's (or map's) plain values. */
    fun set(data: Any): Task<Void> = FirestoreStore.voidTask {
        FirestoreStore.set(collectionPath, id, FirestoreStore.toDocumentData(data))
    }

    /** Changes the named fields ("a.b" reaches into maps); fails with NOT_FOUND on a missing document. */
    fun update(data: Map<String, Any?>): Task<Void> = FirestoreStore.voidTask {
        FirestoreStore.update(collectionPath, id, data)
    }

    fun update(field: String, value: Any?, vararg moreFieldsAndValues: Any?): Task<Void> = FirestoreStore.voidTask {
        val changes = linkedMapOf(field to value)
        for (i in 0 until moreFieldsAndValues.size - 1 step 2) {
            changes[moreFieldsAndValues[i] as String] = moreFieldsAndValues[i + 1]
        }
        FirestoreStore.update(collectionPath, id, changes)
    }

    /** Fires on the main thread with the current state, then after every change to this document. */
    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        FirestoreStore.watch(collectionPath, id, { FirestoreStore.get(collectionPath, id) }) { data ->
            listener.onEvent(DocumentSnapshot(id, this, data), null)
        }
}
