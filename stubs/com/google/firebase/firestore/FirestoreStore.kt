// Stand-in for Firestore's backend: the process-wide in-memory store behind the FirebaseFirestore
// stand-in. Documents hold plain values only (String, Long, Double, Boolean, Date, null, List, Map);
// app objects are mapped to and from them by Gson, with Dates kept exactly as epoch millis. Snapshot
// listeners and task callbacks run on the main thread. The public members are for the other
// stand-ins (e.g. the callable functions) and tests.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.lang.reflect.Field
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

object FirestoreStore {

    private val lock = Any()
    private val collections = HashMap<String, LinkedHashMap<String, Map<String, Any?>>>()
    private val watches = ArrayList<Watch<*>>()
    private var seeded = false

    // ---- documents (every read hands out a private copy) ----

    fun get(collection: String, id: String): Map<String, Any?>? = synchronized(lock) {
        documents(collection)[id]?.let { copy(it) }
    }

    /** All documents of a collection as (id, data), in document id order. */
    fun all(collection: String): List<Pair<String, Map<String, Any?>>> = synchronized(lock) {
        documents(collection).entries.sortedBy { it.key }.map { it.key to copy(it.value) }
    }

    fun set(collection: String, id: String, data: Map<String, Any?>) {
        synchronized(lock) { documents(collection)[id] = copy(data) }
        changed(collection, id)
    }

    /** Sets the named fields ("a.b" reaches into maps) of an existing document; values may be app objects. */
    fun update(collection: String, id: String, changes: Map<String, Any?>) {
        synchronized(lock) {
            val current = documents(collection)[id] ?: throw FirebaseFirestoreException(
                "No document to update: $collection/$id", FirebaseFirestoreException.Code.NOT_FOUND
            )
            val next = copy(current)
            changes.forEach { (path, value) -> setValueAt(next, path, toPlain(value)) }
            documents(collection)[id] = next
        }
        changed(collection, id)
    }

    fun delete(collection: String, id: String) {
        synchronized(lock) { documents(collection).remove(id) }
        changed(collection, id)
    }

    /** A new random 20-character document id. */
    fun newId(): String {
        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        return (1..20).map { chars.random() }.joinToString("")
    }

    /** Test hook: empties the store and drops every listener; seed data loads again at next use. */
    fun clear() = synchronized(lock) {
        collections.clear()
        watches.forEach { it.active = false }
        watches.clear()
        seeded = false
    }

    private fun documents(collection: String): LinkedHashMap<String, Map<String, Any?>> {
        if (!seeded) {
            seeded = true
            FirestoreSeedData.load { coll, id, data -> collections.getOrPut(coll) { LinkedHashMap() }[id] = copy(data) }
        }
        return collections.getOrPut(collection) { LinkedHashMap() }
    }

    @Suppress("UNCHECKED_CAST")
    private fun copy(data: Map<String, Any?>): MutableMap<String, Any?> = toPlain(data) as MutableMap<String, Any?>

    // ---- queries ----

    internal fun run(query: Query): List<Pair<String, Map<String, Any?>>> {
        var docs = all(query.collectionPath).filter { (_, data) ->
            query.filters.all { f ->
                val v = valueAtOrMissing(data, f.field)
                when {
                    v === MISSING -> false
                    f.arrayContains -> v is List<*> && v.any { sameValue(it, f.value) }
                    else -> sameValue(v, f.value)
                }
            } && query.orders.all { (field, _) -> valueAtOrMissing(data, field) !== MISSING }
        }
        if (query.orders.isNotEmpty()) {
            docs = docs.sortedWith { a, b ->
                for ((field, direction) in query.orders) {
                    val c = compareStored(valueAt(a.second, field), valueAt(b.second, field))
                    if (c != 0) return@sortedWith if (direction == Query.Direction.DESCENDING) -c else c
                }
                a.first.compareTo(b.first)
            }
        }
        return query.limit?.let { docs.take(it.toInt()) } ?: docs
    }

    private val MISSING = Any()

    /** A field's value ("a.b" reaches into maps), or null when absent. */
    fun valueAt(data: Map<String, Any?>, path: String): Any? = valueAtOrMissing(data, path).takeIf { it !== MISSING }

