/*
 * Keeps the last known Game for each id in a shared in-memory map. updateGame overwrites any entry
 * with the same id.
 */
package com.milavia.sports.googlie.services

import com.milavia.sports.googlie.services.models.Game
import java.util.concurrent.ConcurrentHashMap

class GamesCache {
    companion object {

        @Volatile
        private var instance: GamesCache? = null

        fun getInstance() =
            instance ?: GamesCache().also {
                instance = it
            }
    }

    // Claims write from the IO dispatcher while the snapshot listeners write on the main thread.
    private var games: MutableMap<String, Game> = ConcurrentHashMap()

    /**
     * Returns null for an id that was never stored.
     */
    fun gameFromId(gameId: String) = games.get(gameId)

    fun updateGame(game: Game) {
        games.put(game.id, game)
    }
}
