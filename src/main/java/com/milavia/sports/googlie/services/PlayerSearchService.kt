/*
 * Finds players whose searchKey array holds the lowercased search text, ranks them by batting or
 * bowling PSI from highest to lowest, and passes at most 60 parsed PlayerDetails to the callback.
 */
package com.milavia.sports.googlie.services

import com.milavia.sports.googlie.services.models.PlayerDetails
import com.google.firebase.firestore.Query
import java.util.Locale

class PlayerSearchService {

    fun fetchPlayers(searchText: String, sortByBattingPSI: Boolean, completionHandler: (List<PlayerDetails>) -> Unit) {
        var query = CollectionNameUtils.collection("PlayersMainDB")
            .whereArrayContains("searchKey", searchText.lowercase(Locale.getDefault()))

        query = if (sortByBattingPSI) {
            query.orderBy("battingPSI", Query.Direction.DESCENDING)
        } else {
            query.orderBy("bowlingPSI", Query.Direction.DESCENDING)
        }

        // Caps the fetch at 60 documents, so lower-ranked matches are never returned.
        query = query.limit(60)

        query.get().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val players = mutableListOf<PlayerDetails>()
                val result = task.result!!
                for (document in result.documents) {
                    players.add(document.toObject(PlayerDetails::class.java)!!)
                }
                completionHandler(players)
            } else {
                // A failed query yields an empty list, so callers cannot tell a failure from no
                // matches.
                completionHandler(emptyList())
            }
        }
    }
}
