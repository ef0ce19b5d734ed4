// Stand-in for the game server's "createGame" callable: writes a new Games/<id> document through the
// in-memory Firestore stand-in (so snapshot listeners fire) and answers {"id": <id>}. A bot game
// gets the bot as its invited user; auto team selection fills both teams with 11 distinct seed
// players from PlayersMainDB.
package com.google.firebase.functions

import com.google.firebase.firestore.FirestoreStore
import java.util.Date

/** The user id BotController plays under; a bot game is created already accepted by it. */
private const val BOT_USER_ID = "Googlie"

internal fun createGame(data: Map<String, Any?>): Map<String, Any?> {
    val creator = data["creator"] as? String ?: ""
    val playWithBot = data["playWithBot"] == true
    val autoTeamSelection = data["autoTeamSelection"] == true
    val id = FirestoreStore.newId()
    val game = linkedMapOf<String, Any?>(
        "displayNumber" to (100000..999999).random().toString(),
        "numberOfOvers" to data["numberOfOvers"],
        "ballsPerOver" to data["ballsPerOver"],
        "totalPlayersPerMatch" to 11L,
        "autoTeamSelection" to autoTeamSelection,
        "playWithBot" to playWithBot,
        "creator" to creator,
        "creatorName" to (FirestoreStore.get("Users", creator)?.get("username") as? String ?: ""),
        "createdDate" to Date(),
        "invited" to if (playWithBot) BOT_USER_ID else "",
        "invitedName" to if (playWithBot) BOT_USER_ID else "",
        "gameUsers" to if (playWithBot) listOf(creator, BOT_USER_ID) else listOf(creator),
        "gameInProgress" to false,
        "gameComplete" to false,
        "gameCancelled" to false,
        "showAd" to 0L,
        "androidAdUnitId" to "stand-in-interstitial"
    )
    if (autoTeamSelection) {
        // Seed player documents as stored, less their search keys.
        val players = FirestoreStore.all("PlayersMainDB").shuffled().take(22).map { (_, player) -> player - "searchKey" }
        game["teamOne"] = players.take(11)
        game["teamTwo"] = players.drop(11)
    }
    FirestoreStore.set("Games", id, game)
    return mapOf("id" to id)
}
