/*
 * Runs the screen where both sides of a game pick their players. It reads a Game from the
 * launching intent and starts a GameTracker. On each tracker callback it replaces the local game,
 * decides whether this user may add a player, and refreshes the prompt, the buttons and a two-page
 * pager of team lists on the main thread. Players come from a search dialog or the "add me"
 * button. addPlayerToTeam checks turn and duplicates, asks for confirmation, then sends the whole
 * extended team list through gameTracker.update. For bot games without automatic selection, a
 * curated opponent team is chosen in another activity and written into the game.
 * Declares shared default constants for psi, country and player role.
 */
package com.milavia.sports.googlie.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.adapters.TeamSearchAdapter
import com.milavia.sports.googlie.dialogs.CustomAlertDialog
import com.milavia.sports.googlie.dialogs.SearchPlayersDialog
import com.milavia.sports.googlie.fragments.TeamListFragment
import com.milavia.sports.googlie.services.GameTracker
import com.milavia.sports.googlie.services.PlayerSearchService
import com.milavia.sports.googlie.services.models.CuratedTeam
import com.milavia.sports.googlie.services.models.Game
import com.milavia.sports.googlie.services.models.PlayerDetails
import com.milavia.sports.googlie.services.models.UserProfile
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

const val default_psi = 0.8

const val default_country = "India"

const val default_role = "Batting Allrounder"

class TeamSelectionActivity : BaseActivity() {

    private val TAG = "TeamSelectionActivity"

