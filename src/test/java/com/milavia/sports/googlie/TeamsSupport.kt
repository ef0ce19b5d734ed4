/*
 * Test steps for the team, result and certificate screens: seed players and games straight into
 * the store, read a game back, start a screen with the game extra, tap a button of a dialog
 * fragment and read the texts a view shows.
 */
package com.milavia.sports.googlie

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import com.google.firebase.firestore.FirestoreStore
import com.milavia.sports.googlie.services.models.Game
import com.milavia.sports.googlie.services.models.PlayerDetails
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The seed players in id order (p01 first). */
fun seedPlayers(): List<PlayerDetails> =
    FirestoreStore.all("PlayersMainDB").map { (id, data) -> FirestoreStore.toObject(data, id, PlayerDetails::class.java) }

fun storeGame(game: Game): Game = game.also { seedGame(it.id, it) }

fun storedGame(id: String): Game = FirestoreStore.toObject(FirestoreStore.get("Games", id)!!, id, Game::class.java)

/** Starts the screen with the game under "game", as GameActivity and HistoryActivity do. */
fun <T : Activity> startWithGame(screen: Class<T>, game: Game): T =
    Robolectric.buildActivity(screen, Intent(RuntimeEnvironment.getApplication(), screen).putExtra("game", game))
        .setup().get()

fun dialogView(activity: FragmentActivity, tag: String): View =
    (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()

fun tapInDialog(activity: FragmentActivity, tag: String, viewId: Int) {
    dialogView(activity, tag).findViewById<View>(viewId).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The non-empty texts of the visible text views under the view, in layout order. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOfNotNull(view.text.toString().takeIf { it.isNotEmpty() })
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

private fun PlayerDetails.played(runs: Int = 0, balls: Int = 0, out: Boolean = false,
                                 wickets: Int = 0, bowled: Int = 0, given: Int = 0) =
    copy(runsScored = runs, ballsFaced = balls, batted = balls > 0, out = out,
        wicketsTaken = wickets, ballsBowled = bowled, runsGiven = given, bowled = bowled > 0)

/**
 * A finished 5-over game: the creator won the toss and bowled; the invited side made 45/2 and
 * the creator's side 40/3 in reply.
 */
fun finishedGame(creator: String, invited: String): Game {
    val p = seedPlayers()
    val teamOne = p.subList(0, 11).toMutableList()
    teamOne[0] = p[0].played(25, 15, out = true)
    teamOne[1] = p[1].played(10, 9, out = true)
    teamOne[2] = p[2].played(5, 6, out = true)
    teamOne[3] = p[3].played(wickets = 2, bowled = 12, given = 15)
    teamOne[4] = p[4].played(bowled = 6, given = 10)
    teamOne[6] = p[6].played(bowled = 12, given = 20)
    val teamTwo = p.subList(20, 31).toMutableList()
    teamTwo[0] = p[20].played(wickets = 2, bowled = 12, given = 12)
    teamTwo[1] = p[21].played(20, 10, out = true)
    teamTwo[2] = p[22].played(7, 8, out = true)
    teamTwo[3] = p[23].played(wickets = 1, bowled = 12, given = 18)
    teamTwo[4] = p[24].played(18, 12)
    teamTwo[5] = p[25].played(bowled = 6, given = 10)
    return Game(id = "done", numberOfOvers = 5, creator = creator, creatorName = "opening_pair",
        invited = invited, invitedName = "rival_side", teamOneUser = creator, teamTwoUser = invited,
        tossWon = true, teamOne = teamOne, teamTwo = teamTwo, teamOneTotalRuns = 40, teamTwoTotalRuns = 45,
        noOfBallsInTeamOneInnings = 30, noOfBallsInTeamTwoInnings = 30, gameComplete = true,
        firstInningsEnded = true, secondInningsEnded = true)
}