    private fun valueAtOrMissing(data: Map<String, Any?>, path: String): Any? {
        var current: Any? = data
        for (key in path.split('.')) {
            val map = current as? Map<*, *> ?: return MISSING
            if (!map.containsKey(key)) return MISSING
            current = map[key]
        }
        return current
    }

    @Suppress("UNCHECKED_CAST")
    private fun setValueAt(data: MutableMap<String, Any?>, path: String, value: Any?) {
        val keys = path.split('.')
        var map = data
        for (key in keys.dropLast(1)) {
            map = (map[key] as? MutableMap<String, Any?>) ?: LinkedHashMap<String, Any?>().also { map[key] = it }
        }
        map[keys.last()] = value
    }

    private fun sameValue(a: Any?, b: Any?): Boolean = when {
        a is Number && b is Number -> a.toDouble() == b.toDouble()
        a is List<*> && b is List<*> -> a.size == b.size && a.indices.all { sameValue(a[it], b[it]) }
        else -> a == b
    }

    private fun rank(v: Any?): Int = when (v) {
        null -> 0; is Boolean -> 1; is Number -> 2; is Date -> 3; is String -> 4; is List<*> -> 5; else -> 6
    }

    private fun compareStored(a: Any?, b: Any?): Int {
        if (rank(a) != rank(b)) return rank(a).compareTo(rank(b))
        // Two lists, or two maps, of the same rank always compare as 0 here, so ties between them
        // fall to the document id. Firestore orders arrays element by element and maps by their
        // entries.
        return when (a) {
            is Boolean -> a.compareTo(b as Boolean)
            is Number -> a.toDouble().compareTo((b as Number).toDouble())
            is Date -> a.compareTo(b as Date)
            is String -> a.compareTo(b as String)
            else -> 0
        }
    }

    // ---- snapshot listeners ----

    private class Watch<T>(val collection: String, val docId: String?, val compute: () -> T, val deliver: (T) -> Unit) {
        @Volatile var active = true
        private var delivered = false
        private var last: T? = null

        /** Runs on the main thread: delivers the current state unless it is what was delivered last. */
        fun check() {
            if (!active) return
            val now = compute()
            if (delivered && now == last) return
            delivered = true
            last = now
            deliver(now)
        }
    }

    internal fun <T> watch(collection: String, docId: String?, compute: () -> T, deliver: (T) -> Unit): ListenerRegistration {
        val watch = Watch(collection, docId, compute, deliver)
        synchronized(lock) { watches.add(watch) }
        onMain { watch.check() }
        return ListenerRegistration {
            watch.active = false
            synchronized(lock) { watches.remove(watch) }
        }
    }

    private fun changed(collection: String, id: String) {
        val touched = synchronized(lock) { watches.filter { it.collection == collection && (it.docId == null || it.docId == id) } }
        touched.forEach { watch -> onMain { watch.check() } }
    }

