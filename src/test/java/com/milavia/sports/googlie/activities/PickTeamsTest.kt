/*
 * Job 7, pick teams: the game's creator adds himself and a searched player, is told to wait when
 * ahead, and starts the match once the opponent has also picked 11; in a bot game the opponent's
 * team is a curated team picked from the list. Also the turn and duplicate rules of the selection,
 * and a search dialog closed while its search runs.
 */
package com.milavia.sports.googlie.activities

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirestoreStore
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.dialogView
import com.milavia.sports.googlie.resetApp
import com.milavia.sports.googlie.rowsOf
import com.milavia.sports.googlie.seedPlayers
import com.milavia.sports.googlie.services.models.Game
import com.milavia.sports.googlie.signInAs
import com.milavia.sports.googlie.startWithGame
import com.milavia.sports.googlie.storeGame
import com.milavia.sports.googlie.storedGame
import com.milavia.sports.googlie.tapInDialog
import com.milavia.sports.googlie.texts
import com.milavia.sports.googlie.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Drives the team selection screen against games stored in the test store. Rival picks are made by
 * writing team lists straight to the store, and the screen picks them up while open. Team sizes
 * decide whose turn it is: the side that is behind picks, and a tap made out of turn gives the
 * wait toast. search reuses the open search dialog tagged "next batsman". searchAndTap expects one
 * match and leaves checking what the tap does to the caller. The bot test runs the curated-team
 * picker and hands its result back to the selection screen.
 */
@RunWith(RobolectricTestRunner::class)
class PickTeamsTest {

    /**
     * Seeded lazily, so the seeding runs in the test body after setUp has reset the store; each
     * subList below indexes into this list.
     */
    private val players by lazy { seedPlayers() }
    /**
     * The toast shown when a player is added out of turn.
     */
    private val wait = "Hold your horses. Wait for your opponent to select the player."

    @Before
    fun setUp() = resetApp()

    private fun prompt(screen: Activity) = screen.findViewById<TextView>(R.id.txtTeamSelection).text.toString()

    /** Searches in the open (or newly opened) search dialog and returns the result rows. */
    private fun search(screen: TeamSelectionActivity, text: String): List<View> {
        // An open search dialog is reused, so repeated searches run in the same dialog rather than
        // stacking new ones.
        if (screen.supportFragmentManager.findFragmentByTag("next batsman") == null)
            screen.findViewById<View>(R.id.txtSearchPlayers).performClick()
        waitUntil("search dialog") { screen.supportFragmentManager.findFragmentByTag("next batsman")?.view != null }
        val search = dialogView(screen, "next batsman")
        search.findViewById<EditText>(R.id.etSearch).setText(text)
        search.findViewById<View>(R.id.imgSearchIcon).performClick()
        // The progress bar hides when the search answers, which is the signal that the rows are
        // ready.
        waitUntil("search results") { search.findViewById<View>(R.id.progressBarSearchPlayers).visibility == View.GONE }
        return rowsOf(search.findViewById(R.id.mSearchRecyclerView))
    }

    /**
     * Fails unless exactly one row matches and its first text ends with the searched surname; the
     * tap's result (an alert or a toast) is checked by the caller.
     */
    private fun searchAndTap(screen: TeamSelectionActivity, name: String) {
        val row = search(screen, name).single()
        assertEquals(name, texts(row).first().split(" ").last())
        row.performClick()
    }

