// Stand-in for Firebase Functions' HttpsCallableReference: call(data) runs the registered callable at
// once on the calling thread; the Task's callbacks come on the main thread.
package com.google.firebase.functions

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirestoreStore

class HttpsCallableReference internal constructor(private val name: String) {

    fun call(data: Any?): Task<HttpsCallableResult> {
        val callable = FirebaseFunctions.callable(name)
            ?: return Tasks.forException(IllegalArgumentException("No callable function named '$name'"))
        return try {
            @Suppress("UNCHECKED_CAST")
            val input = FirestoreStore.toPlain(data) as? Map<String, Any?> ?: emptyMap()
            Tasks.forResult(HttpsCallableResult(FirestoreStore.toPlain(callable(input))))
        } catch (e: Exception) {
            Tasks.forException(e)
        }
    }
}
