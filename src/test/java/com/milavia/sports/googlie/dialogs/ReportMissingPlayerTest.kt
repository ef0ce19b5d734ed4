/*
 * Job 8, report a missing player: from team selection's player search, "help me" asks to report
 * the searched name; Cancel sends nothing, OK stores a MissingPlayers report for the user and a
 * toast says it was sent.
 */
package com.milavia.sports.googlie.dialogs

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.firebase.firestore.FirestoreStore
import com.milavia.sports.googlie.ALICE
import com.milavia.sports.googlie.BOB
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.activities.TeamSelectionActivity
import com.milavia.sports.googlie.aliceAndBob
import com.milavia.sports.googlie.day
import com.milavia.sports.googlie.resetApp
import com.milavia.sports.googlie.seedGame
import com.milavia.sports.googlie.services.models.Game
import com.milavia.sports.googlie.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.util.Date

/**
 * Robolectric runs the activity, its fragments and the toast shadow on the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class ReportMissingPlayerTest {

    @Before
    fun setUp() = resetApp()

    @Test
    fun job8HelpMeReportsTheSearchedNameAsMissing() {
        val (alice, bob) = aliceAndBob()
        // Alice is the creator, and the stored report below is expected to carry Alice's name and
        // id.
        val game = Game(id = "picking", creator = alice, creatorName = ALICE, invited = bob, invitedName = BOB, createdDate = day(1))
        seedGame("picking", game)
        val intent = Intent(RuntimeEnvironment.getApplication(), TeamSelectionActivity::class.java).putExtra("game", game)
        val screen = Robolectric.buildActivity(TeamSelectionActivity::class.java, intent).setup().get()
        val fragments = screen.supportFragmentManager
        // Gives the view of the dialog fragment with this tag. It is null while the fragment is
        // absent, is not a DialogFragment or has no view yet, so the waits can watch dialogs both
        // open and close.
        fun shown(tag: String): View? = (fragments.findFragmentByTag(tag) as? DialogFragment)?.view

        screen.findViewById<View>(R.id.txtSearchPlayers).performClick()
        // The wait is on the help-me listener, not just the view, because a click made before the
        // listener is set does nothing.
        waitUntil("search dialog") { shown("next batsman")?.findViewById<View>(R.id.txtHelpMe)?.hasOnClickListeners() == true }
        val search = shown("next batsman")!!
        search.findViewById<EditText>(R.id.etSearch).setText("Zubin Quartermaine")
        // Cancel runs first, then OK. The single report checked after the loop then proves that
        // Cancel stored nothing and OK stored exactly one.
        for (button in listOf(R.id.txtCancel, R.id.txtOk)) {
            // Help me is clicked on each pass because each button closes the report dialog while
            // the search dialog stays open.
            search.findViewById<View>(R.id.txtHelpMe).performClick()
            waitUntil("report dialog") { shown("MissingPlayer") != null }
            val report = shown("MissingPlayer")!!
            assertEquals("Can't find \"Zubin Quartermaine\"? Report it as a missing player and we will add it.",
                report.findViewById<TextView>(R.id.tvMessage).text.toString())
            report.findViewById<View>(button).performClick()
            // Waiting for the close keeps the next pass's shown("MissingPlayer") from finding the
            // old dialog.
            waitUntil("report dialog closed") { shown("MissingPlayer") == null }
        }

        waitUntil("toast") { ShadowToast.getTextOfLatestToast() == "Thanks, your report was sent." }
        // single() throws on zero or several entries; second is the stored field map.
        val report = FirestoreStore.all("MissingPlayers").single().second
        // createdDate is a clock value, so it is removed here and only its type is checked.
        assertEquals(mapOf("username" to ALICE, "userId" to alice, "searchText" to "Zubin Quartermaine"), report - "createdDate")
        assertTrue(report["createdDate"] is Date)
    }
}
