// Stand-in for the game's server: the match callables (joinGame, readyToStartFirstInnings,
// readyToStartSecondInnings, updateBatsman, updateBowler, predictAndUpdate, resetAnimation), plain
// Kotlin that reads and writes the Games/<gameId> documents of the in-memory Firestore stand-in.
// Each call changes its document in one update, so snapshot listeners see every change; calls run
// one at a time. The rules are read off the app's callers (GameController, BotController, Game).
package com.google.firebase.functions

import com.google.firebase.firestore.FirestoreStore
import kotlin.random.Random

object GameServer {

    private const val GAMES = "Games"
    private val lock = Any()

    /** The source of the toss and of every ball's result. */
    @JvmStatic
    var random: Random = Random.Default

    fun register() {
        mapOf<String, (Map<String, Any?>, Map<String, Any?>) -> Map<String, Any?>>(
            "joinGame" to ::joinGame,
            "readyToStartFirstInnings" to { data: Map<String, Any?>, game: Map<String, Any?> -> readyToStart(data, game, "First") },
            "readyToStartSecondInnings" to { data: Map<String, Any?>, game: Map<String, Any?> -> readyToStart(data, game, "Second") },
            "updateBatsman" to ::updateBatsman,
            "updateBowler" to ::updateBowler,
            "predictAndUpdate" to ::predictAndUpdate,
            "resetAnimation" to ::resetAnimation
        ).forEach { (name, callable) ->
            FirebaseFunctions.registerCallable(name) { data ->
                synchronized(lock) {
                    val id = data["gameId"] as? String ?: throw IllegalArgumentException("No gameId")
                    val game = FirestoreStore.get(GAMES, id) ?: throw IllegalArgumentException("No game $id")
                    val changes = callable(data, game)
                    if (changes.isNotEmpty()) FirestoreStore.update(GAMES, id, changes)
                    null
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun Map<String, Any?>.players(key: String) =
        (this[key] as? List<Map<String, Any?>>).orEmpty().map { LinkedHashMap(it) }

    @Suppress("UNCHECKED_CAST")
    private fun Map<String, Any?>.player(key: String) = (this[key] as? Map<String, Any?>)?.let { LinkedHashMap(it) }

    private fun Map<String, Any?>.int(key: String) = (this[key] as? Number)?.toInt() ?: 0

    private fun Map<String, Any?>.flag(key: String) = this[key] == true

    private fun Map<String, Any?>.strings(key: String) = (this[key] as? List<*>).orEmpty().map { it as String }

    /** The player [idKey] names from the caller's own team (the creator's is teamOne, anyone else's teamTwo). */
    private fun pick(data: Map<String, Any?>, game: Map<String, Any?>, idKey: String, aggressionKey: String? = null): Map<String, Any?>? {
        val team = if (data["userId"] == game["creator"]) "teamOne" else "teamTwo"
        val player = game.players(team).firstOrNull { it["id"] == data[idKey] } ?: return null
        (aggressionKey?.let { data[it] as? Number })?.let { player["aggression"] = it.toDouble() }
        return player
    }

    private fun batsmen(data: Map<String, Any?>, game: Map<String, Any?>) = mapOf(
        "batsmanStriker" to pick(data, game, "striker", "aggression"),
        "batsmanNonStriker" to pick(data, game, "nonStriker", "nonStrikerAggression")
    )

    private fun joinGame(data: Map<String, Any?>, game: Map<String, Any?>): Map<String, Any?> {
        val userId = data["userId"] as String
        val joined = (game.strings("joinedUsers") + userId).distinct()
        val changes = mutableMapOf<String, Any?>(
            "joinedUsers" to joined,
            "gameUsers" to (game.strings("gameUsers") + userId).distinct()
        )
        val creator = game["creator"] as String
        val invited = game["invited"] as? String ?: ""
        if (creator in joined && invited in joined && game["teamOneUser"] == null) {
            // tossWon true: the creator won the toss and bowls first.
            val tossWon = random.nextBoolean()
            changes += mapOf(
                "teamOneUser" to creator, "teamTwoUser" to invited, "tossWon" to tossWon,
                "currentBattingUser" to if (tossWon) invited else creator, "gameInProgress" to true
            )
        }
        return changes
    }

    private fun readyToStart(data: Map<String, Any?>, game: Map<String, Any?>, innings: String): Map<String, Any?> {
        val changes = mutableMapOf<String, Any?>()
        if (data.containsKey("bowler")) changes["currentBowler"] = pick(data, game, "bowler") else changes += batsmen(data, game)
        val ready = (game.strings("readyFor${innings}Innings") + (data["userId"] as String)).distinct()
        changes["readyFor${innings}Innings"] = ready
        if (game["teamOneUser"] in ready && game["teamTwoUser"] in ready) {
            changes["${innings.lowercase()}InningsStarted"] = true
            changes["haveBattingTeamMadeChanges"] = true
            if (innings == "Second") {
                changes["currentBattingUser"] =
                    if (game["currentBattingUser"] == game["teamOneUser"]) game["teamTwoUser"] else game["teamOneUser"]
                changes["noOfValidBallsInOver"] = 0
            }
        }
        return changes
    }

    private fun updateBatsman(data: Map<String, Any?>, game: Map<String, Any?>): Map<String, Any?> =
        batsmen(data, game) + ("haveBattingTeamMadeChanges" to true)

    private fun updateBowler(data: Map<String, Any?>, game: Map<String, Any?>): Map<String, Any?> =
        mapOf("currentBowler" to pick(data, game, "bowler"))

    /** One ball's result; the striker's aggression (0..1) raises the weight of 4, 6 and "w". */
    private fun drawResult(aggression: Double): String {
        val weights = listOf(
            "0" to 30.0, "1" to 30.0, "2" to 12.0, "3" to 3.0,
            "4" to 8 + 20 * aggression, "6" to 4 + 14 * aggression, "w" to 4 + 10 * aggression
        )
        var roll = random.nextDouble() * weights.sumOf { it.second }
        return weights.first { (_, weight) -> roll -= weight; roll < 0 }.first
    }

    private fun predictAndUpdate(data: Map<String, Any?>, game: Map<String, Any?>): Map<String, Any?> {
        val firstRunning = game.flag("firstInningsStarted") && !game.flag("firstInningsEnded")
        val secondRunning = game.flag("secondInningsStarted") && !game.flag("secondInningsEnded")
        val striker = game.player("batsmanStriker")
        val nonStriker = game.player("batsmanNonStriker")
        val bowler = game.player("currentBowler")
        if (!(firstRunning || secondRunning) || !game.flag("haveBattingTeamMadeChanges") ||
            striker == null || nonStriker == null || bowler == null) return emptyMap()

        val one = game["currentBattingUser"] == game["teamOneUser"]
        val (side, other) = if (one) "One" to "Two" else "Two" to "One"
        val result = drawResult((striker["aggression"] as? Number)?.toDouble() ?: 0.5)
        val runs = result.toIntOrNull() ?: 0
        val out = result == "w"

        fun batted(p: MutableMap<String, Any?>) {
            p["runsScored"] = p.int("runsScored") + runs; p["ballsFaced"] = p.int("ballsFaced") + 1
            p["batted"] = true; if (out) p["out"] = true
        }
        fun bowled(p: MutableMap<String, Any?>) {
            p["runsGiven"] = p.int("runsGiven") + runs; p["ballsBowled"] = p.int("ballsBowled") + 1
            p["wicketsTaken"] = p.int("wicketsTaken") + (if (out) 1 else 0); p["bowled"] = true
        }
        batted(striker)
        bowled(bowler)
        val battingTeam = game.players("team$side").onEach { if (it["id"] == striker["id"]) batted(it) }
        val bowlingTeam = game.players("team$other").onEach { if (it["id"] == bowler["id"]) bowled(it) }

        val total = game.int("team${side}TotalRuns") + runs
        val balls = game.int("noOfBallsInTeam${side}Innings") + 1
        // A wicket empties the striker's end; odd runs swap the ends, and so does the over's end.
        var ends = listOf(if (out) null else striker, nonStriker)
        if (runs % 2 == 1) ends = ends.reversed()
        var ballInOver = game.int("noOfValidBallsInOver") + 1
        val overEnded = ballInOver >= game.int("ballsPerOver")
        if (overEnded) {
            ballInOver = 0
            ends = ends.reversed()
        }

        val changes = mutableMapOf<String, Any?>(
            "team${side}Runs" to game.strings("team${side}Runs") + result,
            "team${side}TotalRuns" to total, "noOfBallsInTeam${side}Innings" to balls,
            "team$side" to battingTeam, "team$other" to bowlingTeam,
            "batsmanStriker" to ends[0], "batsmanNonStriker" to ends[1], "currentBowler" to bowler,
            "haveBattingTeamMadeChanges" to !(out || overEnded), "noOfValidBallsInOver" to ballInOver,
            "animateTeamOne" to true, "animateTeamTwo" to true
        )
        val inningsOver = balls >= game.int("numberOfOvers") * game.int("ballsPerOver") ||
            battingTeam.count { it.flag("out") } >= battingTeam.size - 1 ||
            (secondRunning && total > game.int("team${other}TotalRuns"))
        if (inningsOver && firstRunning) {
            changes += mapOf(
                "firstInningsEnded" to true, "batsmanStriker" to null, "batsmanNonStriker" to null,
                "currentBowler" to null, "haveBattingTeamMadeChanges" to false, "showAd" to game.int("showAd") + 1
            )
        } else if (inningsOver) {
            changes += mapOf("secondInningsEnded" to true, "gameComplete" to true, "gameInProgress" to false)
        }
        return changes
    }

    private fun resetAnimation(data: Map<String, Any?>, game: Map<String, Any?>): Map<String, Any?> {
        val changes = mutableMapOf<String, Any?>()
        if (data["userId"] == game["teamOneUser"]) changes["animateTeamOne"] = false
        if (data["userId"] == game["teamTwoUser"]) changes["animateTeamTwo"] = false
        return changes
    }
}