    @Test
    fun job7_creatorAddsHimselfAndASearchedPlayerThenStartsWhenBothTeamsHaveEleven() {
        val me = signInAs("+15550070001", "opening_pair")
        // Team one has nine players (indices 1 to 9) against ten in team two, so the creator is
        // behind and picks first.
        val game = storeGame(Game(id = "g7", creator = me, creatorName = "opening_pair",
            invited = FirebaseAuth.uidForPhoneNumber("+15550070002"), invitedName = "rival_side",
            teamOne = players.subList(1, 10), teamTwo = players.subList(20, 30)))
        val screen = startWithGame(TeamSelectionActivity::class.java, game)
        waitUntil("your turn") { prompt(screen) == screen.getString(R.string.ts_search_add_player) }
        assertTrue(texts(screen.findViewById(R.id.viewPager)).containsAll(listOf("opening_pair's team", "rival_side's team")))

        screen.findViewById<View>(R.id.txtAddMeToTeam).performClick()
        assertEquals("This will add opening_pair to your team. Are you sure?",
            dialogView(screen, "AlertDialog").findViewById<TextView>(R.id.tvMessage).text)
        tapInDialog(screen, "AlertDialog", R.id.txtOk)
        // The add is written to the store, so team one grows to ten with this user's uid as the
        // last player.
        waitUntil("me added") { storedGame("g7").teamOne.size == 10 }
        assertEquals(me, storedGame("g7").teamOne.last().id)

        searchAndTap(screen, "Velkar")
        tapInDialog(screen, "AlertDialog", R.id.txtOk)
        waitUntil("searched player added") { storedGame("g7").teamOne.size == 11 }
        assertEquals("T Velkar", storedGame("g7").teamOne.last().safedisplayName())
        // At 11 against 10 the creator is ahead, so the prompt waits for the rival.
        waitUntil("waiting for the rival") { prompt(screen) == "Waiting for rival_side to pick a player" }

        // A further pick while ahead only gives the wait toast; team one stays at 11.
        searchAndTap(screen, "Vanderzee")
        assertEquals(wait, ShadowToast.getTextOfLatestToast())
        assertEquals(11, storedGame("g7").teamOne.size)

        // An eleventh rival player written straight to the store completes both teams. The screen
        // then shows Start, sets the teams-selected prompt and has no search dialog open.
        FirestoreStore.update("Games", "g7", mapOf("teamTwo" to players.subList(20, 31)))
        val start = screen.findViewById<View>(R.id.txtStartMatch)
        waitUntil("start shown") { start.visibility == View.VISIBLE }
        assertEquals(screen.getString(R.string.ts_your_teams_selected), prompt(screen))
        assertEquals(null, screen.supportFragmentManager.findFragmentByTag("next batsman"))
        start.performClick()
        // Start returns RESULT_OK and finishes the selection screen.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun job7_botGameOpponentTeamIsTheCuratedTeamPicked() {
        val me = signInAs("+15550070003", "solo_player")
        val game = storeGame(Game(id = "g7bot", creator = me, creatorName = "solo_player", playWithBot = true,
            invited = "Googlie", invitedName = "Googlie"))
        val screen = startWithGame(TeamSelectionActivity::class.java, game)
        // A bot game asks for a curated team at once, through an activity started for a result.
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(PickCuratedTeamActivity::class.java.name, request.intent.component!!.className)

        val picker = Robolectric.buildActivity(PickCuratedTeamActivity::class.java, request.intent).setup().get()
        val teams = picker.findViewById<RecyclerView>(R.id.teamSelectorRecyclerView)
        // Three curated team rows are expected, named in the order asserted below.
        waitUntil("curated teams") { teams.childCount == 3 }
        assertEquals(listOf("Coastal Comets", "Highland Hawks", "Riverside Rhinos"),
            (0 until 3).map { texts(teams.getChildAt(it)).first() })
        teams.getChildAt(1).findViewById<View>(R.id.txtShowPalyers).performClick()
        waitUntil("players shown") { picker.supportFragmentManager.findFragmentByTag("next batsman")?.view != null }
        val players = dialogView(picker, "next batsman").findViewById<RecyclerView>(R.id.mRecyclerViewPlayers)
        waitUntil("player rows") { players.childCount > 0 }
        // The players dialog shows the team name, then the first player, and its adapter holds
        // eleven players.
        assertEquals(listOf("Highland Hawks", "O Pennwick"), texts(dialogView(picker, "next batsman")).take(2))
        assertEquals(11, players.adapter!!.itemCount)
        tapInDialog(picker, "next batsman", R.id.txtDone)

        teams.getChildAt(1).findViewById<View>(R.id.constraintLayoutTeamSelect).performClick()
        picker.findViewById<View>(R.id.txtLetsGo).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The picker's result intent is passed back to the selection screen, which writes eleven
        // players as team two and the team name as invitedName.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        waitUntil("opponent team written") { storedGame("g7bot").teamTwo.size == 11 }
        assertEquals("Highland Hawks", storedGame("g7bot").invitedName)
        waitUntil("opponent page") { "Highland Hawks's team" in texts(screen.findViewById(R.id.viewPager)) }
        // With eleven players on the opponent's side, it is the user's turn to add players.
        assertEquals(screen.getString(R.string.ts_search_add_player), prompt(screen))
    }