    override fun getLayoutResourceId(): Int = R.layout.activity_team_selection
    /**
     * Set to null when the screen closes through start or back, so later calls through ?. do
     * nothing.
     */
    var gameTracker: GameTracker? = null
    /**
     * Replaced by every tracker callback, so reads always see the latest snapshot the tracker
     * delivered.
     */
    lateinit var game: Game
    lateinit var pageAdapter: TeamsSelectionPagerAdapter
    lateinit var searchPlayersDialog: SearchPlayersDialog
    /**
     * Stays false until the first tracker callback, and is set false again while an update is in
     * flight.
     */
    var canAddPlayers = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_selection)
        // The launching intent must carry a Game under "game"; the non-null cast throws otherwise.
        game = intent.getParcelableExtra<Game>("game") as Game
        // One dialog instance is reused by every search and dismissed once both teams are full.
        searchPlayersDialog = SearchPlayersDialog.newInstance(game)
        // initUI must run before start because the tracker callback writes pageAdapter, a lateinit
        // field that initUI assigns.
        initUI()
        start()
        autoAddTeam()
    }

    private fun start() {
        Log.d("GameController", "Game Id --> ${game.id}")
        // The second callback argument is ignored; only the current game is used.
        gameTracker = GameTracker(game) { curGame, _ ->
            game = curGame
            Log.d(
                "TeamSelection",
                "Your game : ${game.isYourGame()} " +
                        "your team : ${game.yourTeam().size} other team : ${game.otherTeam().size}"
            )
            // The game owner may pick when not ahead; the invited side only when behind.
            canAddPlayers = (game.isYourGame() && game.yourTeam().size <= game.otherTeam().size) ||
                    (!game.isYourGame() && game.yourTeam().size < game.otherTeam().size)
            // Example with totalPlayersPerMatch 11: at 11 against 11, adding stops and the start
            // button appears; the owner at 5 against 5 may add, while the invited side must wait.
            var teamsReady = false
            if (game.yourTeam().size == game.totalPlayersPerMatch && game.otherTeam().size == game.totalPlayersPerMatch){
                canAddPlayers = false
                teamsReady = true
            }
            // View changes are posted to the main dispatcher, so they run on the UI thread
            // whatever thread the tracker calls back on.
            CoroutineScope(Dispatchers.Main).launch {
                if (teamsReady) {
                    findViewById<AppCompatTextView>(R.id.txtTeamSelection).text =
                        getString(R.string.ts_your_teams_selected)
                    // Any exception from dismissing, for example when the dialog is not showing,
                    // is swallowed.
                    try {
                        searchPlayersDialog.dismiss()
                    } catch (ex: Exception) {
                    }
                    findViewById<TextView>(R.id.txtStartMatch).visibility =
                        View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.txtAddMeToTeam).visibility =
                        View.GONE
                    findViewById<AppCompatTextView>(R.id.txtSearchPlayers).visibility =
                        View.GONE
                } else {
                    findViewById<TextView>(R.id.txtStartMatch).visibility =
                        View.GONE
                    findViewById<AppCompatTextView>(R.id.txtSearchPlayers).visibility =
                        View.VISIBLE
                    if (canAddPlayers) {
                        findViewById<AppCompatTextView>(R.id.txtTeamSelection).text =
                            getString(R.string.ts_search_add_player)
                        if (!checkMeInTeam())
                            findViewById<AppCompatTextView>(R.id.txtAddMeToTeam).visibility = View.VISIBLE
                    } else {
                        findViewById<AppCompatTextView>(R.id.txtTeamSelection).text =
                            getString(
                                R.string.ts_wait_for_user,
                                game.otherTeamName()
                            )
                    }
                }
                // The adapter and the search dialog get the fresh game, and because the adapter
                // returns POSITION_NONE, both pages are rebuilt with it.
                pageAdapter.game = game
                searchPlayersDialog.arguments?.putParcelable("game", game)
                pageAdapter.notifyDataSetChanged()
            }
        }
        gameTracker?.start()
    }

    private fun autoAddTeam() {
        // Only bot games without automatic team selection open the curated team picker; its result
        // comes back to onActivityResult under request code 201.
        if (game.playWithBot) {
            if (!game.autoTeamSelection) {
                startActivityForResult(
                    Intent(
                        this,
                        PickCuratedTeamActivity::class.java
                    ), 201
                )
            }
        }
    }

    /**
     * Looks only at your own team, comparing ids with UserProfile.currentUser.
     */
    private fun checkMeInTeam(): Boolean {
        game.yourTeam().forEach {
            if (it.id == UserProfile.currentUser) {
                return true
            }
        }
        return false
    }

    private fun addMeToTeam() {
        // Builds a fixed profile for the current user with the game's own display name.
        val details = PlayerDetails()
        details.id = UserProfile.currentUser
        details.country = default_country
        details.battingPSI = default_psi
        details.bowlingPSI = default_psi
        details.role = default_role
        details.displayName = game.yourName()
        details.name = game.yourName()

        // Goes through addPlayerToTeam, so the turn and duplicate checks and the confirmation
        // still apply.
        addPlayerToTeam(details)
        // The button is hidden right away, even if the add is refused or the confirmation is
        // declined.
        findViewById<AppCompatTextView>(R.id.txtAddMeToTeam).visibility = View.GONE
    }

    private fun initUI() {
        findViewById<AppCompatTextView>(R.id.txtSearchPlayers).setOnClickListener { showSearchDialog() }
        // Starting the match stops the tracker and returns RESULT_OK to the caller.
        findViewById<TextView>(R.id.txtStartMatch).setOnClickListener {
            gameTracker?.stop()
            gameTracker = null
            setResult(Activity.RESULT_OK)
            finish()
        }

        // Decided from the game at creation time; a tracker callback shows this button again on
        // the user's turn while the user is not in the team.
        val meInTeam = checkMeInTeam()
        if (meInTeam) {
            findViewById<AppCompatTextView>(R.id.txtAddMeToTeam).visibility = View.GONE
        } else {
            findViewById<AppCompatTextView>(R.id.txtAddMeToTeam).visibility = View.VISIBLE
        }

        findViewById<AppCompatTextView>(R.id.txtAddMeToTeam).setOnClickListener {
            // When it is not this user's turn, both buttons become INVISIBLE. The next tracker
            // callback shows the search button again, and this one on the user's turn.
            if (!canAddPlayers) {
                Toast.makeText(
                    this,
                    "Hold your horses. Wait for your opponent to select the player.",
                    Toast.LENGTH_SHORT
                ).show()
                findViewById<AppCompatTextView>(R.id.txtSearchPlayers).visibility = View.INVISIBLE
                findViewById<AppCompatTextView>(R.id.txtAddMeToTeam).visibility = View.INVISIBLE
                return@setOnClickListener
            }
            addMeToTeam()
        }

        pageAdapter = TeamsSelectionPagerAdapter(supportFragmentManager, game)
        // Tapping an empty slot in either team page opens the same search dialog.
        pageAdapter.tappedMissingPlayer = {
            showSearchDialog()
        }
        findViewById<ViewPager>(R.id.viewPager).adapter = pageAdapter
        // Turning off clipping plus 120 pixels of side padding lets the neighbouring page show at
        // the edges, 25 pixels apart.
        findViewById<ViewPager>(R.id.viewPager).clipToPadding = false
        findViewById<ViewPager>(R.id.viewPager).pageMargin = 25
        findViewById<ViewPager>(R.id.viewPager).setPadding(120, 0, 120, 0)
    }

    /**
     * Searches both teams, so a player held by either side is rejected, whichever side is adding.
     */
    private fun checkIfPlayerAlreadyTaken(newPlayer: PlayerDetails): Boolean {
        game.teamTwo.forEach {
            if (it.id == newPlayer.id) {
                return true
            }
        }
        game.teamOne.forEach {
            if (it.id == newPlayer.id) {
                return true
            }
        }
        return false
    }

    private fun showSearchDialog() {
        CoroutineScope(Dispatchers.Main).launch {
            // The listener is set again on every show and ignores picks that arrive after the
            // activity has started finishing.
            searchPlayersDialog.onPlayerSelected = { it ->
                if (!isFinishing && !isDestroyed)
                    addPlayerToTeam(it)
            }
            if (!isFinishing && !isDestroyed)
                // showNow commits at once, and only while the activity is still alive.
                searchPlayersDialog.showNow(supportFragmentManager, "next batsman")
        }
    }

    fun addPlayerToTeam(player: PlayerDetails) {
        // The turn rule is checked before the duplicate rule, so an out-of-turn pick always gets
        // the wait message.
        if (!canAddPlayers) {
            Toast.makeText(
                this, "Hold your horses. Wait for your opponent to select the player.",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        if (checkIfPlayerAlreadyTaken(player)) {
            Toast.makeText(
                this,
                "${player.safedisplayName()} already taken",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        val dialog =
            CustomAlertDialog.newInstance("This will add ${player.safedisplayName()} to your team. Are you sure?")
        // Runs on confirmation. It copies the team as it stands in the game at that moment and
        // appends the player. The owner writes "teamOne", the invited side "teamTwo"; for example,
        // a teamOne of 3 is sent as a list of 4.
        dialog.onOkListener = {
            val teams: MutableMap<String, List<PlayerDetails>> = mutableMapOf()
            val list = arrayListOf<PlayerDetails>()

            if (game.isYourGame()) {
                list.addAll(game.teamOne)
                list.add(player)
                teams["teamOne"] = list
            } else {
                list.addAll(game.teamTwo)
                list.add(player)
                teams["teamTwo"] = list
            }

            CoroutineScope(Dispatchers.Main).launch {
                // Blocking further adds before sending means a second pick is refused until the
                // tracker's next callback recomputes the flag.
                canAddPlayers = false
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                // The completion callback only hides the progress bar, posting that change back to
                // the main thread.
                gameTracker?.update(teams) {
                    CoroutineScope(Dispatchers.Main).launch {
                        findViewById<ProgressBar>(R.id.progressBar).visibility =
                            View.GONE
                    }
                }
            }
        }
        dialog.showNow(supportFragmentManager, "AlertDialog")
    }

    /**
     * Leaving needs confirmation; on OK the tracker is stopped before the normal back handling
     * runs.
     */
    override fun onBackPressed() {
        val dialog = CustomAlertDialog.newInstance("Are you sure?")
        dialog.onOkListener = {
            gameTracker?.stop()
            gameTracker = null
            super.onBackPressed()
        }
        dialog.showNow(supportFragmentManager, "AlertDialog")
    }

    private val playerSearchService: PlayerSearchService = PlayerSearchService()
    private var playersList: List<PlayerDetails> = emptyList()

    /**
     * Page 0 shows your team and page 1 the other team. Both the game and the tap callback are
     * vars, so the activity can replace them later.
     */
    class TeamsSelectionPagerAdapter(
        fragmentManager: FragmentManager,
        var game: Game,
        var tappedMissingPlayer: (() -> Unit)? = null
    ) : FragmentStatePagerAdapter(fragmentManager) {

        // Page titles take the form "<name>'s team", using yourName for page 0 and otherTeamName
        // for page 1.
        override fun getItem(position: Int): Fragment {
            val fragment = TeamListFragment.newInstance(
                position, game,
                "${if (position == 0) game.yourName() else game.otherTeamName()}'s team"
            )
            fragment.tappedMissingPlayer = tappedMissingPlayer
            return fragment
        }

        // Fixed at two pages, one per team.
        override fun getCount(): Int = 2

        // Forces the pages to be recreated on notifyDataSetChanged.
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }
    }

    private var searching = false
    private var teamSearchAdapter: TeamSearchAdapter? = null
    private var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>? = null


    /**
     * Writes the curated team as teamTwo and its name as invitedName in a single tracker update.
     */
    private fun updateOpponentTeam(curatedTeam: CuratedTeam) {
        val map = mutableMapOf<String, Any>()
        map["teamTwo"] = curatedTeam.team
        map["invitedName"] = curatedTeam.name

        CoroutineScope(Dispatchers.Main).launch {
            // Adding is blocked while the update is pending, in the same way as in
            // addPlayerToTeam.
            canAddPlayers = false
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            gameTracker?.update(map) {
                CoroutineScope(Dispatchers.Main).launch {
                    findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.GONE
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 201, the curated team picker, is handled here.
        if (requestCode == 201) {
            if (resultCode == Activity.RESULT_OK) {
                CoroutineScope(Dispatchers.Main).launch {
                    // Assumes a successful result always carries a CuratedTeam under
                    // "curatedTeam"; the non-null cast throws if it is missing.
                    val curatedTeam = data?.getParcelableExtra("curatedTeam") as CuratedTeam
                    updateOpponentTeam(curatedTeam)
                }
            } else {
                // Cancelling the picker closes this screen as well, reporting RESULT_CANCELED.
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }
}
