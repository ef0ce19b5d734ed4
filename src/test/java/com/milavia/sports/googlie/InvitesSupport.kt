/*
 * Test data for the invitation, settings and history tests: two users with profiles and games
 * written straight into the in-memory Games collection the way the server stores them, plus an
 * empty and a wrongly typed entry that every query must pass over.
 */
package com.milavia.sports.googlie

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirestoreStore
import com.milavia.sports.googlie.services.models.Game
import java.util.Date

const val ALICE = "alice_bowler"
const val BOB = "bob_batsman"

/** Creates both users' profiles and leaves Alice signed in; returns (alice uid, bob uid). */
fun aliceAndBob(): Pair<String, String> {
    val bob = signInAs("+15550030002", BOB)
    val alice = signInAs("+15550030001", ALICE)
    return alice to bob
}

/** Writes Games/<id> from the game, with the server's extra fields gameUsers and gameInProgress. */
fun seedGame(id: String, game: Game, inProgress: Boolean = false) {
    val users = listOf(game.creator, game.invited).filter { it.isNotEmpty() }
    FirestoreStore.set("Games", id, FirestoreStore.toDocumentData(game) +
            mapOf("gameUsers" to users, "gameInProgress" to inProgress))
}

/**
 * Open games Alice sent ("open", "taken" by Bob, newest) and received ("challenge" from Bob), and
 * games no invitation list shows: a bot game, a finished, a running and a cancelled one.
 */
fun seedInvitations(alice: String, bob: String) {
    seedGame("open", Game(creator = alice, creatorName = ALICE, createdDate = day(1), numberOfOvers = 5, displayNumber = "G-101"))
    seedGame("taken", Game(creator = alice, creatorName = ALICE, createdDate = day(2), numberOfOvers = 1,
        autoTeamSelection = true, displayNumber = "G-102", invited = bob, invitedName = BOB))
    seedGame("challenge", Game(creator = bob, creatorName = BOB, createdDate = day(3), displayNumber = "G-201",
        invited = alice, invitedName = ALICE))
    seedGame("bot", Game(creator = alice, createdDate = day(4), playWithBot = true, invited = "bot", invitedName = "bot"))
    seedGame("done", Game(creator = bob, createdDate = day(5), invited = alice, gameComplete = true))
    seedGame("live", Game(creator = bob, createdDate = day(6), invited = alice), inProgress = true)
    seedGame("gone", Game(creator = bob, createdDate = day(7), gameCancelled = true))
    seedBrokenGames(alice)
}

/** An empty document and one whose fields have the wrong types. */
fun seedBrokenGames(user: String) {
    FirestoreStore.set("Games", "empty", mapOf())
    FirestoreStore.set("Games", "wrong", mapOf("creator" to user, "invited" to user,
        "gameUsers" to user, "playWithBot" to "false", "gameComplete" to "no",
        "secondInningsEnded" to "true", "createdDate" to "yesterday"))
}

fun day(n: Int): Date = Date(1_700_000_000_000L + n * 86_400_000L)

/** Lays the list out and returns its row views in order. */
fun rowsOf(list: RecyclerView): List<View> {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 1920)
    return (0 until list.childCount).map { list.getChildAt(it) }
}
