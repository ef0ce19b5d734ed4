/*
 * Mirrors one Firestore game document. start attaches a snapshot listener that replaces the held
 * game and reports it with a pending-writes flag, update writes the given fields and then calls
 * back once, whether the write succeeds or fails, and stop detaches the listener. start and stop
 * must pair up so that only one listener stays registered.
 */
package com.milavia.sports.googlie.services

import com.milavia.sports.googlie.services.models.Game
import com.google.firebase.firestore.ListenerRegistration

class GameTracker(game: Game, val onChange: (Game, Boolean)->Unit) {

    var listenerRegistration: ListenerRegistration? = null
    var game: Game = game

    fun start() {
        listenerRegistration = GamesManager.getGameReference(game.id)
            .addSnapshotListener { value, error ->

                if (error != null) {
                    return@addSnapshotListener
                }

                if (value != null && value.exists()) {
                    // If the snapshot cannot be mapped to a Game, the previous game is kept and
                    // still reported.
                    game = value.toObject(Game::class.java)?:game
                    onChange(game,value.metadata.hasPendingWrites())
                }
            }
    }

    fun update(changes: Map<String, Any>, onUpdate: ()->Unit) {
        GamesManager.getGameReference(game.id).update(changes)
            .addOnSuccessListener {
                onUpdate()
            }
            .addOnFailureListener {
                onUpdate()
            }
    }

    fun stop() {
        listenerRegistration?.remove()
        listenerRegistration = null
    }
}
