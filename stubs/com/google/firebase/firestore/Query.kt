// Stand-in for Firestore's Query: equality and array-contains filters, orderBy and limit over one
// collection of the in-memory store. A filter or order on a field a document lacks leaves it out.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

open class Query internal constructor(
    internal val collectionPath: String,
    internal val filters: List<Filter> = emptyList(),
    internal val orders: List<Pair<String, Direction>> = emptyList(),
    internal val limit: Long? = null
) {
    enum class Direction { ASCENDING, DESCENDING }

    internal class Filter(val field: String, val arrayContains: Boolean, val value: Any?)

    fun whereEqualTo(field: String, value: Any?): Query =
        Query(collectionPath, filters + Filter(field, false, FirestoreStore.toPlain(value)), orders, limit)

    fun whereArrayContains(field: String, value: Any): Query =
        Query(collectionPath, filters + Filter(field, true, FirestoreStore.toPlain(value)), orders, limit)

    fun orderBy(field: String, direction: Direction): Query =
        Query(collectionPath, filters, orders + (field to direction), limit)

    fun limit(limit: Long): Query = Query(collectionPath, filters, orders, limit)

    fun get(): Task<QuerySnapshot> = FirestoreStore.task { snapshotOf(FirestoreStore.run(this)) }

    /** Fires on the main thread with the current results, then after every change to them. */
    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        FirestoreStore.watch(collectionPath, null, { FirestoreStore.run(this) }) { results ->
            listener.onEvent(snapshotOf(results), null)
        }

    private fun snapshotOf(results: List<Pair<String, Map<String, Any?>>>) = QuerySnapshot(
        results.map { (id, data) -> DocumentSnapshot(id, DocumentReference(collectionPath, id), data) }
    )
}
