/*
 * Runs the screen for one cricket match, taking a Game from the launching intent. It first opens a
 * team screen, and only when that screen returns OK does it create a GameController, plus a
 * BotController for bot games. The controller drives play by calling the
 * GameControllerEventListener methods below, and each of them does its view work inside a
 * coroutine on Dispatchers.Main. The game field is replaced on every updateGameObject, and
 * firstInnings switches the summary line from toss to target once inningsComplete arrives. Taps on
 * the book image are passed to the controller as swipeBook calls, and an interstitial is shown
 * whenever the game's showAd counter rises.
 */
package com.milavia.sports.googlie.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.dialogs.CustomAlertDialog
import com.milavia.sports.googlie.services.BotController
import com.milavia.sports.googlie.services.GameController
import com.milavia.sports.googlie.services.GameControllerEventListener
import com.milavia.sports.googlie.services.models.Game
import com.milavia.sports.googlie.services.models.PlayerDetails
import com.milavia.sports.googlie.services.models.UserProfile
import com.milavia.sports.googlie.utility.displayNameInShort
import com.milavia.sports.googlie.utility.displayTransform
import com.milavia.sports.googlie.utility.getAggressionString
import com.milavia.sports.googlie.utility.getPixelValue
import com.milavia.sports.googlie.utility.oversString
import com.milavia.sports.googlie.utility.PlayerAnimator
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import kotlinx.android.synthetic.main.activity_game.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GameActivity : AppCompatActivity(), GameControllerEventListener {

    /**
     * Set in onCreate from the "game" extra and replaced by each updateGameObject, so it always
     * holds the latest state the controller sent.
     */
    lateinit var game: Game
    internal var playerAnimator: PlayerAnimator? = null
    /**
     * Null until joinGame and set back to null by gameCancelled; every use goes through ?., so
     * book taps before joining or after cancelling do nothing.
     */
    internal var gameController: GameController? = null

    internal lateinit var mInterstitialAd: InterstitialAd
    /**
     * Highest game.showAd value already acted on; showAd only shows an ad when the game's counter
     * is above this.
     */
    var showAdCurrent = 0

    /**
     * True until inningsComplete; getGameSummary uses it to pick the toss summary or the target
     * summary.
     */
    private var firstInnings = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game)
        // The "game" extra must be present, because the cast of a null extra to the non-null Game
        // throws here.
        game = intent.getParcelableExtra<Parcelable>("game") as Game

        initUI()

        // The ad starts loading before the team screens open, so it has the whole team setup to
        // become ready; the !! inside requires game.androidAdUnitId to be set.
        mInterstitialAd = createAndLoadInterstitial()
        progressBar.visibility = View.GONE

        // Play does not start here; it continues in onActivityResult once the team screen returns.
        showTeams()
    }

    internal fun createAndLoadInterstitial(): InterstitialAd {
        val mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = game.androidAdUnitId!!
        mInterstitialAd.adListener = object : AdListener() {}
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        return mInterstitialAd
    }

    private fun showBook() {
        // The book is the bowling trigger, so it is only shown while the other side bats, that is,
        // while the current user bowls.
        if (game.currentBattingUser != UserProfile.currentUser) {
            txtCommentary.text = getString(R.string.game_tap_to_bowl)
            txtCommentary.visibility = View.VISIBLE
            imgBook.visibility = View.VISIBLE
        }
    }

    /**
     * Same guard as showBook: while the current user bats, the commentary is left alone because
     * updateGameObject uses it for the striker's aggression text.
     */
    private fun hideBook() {
        if (game.currentBattingUser != UserProfile.currentUser) {
            txtCommentary.text = ""
            txtCommentary.visibility = View.GONE
            imgBook.visibility = View.GONE
        }
    }

    private fun initUI() {
        hideBook()
        layoutForScoreDetails.visibility = View.GONE
        layoutForBatsmanDetails.visibility = View.GONE
        // One tap hides the loader text and the book before calling swipeBook, so the user cannot
        // tap again until showBook brings the book back.
        imgBook.setOnClickListener {
            txtLoader.visibility = View.GONE
            hideBook()
            gameController?.swipeBook { }
        }

        // The animator is bound to the player and celebration images once here and is kept for the
        // life of the activity.
        playerAnimator = PlayerAnimator(this, imgPlayer, imgCelebration)
    }

    /**
     * The controller is cancelled first and then dropped, so any later ?. calls on it do nothing
     * before the activity finishes.
     */
    override fun gameCancelled() {
        gameController?.cancel()
        gameController = null
        Toast.makeText(this, "Your game was cancelled", Toast.LENGTH_SHORT).show()
        finish()
    }

    private fun showTeams() {
        // If either team has fewer than totalPlayersPerMatch players, selection opens with request
        // 102; otherwise the list opens with 101. For example, with 11 per match, teamOne at 11
        // and teamTwo at 9 lead to selection.
        if (game.teamTwo.size < game.totalPlayersPerMatch || game.teamOne.size < game.totalPlayersPerMatch) {
            val teamsIntent = Intent(this, TeamSelectionActivity::class.java)
            teamsIntent.putExtra("game", game)

            CoroutineScope(Dispatchers.Main).launch {
                startActivityForResult(teamsIntent, 102)
            }
        } else {
            val teamsIntent = Intent(this, TeamListActivity::class.java)
            teamsIntent.putExtra("game", game)

            CoroutineScope(Dispatchers.Main).launch {
                startActivityForResult(teamsIntent, 101)
            }
        }
    }

    /**
     * The inner getAggressionString call gets the aggression value rather than a PlayerDetails, so
     * it resolves to the imported utility and not back to this method.
     */
    private fun getAggressionString(player: PlayerDetails): String {
        val aggression = player.aggression
        return player.safedisplayName() + " is " +  getAggressionString(aggression)
    }

    /**
     * An ad is attempted only when game.showAd rises. For example, with showAdCurrent 0 and showAd
     * 1, the counter becomes 1 and the ad shows if loaded; a second call with 1 goes straight to
     * the handler. The handler always runs, either later on Main or at once.
     */
    internal fun showAd(game: Game, completionHandler: () -> Unit) {
        if (showAdCurrent < game.showAd) {
            // The counter advances even when the ad has not loaded, so that ad is skipped rather
            // than retried.
            showAdCurrent = game.showAd
            CoroutineScope(Dispatchers.Main).launch {
                if (mInterstitialAd.isLoaded) {
                    mInterstitialAd.show()
                }
                completionHandler()
            }
        } else {
            completionHandler()
        }
    }

    override fun updateGameObject(game: Game) {
        // The new state is stored at once, even if the activity is finishing, so later callbacks
        // and book taps see it.
        this.game = game
        CoroutineScope(Dispatchers.Main).launch {
            // Views are not touched once the activity is finishing or destroyed.
            if (!isFinishing && !isDestroyed) {
                // While an animation is pending the score board is refreshed after it finishes
                if (!game.animateTeamTwo && !game.animateTeamOne) {
                    updateRuns(game)
                    updateBatsmanAndBowler(game)
                    updateTeamScores(game)
                    // While the current user bats, the commentary line shows the striker's name
                    // and aggression, and it is cleared when there is no striker.
                    if (game.currentBattingUser == UserProfile.currentUser) {
                        if (game.batsmanStriker != null) {
                            txtCommentary.text = getAggressionString(game.batsmanStriker!!)
                            txtCommentary.visibility = View.VISIBLE
                        } else {
                            txtCommentary.text = ""
                            txtCommentary.visibility = View.GONE
                        }
                    }
                    // The book only reappears for the bowling user after the batting team has made
                    // its changes.
                    if (game.currentBattingUser != UserProfile.currentUser && game.haveBattingTeamMadeChanges
                        && !game.animateTeamTwo && !game.animateTeamOne) {
                        showBook()
                    }
                }
            }
        }
    }

    private fun joinGame() {
        // start is called before joinGame; the join callback is empty, so progress arrives only
        // through the listener methods.
        gameController = GameController(game, this)
        gameController?.start()
        gameController?.joinGame { }
        if (game.playWithBot) {
            // The bot controller gets the same Game and runs alongside the game controller only
            // for games with playWithBot.
            botManager = BotController(game)
            botManager?.start()
        }
    }

    /**
     * Recomputed on every updateBatsmanAndBowler from the current striker.
     */
    var isStrikerLeft = false

    private fun isStrikerLeftHanded(game: Game)  : Boolean{
        // Only this exact style string counts as left-handed; any other value, or no striker,
        // gives the right-handed image.
        return game.batsmanStriker?.battingStyle == "Left Handed Bat"
    }

    internal fun updateBatsmanAndBowler(game: Game) {
        layoutForScoreDetails.visibility = View.VISIBLE
        layoutForBatsmanDetails.visibility = View.VISIBLE
        txtBatsman1Name.visibility = View.VISIBLE
        txtBatsman2Name.visibility = View.VISIBLE
        txtBowlerName.visibility = View.VISIBLE

        // Missing striker, non-striker or bowler shows "-- " before the name is shortened.
        var batsman1Name = "-- "
        game.batsmanStriker?.let {
            batsman1Name = it.safedisplayName()
        }
        var batsman2Name = "-- "
        game.batsmanNonStriker?.let {
            batsman2Name = it.safedisplayName()
        }
        var batsmanBowlerName = "-- "
        game.currentBowler?.let {
            batsmanBowlerName = it.safedisplayName()
        }

        txtBatsman1Name.text = displayNameInShort(batsman1Name)
        txtBatsman2Name.text = displayNameInShort(batsman2Name)
        txtBowlerName.text = displayNameInShort(batsmanBowlerName)


        isStrikerLeft = isStrikerLeftHanded(game)
        // The left-handed image uses leftBatsmanLayoutMargins and player_default_left; setting
        // layoutParams again makes the new margins take effect.
        if (isStrikerLeft) {
            val layoutParams = imgPlayer.layoutParams as ConstraintLayout.LayoutParams

            layoutParams.setMargins(getPixelValue(this,leftBatsmanLayoutMargins.left),
                getPixelValue(this,leftBatsmanLayoutMargins.top),
                getPixelValue(this,leftBatsmanLayoutMargins.right),
                getPixelValue(this,leftBatsmanLayoutMargins.bottom))

            imgPlayer.layoutParams = layoutParams
            imgPlayer.setImageResource(R.drawable.player_default_left)
        } else {
            val layoutParams = imgPlayer.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.setMargins(getPixelValue(this,rightBatsmanLayoutMargins.left),
                getPixelValue(this,rightBatsmanLayoutMargins.top),
                getPixelValue(this,rightBatsmanLayoutMargins.right),
                getPixelValue(this,rightBatsmanLayoutMargins.bottom))

            imgPlayer.layoutParams = layoutParams
            imgPlayer.setImageResource(R.drawable.player_default)
        }
    }

    internal fun updateRuns(game: Game) {
        runsScoredLastOver(game)?.let {
            // start is the index of the first ball of the latest over. With ballsPerOver 6 and 14
            // entries, start is 12, so the first two circles show entries 12 and 13 and the other
            // four are blank. With 12 entries start is 6, so the finished over stays shown until
            // the next ball; an empty list gives six blanks. ballsPerOver must be nonzero.
            val start = ((it.size - 1) / game.ballsPerOver) * game.ballsPerOver
            // Only six circles exist, so in an over longer than six balls the later balls are not
            // shown; a null list leaves the circles as they were.
            imgCircle1.text = if (start < it.size) it[start] else ""
            imgCircle2.text = if (start + 1 < it.size) it[start + 1] else ""
            imgCircle3.text = if (start + 2 < it.size) it[start + 2] else ""
            imgCircle4.text = if (start + 3 < it.size) it[start + 3] else ""
            imgCircle5.text = if (start + 4 < it.size) it[start + 4] else ""
            imgCircle6.text = if (start + 5 < it.size) it[start + 5] else ""
        }
    }

    private fun getGameSummary(firstInnings: Boolean, game: Game) : String {
        return if (firstInnings) {
            game.tossSummary()
        } else {
            game.targetSummary()
        }
    }

    internal fun updateTeamScores(game: Game) {
        // Scores are always shown for the batting side, taking the "your" figures when the current
        // user bats and the other team's figures otherwise.
        val currentUserIsBatting = game.currentBattingUser == UserProfile.currentUser
        targetUpdate.text = getGameSummary(firstInnings, game)

        if (currentUserIsBatting) {
            val oversString = oversString(game.yourNumberOfBallBatted(), game.ballsPerOver)
            txtBowlingTeam.text = displayTransform(game.otherTeamName())
            // Produces text like "  Name   45 - 2  ", with runs and wickets of the batting side.
            txtBattingTeam.text = "  " + displayTransform(game.yourName()) + "   " + game.yourRuns().toString() + " - " + game.yourWickets().toString() + "  "
            txtnoOfOvers.text = "" + oversString + " ( " + game.numberOfOvers.toString() + " )"

            // The Elvis with "--" makes these values untyped, so the templates print either the
            // number or the placeholder.
            val strikerRuns = game.batsmanStriker?.runsScored ?: "--"
            val strikerBalls = game.batsmanStriker?.ballsFaced ?: "--"

            val nonStrikerRuns = game.batsmanNonStriker?.runsScored ?: "--"
            val nonStrikerBalls = game.batsmanNonStriker?.ballsFaced ?: "--"

            val bowlerBalls = game.currentBowler?.ballsBowled ?: "--"
            val bowlerWickets = game.currentBowler?.wicketsTaken ?: "--"
            val bowlerRuns = game.currentBowler?.runsGiven ?: "--"
            txtBatsman1CurScore.text = "$strikerRuns($strikerBalls)"
            txtBatsman2CurScore.text = "$nonStrikerRuns($nonStrikerBalls)"
            // The overs shown beside the bowler's figures are the batting side's balls, not the
            // bowler's own.
            txtBowlerCurStatus.text = "$bowlerWickets - $bowlerRuns ( $oversString )"

        } else {
            val oversString = oversString(game.otherNumberOfBallBatted(), game.ballsPerOver)
            txtBattingTeam.text = "  " +  displayTransform(game.otherTeamName()) + "   " + game.otherTeamRuns().toString() + " - " + game.otherTeamWickets().toString() + "  "
            txtBowlingTeam.text = displayTransform(game.yourName())
            txtnoOfOvers.text =
                "" + oversString + " ( " + game.numberOfOvers.toString() + " )"

            val strikerRuns = game.batsmanStriker?.runsScored ?: "--"
            val strikerBalls = game.batsmanStriker?.ballsFaced ?: "--"

            val nonStrikerRuns = game.batsmanNonStriker?.runsScored ?: "--"
            val nonStrikerBalls = game.batsmanNonStriker?.ballsFaced ?: "--"

            val bowlerWickets = game.currentBowler?.wicketsTaken ?: "--"
            val bowlerRuns = game.currentBowler?.runsGiven ?: "--"
            txtBatsman1CurScore.text = "$strikerRuns($strikerBalls)"
            txtBatsman2CurScore.text = "$nonStrikerRuns($nonStrikerBalls)"
            txtBowlerCurStatus.text = "$bowlerWickets - $bowlerRuns ( $oversString )"
        }
    }

    private var botManager: BotController? = null

    /**
     * Margins in left, top, right, bottom order, each converted by getPixelValue before use; the
     * two sides mirror each other horizontally.
     */
    private val leftBatsmanLayoutMargins = LayoutMargins(0, 50, 50, 55)
    private val rightBatsmanLayoutMargins = LayoutMargins(80, 50, 0, 55)


    /**
     * Returns the whole run list of the batting side, and updateRuns picks out the current over.
     * For example, if the current user created the game and is bowling, teamTwoRuns is returned.
     */
    internal fun runsScoredLastOver(game: Game): List<String>? {
        val isYourTurn = game.currentBattingUser == UserProfile.currentUser
        // The creator's side is team one
        return if (isYourTurn) {
            if (game.creator == UserProfile.currentUser) {
                game.teamOneRuns
            } else {
                game.teamTwoRuns
            }
        } else {
            if (game.creator == UserProfile.currentUser) {
                game.teamTwoRuns
            } else {
                game.teamOneRuns
            }
        }
    }

    override fun animate(game: Game, onDone: () -> Unit) {
        // animateLastBall plays the ball, refreshes the scores and shows any due ad before onDone
        // runs; it touches views, so it is started on Main.
        CoroutineScope(Dispatchers.Main).launch {
            animateLastBall(game, onDone)
        }
    }

    override fun gameComplete(game: Game) {
        CoroutineScope(Dispatchers.Main).launch {
            val certificateIntent: Intent
            // Only strictly more runs counts as a win and opens the certificate; a tie or loss
            // opens the result screen. This activity finishes after either one.
            if (game.yourRuns() > game.otherTeamRuns() ) {
                certificateIntent = Intent(this@GameActivity, CertificateActivity::class.java)
                certificateIntent.putExtra("game", game)
                startActivity(certificateIntent)
            } else {
                certificateIntent = Intent(this@GameActivity, ResultActivity::class.java)
                certificateIntent.putExtra("game", game)
                startActivity(certificateIntent)
            }
            finish()
        }
    }

    /**
     * The controllers stop tracking the game once the screen is gone, so nothing reports to this
     * finished activity.
     */
    override fun onDestroy() {
        gameController?.cancel()
        botManager?.gameCancelled()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back only leaves the game when OK is pressed in the dialog; otherwise the screen stays.
        val customAlertDialog = CustomAlertDialog.newInstance("This will end the game. Are you sure?")
        // OK quits the game through the controller before leaving.
        customAlertDialog.onOkListener = BackPressedQuit(this)

        // showNow commits the dialog fragment at once instead of queueing it.
        customAlertDialog.showNow(supportFragmentManager, "AlertDialog");
    }

    /**
     * Lets BackPressedQuit run the normal back handling once the game has been quit.
     */
    internal fun accessOnBackPressed() {
        super.onBackPressed()
    }

    override fun showLoader() {
        CoroutineScope(Dispatchers.Main).launch {
            progressBar.visibility = View.VISIBLE
        }
    }

    override fun hideLoader() {
        CoroutineScope(Dispatchers.Main).launch {
            progressBar.visibility = View.GONE
        }
    }

    /**
     * The book is hidden while waiting, so the bowling user cannot swipe until bowlNextBall or
     * startInnings shows it again.
     */
    override fun waitFor(message: String) {
        CoroutineScope(Dispatchers.Main).launch {
            txtLoader.text = message
            txtLoader.visibility = View.VISIBLE
            hideBook()
        }
    }

    override fun cancelWait() {
        CoroutineScope(Dispatchers.Main).launch {
            txtLoader.visibility = View.GONE
        }
    }

    /**
     * At the start of an innings the book is shown to the bowling user and hidden from the batting
     * one.
     */
    override fun startInnings(game: Game) {
        CoroutineScope(Dispatchers.Main).launch {
            updateBatsmanAndBowler(game)
            if (game.currentBattingUser == UserProfile.currentUser) {
                hideBook()
            } else {
                showBook()
            }
        }
    }

    override fun updateScore(game: Game) {
        CoroutineScope(Dispatchers.Main).launch {
            updateBatsmanAndBowler(game)
        }
    }

    /**
     * PickBatsmanDialog lets the user drag the team into order and saves it before onDone gets the
     * new order.
     */
    override fun setBattingOrder(message: String, revisedGame: Game, onDone: (List<PlayerDetails>) -> Unit) {
        showBattingOrder(message, revisedGame, onDone)
    }

    /**
     * NextPlayerDialog offers only players who are not out and not at the crease.
     */
    override fun pickBatsman(message: String, revisedGame: Game, onDone: (PlayerDetails) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            showPickBatsman(message, revisedGame, onDone)
        }
    }

    /**
     * NextPlayerDialog offers the team in reverse order without the current bowler.
     */
    override fun pickBowler(message: String, revisedGame: Game, onDone: (PlayerDetails) -> Unit) {
       CoroutineScope(Dispatchers.Main).launch {
           showPickBowler(message, revisedGame, onDone)
       }
    }

    /**
     * SetAggressionLevelDialog works on the same 0 to 1 scale as PlayerDetails.aggression.
     */
    override fun getBatterAggression(message: String, batsman: PlayerDetails, revisedGame: Game, onDone: (Float) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            getBatterAggression(message, batsman, onDone)
        }
    }

    override fun bowlNextBall() {
        CoroutineScope(Dispatchers.Main).launch {
            Log.d("GameController - UI", "bowlNextBall()")
            // The book is only offered while the activity is still alive.
            if (!isFinishing && !isDestroyed) {
                showBook()
            }
        }
    }

    override fun inningsComplete(game: Game) {
        // Set outside the coroutine, so the next updateTeamScores already shows the target
        // summary.
        firstInnings = false
        CoroutineScope(Dispatchers.Main).launch {
            if (!isFinishing && !isDestroyed) {
                updateBatsmanAndBowler(game)
            }
        }
        // The controller is told straight away, without waiting for the batsman details to refresh
        // on Main.
        gameController?.readyToStartSecondInnings()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both team screens are handled the same way: OK joins the game and anything else, such as
        // backing out, closes this screen.
        if (requestCode == 102 || requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                // Teams are ready, join the game.
                joinGame()
            } else {
                finish()
            }
        }
    }
}