    private fun onMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post { block() }
    }

    // ---- tasks: complete at once; play-services-tasks runs their callbacks on the main thread ----

    internal fun <T> task(block: () -> T): Task<T> = try {
        // Firestore's get, set, update and add return a task that completes later. Here the block
        // runs at once on the caller's thread, and the task comes back already completed or
        // failed, so a write is visible to the very next read.
        Tasks.forResult(block())
    } catch (e: FirebaseFirestoreException) {
        Tasks.forException(e)
    } catch (e: Exception) {
        Tasks.forException(FirebaseFirestoreException(e.message ?: e.toString(), FirebaseFirestoreException.Code.UNKNOWN, e))
    }

    @Suppress("UNCHECKED_CAST")
    internal fun voidTask(block: () -> Unit): Task<Void> = task<Void?> { block(); null } as Task<Void>

    // ---- mapping between app objects and plain values ----

    private const val DATE_KEY = "__epochMillis"

    private object DateAdapter : TypeAdapter<Date>() {
        override fun write(out: JsonWriter, value: Date?) {
            if (value == null) out.nullValue() else out.beginObject().name(DATE_KEY).value(value.time).endObject()
        }

        override fun read(input: JsonReader): Date? = when (input.peek()) {
            JsonToken.NULL -> { input.nextNull(); null }
            JsonToken.NUMBER -> Date(input.nextLong())
            else -> {
                var millis = 0L
                input.beginObject()
                while (input.hasNext()) if (input.nextName() == DATE_KEY) millis = input.nextLong() else input.skipValue()
                input.endObject()
                Date(millis)
            }
        }
    }

    private val gson: Gson = GsonBuilder().serializeNulls().registerTypeAdapter(Date::class.java, DateAdapter).create()

    private val documentIdFields = ConcurrentHashMap<Class<*>, List<Field>>()

    private fun documentIdFieldsOf(type: Class<*>): List<Field> = documentIdFields.getOrPut(type) {
        generateSequence<Class<*>>(type) { it.superclass }.flatMap { it.declaredFields.asSequence() }
            .filter { it.isAnnotationPresent(DocumentId::class.java) }
            .onEach { it.isAccessible = true }
            .toList()
    }

    /** An object's or map's plain values, ready to be a document (the @DocumentId field left out). */
    @Suppress("UNCHECKED_CAST")
    fun toDocumentData(value: Any): Map<String, Any?> =
        toPlain(value) as? Map<String, Any?>
            ?: throw IllegalArgumentException("Not a document: ${value.javaClass.name}")

    /** Any value as plain values: whole numbers become Long, others Double; app objects go through Gson. */
    fun toPlain(value: Any?): Any? = when (value) {
        null -> null
        is String, is Boolean -> value
        is Int, is Long, is Short, is Byte -> (value as Number).toLong()
        is Float -> value.toString().toDouble()
        is Number -> value.toDouble()
        is Char -> value.toString()
        is Date -> Date(value.time)
        is Map<*, *> -> LinkedHashMap<String, Any?>().also { m -> value.forEach { (k, v) -> m[k.toString()] = toPlain(v) } }
        is Iterable<*> -> value.mapTo(ArrayList()) { toPlain(it) }
        is Array<*> -> value.mapTo(ArrayList()) { toPlain(it) }
        is Enum<*> -> value.name
        else -> {
            // Gson maps the object by its declared fields under their field names, private fields
            // included, and needs no getters or setters. Firestore's own class mapper goes through
            // public getters, setters and fields and honours @PropertyName, so the two can name or
            // skip properties differently.
            val tree = gson.toJsonTree(value)
            if (tree is JsonObject) documentIdFieldsOf(value.javaClass).forEach { tree.remove(it.name) }
            fromJson(tree)
        }
    }

    /** Maps a document's plain values onto an app class and fills its @DocumentId field with the id. */
    fun <T> toObject(data: Map<String, Any?>, id: String, type: Class<T>): T {
        val obj = gson.fromJson(toJson(data), type)
        // Only String fields receive the id here. Firestore also fills a @DocumentId field of type
        // DocumentReference.
        documentIdFieldsOf(type).filter { it.type == String::class.java }.forEach { it.set(obj, id) }
        return obj
    }

    private fun fromJson(e: JsonElement): Any? = when {
        e.isJsonNull -> null
        e.isJsonArray -> e.asJsonArray.mapTo(ArrayList()) { fromJson(it) }
        e.isJsonObject -> {
            val o = e.asJsonObject
            if (o.size() == 1 && o.has(DATE_KEY)) Date(o.get(DATE_KEY).asLong)
            else LinkedHashMap<String, Any?>().also { m -> o.entrySet().forEach { (k, v) -> m[k] = fromJson(v) } }
        }
        else -> {
            val p = e.asJsonPrimitive
            when {
                p.isBoolean -> p.asBoolean
                p.isString -> p.asString
                else -> when (val n = p.asNumber) {
                    is Int, is Long, is Short, is Byte, is Float, is Double -> toPlain(n)
                    else -> n.toString().let { s -> s.toLongOrNull() ?: s.toDouble() }
                }
            }
        }
    }

    private fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull.INSTANCE
        is String -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is Date -> JsonObject().also { it.addProperty(DATE_KEY, value.time) }
        is Map<*, *> -> JsonObject().also { o -> value.forEach { (k, v) -> o.add(k.toString(), toJson(v)) } }
        is Iterable<*> -> JsonArray().also { a -> value.forEach { a.add(toJson(it)) } }
        else -> gson.toJsonTree(value)
    }
}
