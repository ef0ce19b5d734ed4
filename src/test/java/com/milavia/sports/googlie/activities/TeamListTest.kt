/*
 * Job 9, see the teams before the match: with both teams full the game screen opens the team list,
 * which shows "<your name> team" and "<other>'s team" with 11 players each; Start returns OK.
 */
package com.milavia.sports.googlie.activities

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.fragments.TeamListFragment
import com.milavia.sports.googlie.resetApp
import com.milavia.sports.googlie.seedPlayers
import com.milavia.sports.googlie.services.models.Game
import com.milavia.sports.googlie.signInAs
import com.milavia.sports.googlie.startWithGame
import com.milavia.sports.googlie.storeGame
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
import org.robolectric.annotation.Config

/**
 * Stores a game whose two teams are already full, opens GameActivity on it, and expects
 * GameActivity to start TeamListActivity for a result with request code 101. That intent is then
 * built into a real TeamListActivity. The test waits for its two TeamListFragment pages and reads
 * them by text. The 1600dp-tall screen lets each list lay out all eleven rows, so childCount can
 * reach 11.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class TeamListTest {

    @Before
    fun setUp() = resetApp()

    @Test
    fun job9_fullTeamsAreListedOnTwoPagesAndStartReturnsOk() {
        val me = signInAs("+15550090002", "rival_side")
        // subList(0, 11) takes players 0 to 10 for the creator's team and subList(20, 31) takes 20
        // to 30 for the invited user's, so the two teams share no player.
        val players = seedPlayers()
        // The creator is only a uid derived from a phone number. The signed-in user is the invited
        // one, so the list is seen from the invited side.
        val game = storeGame(Game(id = "g9", creator = FirebaseAuth.uidForPhoneNumber("+15550090001"),
            creatorName = "opening_pair", invited = me, invitedName = "rival_side",
            teamOne = players.subList(0, 11), teamTwo = players.subList(20, 31)))
        val gameScreen = startWithGame(GameActivity::class.java, game)
        waitUntil("team list opened") { shadowOf(gameScreen).peekNextStartedActivityForResult() != null }
        val request = shadowOf(gameScreen).nextStartedActivityForResult
        assertEquals(TeamListActivity::class.java.name, request.intent.component!!.className)
        assertEquals(101, request.requestCode)

        val list = Robolectric.buildActivity(TeamListActivity::class.java, request.intent).setup().get()
        waitUntil("both pages") { list.supportFragmentManager.fragments.size == 2 }
        val pages = list.supportFragmentManager.fragments.filterIsInstance<TeamListFragment>().map { it.requireView() }
        val rows = pages.map { it.findViewById<RecyclerView>(R.id.mRecyclerViewTeamSelection) }
        waitUntil("rows") { rows.all { it.childCount == 11 } }
        // Page one is the viewer's own team, which is the invited teamTwo. Page two is the
        // creator's teamOne, under the possessive title.
        assertEquals(listOf("rival_side team", "I Weerakody"), texts(pages[0]).take(2))
        assertEquals(listOf("opening_pair's team", "T Velkar"), texts(pages[1]).take(2))
        // Row index 10 of the second page is its eleventh row, so this checks the last creator
        // player is listed too.
        assertTrue(texts(rows[1].getChildAt(10)).contains("H Thistlewood"))

        list.findViewById<View>(R.id.txtStartMatch).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        assertTrue(list.isFinishing)
    }
}
