/*
 * Loads, creates and lists game records in Firestore, and reports every outcome through callbacks
 * supplied by the caller instead of return values. Single reads go to a game document found
 * through getGameReference. Creation goes through the "createGame" callable cloud function.
 * Listing queries the games collection for finished games that include the current user. Most
 * results reach the caller on the main dispatcher, so callers can update the UI from them.
 */
package com.milavia.sports.googlie.services

import com.milavia.sports.googlie.services.models.Game
import com.milavia.sports.googlie.services.models.UserProfile
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.functions.FirebaseFunctions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * The userId default is read once, when the manager is constructed, and the property can be
 * reassigned later.
 */
class GamesManager(var userId: String = UserProfile.currentUser) {

    private val functions = FirebaseFunctions.getInstance()

    /**
     * A found game is posted to the main dispatcher. A missing document instead yields (null,
     * null), and a failed read (null, exception), directly on the listener's thread.
     */
    fun loadGame(gameId: String, completionHandler: (game: Game?, error: Exception?) -> Unit) {
        getGameReference(gameId).get()
            .addOnCompleteListener {
                if (it.isSuccessful && it.result != null && it.result!!.exists()) {
                    val game = it.result?.toObject(Game::class.java)
                    CoroutineScope(Dispatchers.Main).launch {
                        completionHandler.invoke(game, null)
                    }
                } else if (it.isSuccessful) {
                    completionHandler.invoke(null, null)
                }
            }
            .addOnFailureListener {
                // Read failures arrive only here, and this callback passes on the exception.
                completionHandler.invoke(null, it)
            }
    }

    /**
     * Only these five fields of the game are sent to the function. The callback gets the new id,
     * (null, null) when the reply is not a map, or the task's exception.
     */
    fun createNewGame(game: Game, completionHandler: (id: String?, error: Exception?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val gameDoc = hashMapOf(
                    "numberOfOvers" to game.numberOfOvers,
                    "ballsPerOver" to game.ballsPerOver,
                    "autoTeamSelection" to game.autoTeamSelection,
                    "creator" to game.creator,
                    "playWithBot" to game.playWithBot,
                )

                // The "createGame" cloud function answers with a map holding the new game's id
                functions.getHttpsCallable("createGame").call(gameDoc).continueWith { task ->
                    if (task.isSuccessful) {
                        val result = (task.result?.data as? Map<String, Any?>)
                        CoroutineScope(Dispatchers.Main).launch {
                            if (result == null) {
                                completionHandler.invoke(null, null)
                            } else {
                                // The cast needs the reply to hold a String under "id".
                                completionHandler.invoke(result["id"] as String, null)
                            }
                        }
                    } else {
                        CoroutineScope(Dispatchers.Main).launch {
                            completionHandler.invoke(null, task.exception)
                        }
                    }
                }.await()
            } catch (e: FirebaseFirestoreException) {
                // Only Firestore exceptions thrown while awaiting are caught and reported here.
                CoroutineScope(Dispatchers.Main).launch {
                    completionHandler.invoke(null, e)
                }
            }
        }
    }

    fun fetchCompletedGames(completionHandler: (List<Game>) -> Unit) {
        // The query matches on UserProfile.currentUser rather than the userId property, and keeps
        // only games whose second innings has ended.
        CollectionNameUtils.gamesCollection().whereArrayContains("gameUsers", UserProfile.currentUser)
            .whereEqualTo("secondInningsEnded", true).get().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val result = mutableListOf<Game>()
                    task.result!!.documents.forEach {
                        val game = it.toObject(Game::class.java)!!
                        result.add(game)
                    }

                    // Newest games first
                    completionHandler.invoke(result.sortedBy { game -> game.createdDate }.reversed())
                } else {
                    // A failed query gives the same empty list as having no completed games.
                    completionHandler.invoke(listOf())
                }
            }
    }

    companion object {
        /**
         * This builds a reference without reading it, so no network call happens until get() is
         * used.
         */
        fun getGameReference(gameId: String): DocumentReference {
            return CollectionNameUtils.collection("Games").document(gameId)
        }
    }
}
