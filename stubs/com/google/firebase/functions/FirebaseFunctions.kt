// Stand-in for Firebase Cloud Functions: callables run in-process from a registry of plain Kotlin
// functions (name -> (data) -> result), registered by the game-server stand-in; a name with no
// callable fails its Task.
package com.google.firebase.functions

class FirebaseFunctions private constructor() {

    fun getHttpsCallable(name: String): HttpsCallableReference = HttpsCallableReference(name)

    companion object {
        private val instance = FirebaseFunctions()
        private val callables = java.util.concurrent.ConcurrentHashMap<String, (Map<String, Any?>) -> Any?>()

        init {
            registerCallable("createGame", ::createGame)
            GameServer.register()
        }

        @JvmStatic
        fun getInstance(): FirebaseFunctions = instance

        /**
         * Registers (or replaces) the callable run for [name]. It gets the call's data as plain values
         * (strings, Long / Double numbers, booleans, lists, maps) and its return value, made plain the
         * same way, is the result's data; an exception it throws fails the call's Task.
         */
        @JvmStatic
        fun registerCallable(name: String, callable: (Map<String, Any?>) -> Any?) {
            callables[name] = callable
        }

        internal fun callable(name: String): ((Map<String, Any?>) -> Any?)? = callables[name]
    }
}
