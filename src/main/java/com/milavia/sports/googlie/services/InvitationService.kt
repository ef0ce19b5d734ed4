/*
 * Watches Firestore game documents for open human-versus-human invitations that the current user
 * sent or received, and lets the user claim an invitation by game id. The two fetch methods attach
 * snapshot listeners. Their callbacks convert each matching document to a Game, push it into
 * GamesCache, and pass the ids, newest first, to onChanges. Callers keep the returned
 * ListenerRegistration to stop listening. addToInvitationReceived reads one game off the main
 * thread, validates it with checkGameError, records the current user as invited, updates the
 * cache, and reports back on the main dispatcher.
 */
package com.milavia.sports.googlie.services

import android.util.Log
import com.milavia.sports.googlie.services.models.Game
import com.milavia.sports.googlie.services.models.UserProfile
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class InvitationService {

    /**
     * Carries a user-facing message for a game that cannot be joined; checkGameError returns it
     * rather than throwing it.
     */
    class GameException(message: String) : Exception(message)

    fun fetchSentInvitations(
        onError: (Exception) -> Unit,
        onChanges: (List<GameId>) -> Unit
    ): ListenerRegistration {
        /**
         * The equality filters keep only games the current user created against a human that are
         * not complete, in progress or cancelled, and the listener fires again whenever that
         * result set changes.
         */
        val listener = CollectionNameUtils.gamesCollection()
                .whereEqualTo(Game::creator.name, UserProfile.currentUser)
                .whereEqualTo(Game::playWithBot.name, false)
                .whereEqualTo("gameComplete", false)
                .whereEqualTo("gameInProgress", false)
                .whereEqualTo("gameCancelled", false)
                .addSnapshotListener(object: EventListener<QuerySnapshot> {

                    override fun onEvent(value: QuerySnapshot?, error: FirebaseFirestoreException?) {
                        // A listener error goes to onError and onChanges is not called, so the last
                        // delivered list stays as it was.
                        if (error != null) {
                            onError(error)
                            return
                        }

                        value!!.apply {
                            val gamesList = mutableListOf<Game>()
                            forEach { document ->
                                gamesList.add(document.toObject(Game::class.java)!!)
                            }
                            // Sorting ascending and then reversing gives newest first: createdDate
                            // values 5, 9, 7 become 9, 7, 5, and each game is cached before its id
                            // is appended in that order.
                            val ids = mutableListOf<GameId>()
                            // Sort in descending order
                            gamesList.sortedBy { it.createdDate }.reversed().forEach { game ->
                                GamesCache.getInstance().updateGame(game)
                                ids.add(game.id)
                            }
                            onChanges(ids)
                        }
                    }
                })

        return listener
    }

    fun fetchReceivedInvitations(
        onError: (Exception) -> Unit,
        onChanges: (List<GameId>) -> Unit
    ): ListenerRegistration {
        // Same query as for sent invitations, but it matches on invited instead of creator, so it
        // finds open games the current user has already claimed.
        val listener = CollectionNameUtils.gamesCollection()
                .whereEqualTo(Game::invited.name, UserProfile.currentUser)
                .whereEqualTo(Game::playWithBot.name, false)
                .whereEqualTo("gameComplete", false)
                .whereEqualTo("gameInProgress", false)
                .whereEqualTo("gameCancelled", false)
                .addSnapshotListener(object: EventListener<QuerySnapshot> {

                    override fun onEvent(value: QuerySnapshot?, error: FirebaseFirestoreException?) {
                        if (error != null) {
                            onError(error)
                            return
                        }

                        value!!.apply {
                            val gamesList = mutableListOf<Game>()
                            forEach { document ->
                                gamesList.add(document.toObject(Game::class.java)!!)
                            }
                            val ids = mutableListOf<String>()
                            gamesList.sortedBy { it.createdDate }.reversed().forEach { game ->
                                GamesCache.getInstance().updateGame(game)
                                ids.add(game.id)
                            }
                            onChanges(ids)
                        }
                    }
                })

        return listener
    }

    /**
     * Checks run in order and the first match wins: the current user's own game is rejected before
     * its status is examined, and any non-empty invited value means someone already claimed it;
     * null means the game can be joined.
     */
    fun checkGameError(game: Game): Exception? {
        if (game.isYourGame()) {
            return GameException("This game was created by you.")
        }
        if (game.gameComplete || game.gameCancelled) {
            return GameException("Game is no longer valid.")
        }
        if (!game.invited.isNullOrEmpty()) {
            return GameException("Game has already been accepted.")
        }
        return null
    }

    fun addToInvitationReceived(gameId: GameId, onComplete: (Game?, Exception?) -> Unit) {
        // Network work runs on the IO dispatcher, and every onComplete call is relaunched on Main.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val db = GamesManager.getGameReference(gameId)

                // Fetch the game object
                val snapshot = db.get().await()

                val gameObj = snapshot.toObject(Game::class.java)

                // A validation error is delivered on Main, and return@launch ends the IO coroutine
                // before any field is written. A game that does not exist goes to the catch below.
                checkGameError(gameObj ?: throw FirebaseFirestoreException("Game is no longer valid.",
                        FirebaseFirestoreException.Code.NOT_FOUND))?.apply {
                    CoroutineScope(Dispatchers.Main).launch {
                        onComplete(null, this@apply)
                    }
                    return@launch
                }

                // Mark the current user as the invited player
                db.update(Game::invited.name, UserProfile.currentUser).await()
                // The two fields are written in separate awaited updates, invited first, and the
                // local copy is then changed to match so the cache holds the claimed state without
                // a second read.
                db.update(Game::invitedName.name, UserProfile.currentUserName).await()

                gameObj?.invited = UserProfile.currentUser
                gameObj?.invitedName = UserProfile.currentUserName
                Log.d("Invite", "Add game object ${gameObj?.id} ${gameObj?.creator} for $gameId")

                gameObj?.let {
                    GamesCache.getInstance().updateGame(it)
                }
                CoroutineScope(Dispatchers.Main).launch {
                    onComplete(gameObj, null)
                }
            } catch (ex: FirebaseFirestoreException) {
                // Only Firestore exceptions are caught here, and they are reported as a null game
                // with the exception.
                CoroutineScope(Dispatchers.Main).launch {
                    onComplete(null, ex)
                }
            }
        }
    }
}
