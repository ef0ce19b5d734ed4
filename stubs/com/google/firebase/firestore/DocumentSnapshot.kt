// Stand-in for Firestore's DocumentSnapshot and SnapshotMetadata: one document's plain values as read
// from the in-memory store; toObject maps them onto an app class (through Gson, see FirestoreStore).
package com.google.firebase.firestore

class DocumentSnapshot internal constructor(
    val id: String,
    val reference: DocumentReference,
    /** The document's plain values (a private copy), or null when it does not exist. */
    val data: Map<String, Any?>?
) {
    val metadata: SnapshotMetadata = SnapshotMetadata()

    fun exists(): Boolean = data != null

    /** A field's plain value ("a.b" reaches into maps), or null. */
    fun get(field: String): Any? = data?.let { FirestoreStore.valueAt(it, field) }

    fun <T> toObject(valueType: Class<T>): T? = data?.let { FirestoreStore.toObject(it, id, valueType) }
}

/** Every snapshot comes from the store itself, so there are never pending writes. */
class SnapshotMetadata internal constructor() {
    fun hasPendingWrites(): Boolean = false
}