    @Test
    fun invitedSideAddsOnlyWhenBehindAndNeverATakenPlayer() {
        val me = signInAs("+15550070005", "rival_side")
        // Five players on each side (indices 0 to 4 and 20 to 24): at equal teams the invited side
        // waits, and the search button is invisible.
        val game = storeGame(Game(id = "g7b", creator = FirebaseAuth.uidForPhoneNumber("+15550070004"),
            creatorName = "opening_pair", invited = me, invitedName = "rival_side",
            teamOne = players.subList(0, 5), teamTwo = players.subList(20, 25)))
        val screen = startWithGame(TeamSelectionActivity::class.java, game)
        waitUntil("waiting at equal teams") { prompt(screen) == "Waiting for opening_pair to pick a player" }
        screen.findViewById<View>(R.id.txtAddMeToTeam).performClick()
        assertEquals(wait, ShadowToast.getTextOfLatestToast())
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.txtSearchPlayers).visibility)

        // A sixth creator player puts this user behind, so both the search and add-me buttons
        // become visible.
        FirestoreStore.update("Games", "g7b", mapOf("teamOne" to players.subList(0, 6)))
        waitUntil("your turn when behind") { prompt(screen) == screen.getString(R.string.ts_search_add_player) }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.txtSearchPlayers).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.txtAddMeToTeam).visibility)
        // Velkar and Weerakody are already in a team, so each tap gives a toast naming the player
        // and adds nothing.
        searchAndTap(screen, "Velkar")
        assertEquals("T Velkar already taken", ShadowToast.getTextOfLatestToast())
        searchAndTap(screen, "Weerakody")
        assertEquals("I Weerakody already taken", ShadowToast.getTextOfLatestToast())
        // Vanderzee is free, so the tap reaches the confirmation; Cancel leaves team two at five.
        searchAndTap(screen, "Vanderzee")
        tapInDialog(screen, "AlertDialog", R.id.txtCancel)
        assertEquals(5, storedGame("g7b").teamTwo.size)
    }

    @Test
    fun searchRanksByBattingUntilSixPicksThenByBowling() {
        val me = signInAs("+15550070006", "solo_player")
        // Team one has five players and team two eleven, so this user, as creator, is behind and
        // may search.
        storeGame(Game(id = "g7s", creator = me, creatorName = "solo_player", playWithBot = true, autoTeamSelection = true,
            invited = "Googlie", invitedName = "Googlie", teamOne = players.subList(0, 5), teamTwo = players.subList(29, 40)))
        val screen = startWithGame(TeamSelectionActivity::class.java, storedGame("g7s"))
        waitUntil("your turn") { prompt(screen) == screen.getString(R.string.ts_search_add_player) }
        val names = { rows: List<View> -> rows.map { texts(it).first() } }
        // With five players picked, the four matches for "ma" come back in this order; after the
        // sixth pick the same search returns them in another order.
        assertEquals(listOf("T Mashonga", "M Tarawhiti", "H Mahmoodi", "F Marlowby"), names(search(screen, "ma")))
        searchAndTap(screen, "Vanderzee")
        tapInDialog(screen, "AlertDialog", R.id.txtOk)
        // Waiting on the screen's own game, not the store, makes sure the screen has seen the
        // sixth pick before it searches again.
        waitUntil("sixth pick tracked") { screen.game.yourTeam().size == 6 }
        assertEquals(listOf("H Mahmoodi", "F Marlowby", "M Tarawhiti", "T Mashonga"), names(search(screen, "ma")))

        // The dialog closed while a search runs takes its answer without a view.
        val dialog = dialogView(screen, "next batsman")
        // Starts a search and closes the dialog before the answer comes.
        dialog.findViewById<View>(R.id.imgSearchIcon).performClick()
        dialog.findViewById<View>(R.id.txtCloseTeamSearch).performClick()
        // Applies the dismissal at once, so the fragment is gone while its search may still be
        // running.
        screen.supportFragmentManager.executePendingTransactions()
        waitUntil("search closed") { screen.supportFragmentManager.findFragmentByTag("next batsman") == null }
    }
}
