/*
 * Shared steps for the match tests: a game document with two full teams of seed players, the game
 * screen opened as the app opens it (through the team list), the other user's side answered
 * through its own GameController, and a loop that plays the screen's user's side by tapping what a
 * user taps until the screen closes.
 */
package com.milavia.sports.googlie

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.google.firebase.firestore.FirestoreStore
import com.milavia.sports.googlie.activities.GameActivity
import com.milavia.sports.googlie.activities.TeamListActivity
import com.milavia.sports.googlie.adapters.PlayerOrderAdapter
import com.milavia.sports.googlie.dialogs.NextPlayerDialog
import com.milavia.sports.googlie.dialogs.PickBatsmanDialog
import com.milavia.sports.googlie.dialogs.SetAggressionLevelDialog
import com.milavia.sports.googlie.services.GameController
import com.milavia.sports.googlie.services.GameControllerEventListener
import com.milavia.sports.googlie.services.models.Game
import com.milavia.sports.googlie.services.models.PlayerDetails
import com.ramotion.fluidslider.FluidSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Writes a game between the two users, each team 11 seed players, and returns it as stored. */
fun seedGame(creator: String, creatorName: String, invited: String, invitedName: String, playWithBot: Boolean = false, overs: Int = 1): Game {
    val players = seedPlayers()
    return storedGame(storeGame(Game(
        id = FirestoreStore.newId(), numberOfOvers = overs, creator = creator, creatorName = creatorName, invited = invited,
        invitedName = invitedName, playWithBot = playWithBot, teamOne = players.subList(0, 11),
        teamTwo = players.subList(11, 22), androidAdUnitId = "test-ad-unit"
    )).id)
}

/** The screen openGame opened last, for tests that close it as the system does. */
lateinit var gameScreen: ActivityController<GameActivity>

/** Opens the game screen with the game as the app does; the team list it opens is started with Start. */
fun openGame(game: Game): GameActivity {
    val intent = Intent(RuntimeEnvironment.getApplication(), GameActivity::class.java).putExtra("game", game)
    gameScreen = Robolectric.buildActivity(GameActivity::class.java, intent).setup()
    val screen = gameScreen.get()
    waitUntil("team list opened") { shadowOf(screen).peekNextStartedActivityForResult() != null }
    val teams = shadowOf(screen).nextStartedActivityForResult
    assertEquals(TeamListActivity::class.java.name, teams.intent.component!!.className)
    val teamList = Robolectric.buildActivity(TeamListActivity::class.java, teams.intent).setup().get()
    waitUntil("team list shown") { teamList.findViewById<View>(R.id.txtStartMatch).hasOnClickListeners() }
    teamList.findViewById<View>(R.id.txtStartMatch).performClick()
    assertEquals(Activity.RESULT_OK, shadowOf(teamList).resultCode)
    shadowOf(screen).receiveResult(teams.intent, Activity.RESULT_OK, null)
    return screen
}

/** The other user's side of the match, played through its own GameController with plain choices. */
class OtherSide(var game: Game, val userId: String) : GameControllerEventListener {
    val controller = GameController(game, this, userId)
    val events = mutableListOf<String>()
    private var mayBowl = false

    fun join() {
        controller.start()
        controller.joinGame { }
    }

    /** Taps the book once this side bowls, the last ball is shown and the batting side is ready. */
    fun bowlIfReady() {
        if (mayBowl && game.currentBattingUser != userId && game.haveBattingTeamMadeChanges &&
            !game.animateTeamOne && !game.animateTeamTwo && !game.gameComplete) {
            mayBowl = false
            controller.swipeBook { }
        }
    }

    override fun updateGameObject(game: Game) { this.game = game }
    override fun animate(game: Game, onDone: () -> Unit) { mayBowl = true; onDone() }
    override fun startInnings(game: Game) { events += "startInnings"; mayBowl = true }
    override fun inningsComplete(game: Game) { events += "inningsComplete"; controller.readyToStartSecondInnings() }
    override fun gameComplete(game: Game) { events += "gameComplete" }
    override fun gameCancelled() { events += "gameCancelled" }
    override fun pickBowler(message: String, revisedGame: Game, onDone: (PlayerDetails) -> Unit) {
        events += message
        onDone(revisedGame.yourTeam(userId).last { it.id != revisedGame.currentBowler?.id })
    }
    override fun pickBatsman(message: String, revisedGame: Game, onDone: (PlayerDetails) -> Unit) {
        events += message
        onDone(revisedGame.yourTeam(userId).first { !it.out && it.id != revisedGame.batsmanStriker?.id && it.id != revisedGame.batsmanNonStriker?.id })
    }
    override fun setBattingOrder(message: String, revisedGame: Game, onDone: (List<PlayerDetails>) -> Unit) {
        events += message
        onDone(revisedGame.yourTeam(userId))
    }
    override fun getBatterAggression(message: String, batsman: PlayerDetails, revisedGame: Game, onDone: (Float) -> Unit) {
        events += "aggression"
        onDone(0.5f)
    }
    override fun showLoader() {}
    override fun hideLoader() {}
    override fun cancelWait() {}
    override fun waitFor(message: String) {}
    override fun updateScore(game: Game) {}
    override fun bowlNextBall() {}
}

/** What the game screen showed while the user played. */
class Played {
    val prompts = mutableListOf<String>()
    val circles = mutableSetOf<String>()
    val scores = mutableListOf<String>()
    val frames = mutableSetOf<Int>()
    var draggedToTop: PlayerDetails? = null
}

/**
 * Plays the screen user's side until the screen closes: sets the batting order (dragging the third
 * player to the top), slides each aggression to 0.3, picks the first player offered and taps the
 * book whenever it shows; the other side bowls when it may.
 */
fun playMatch(screen: GameActivity, other: OtherSide? = null): Played {
    val played = Played()
    val answered = mutableSetOf<Fragment>()
    var deadline = 0L
    var progress = -1
    val book = screen.findViewById<View>(R.id.imgBook)
    val score = screen.findViewById<TextView>(R.id.txtBattingTeam)
    while (!screen.isFinishing) {
        shadowOf(Looper.getMainLooper()).idle()
        other?.bowlIfReady()
        for (dialog in screen.supportFragmentManager.fragments.filter { it !in answered }) {
            val view = dialog.view ?: continue
            val done = view.findViewById<View?>(R.id.txtDone)
            val list = view.findViewById<RecyclerView?>(R.id.mRecyclerViewPlayers)
            if (done?.hasOnClickListeners() != true && list?.adapter == null) continue
            played.prompts += view.findViewById<TextView>(R.id.tvSelectNextPlayers).text.toString()
            answered += dialog
            when (dialog) {
                is PickBatsmanDialog -> {
                    val adapter = list!!.adapter as PlayerOrderAdapter
                    played.draggedToTop = adapter.dataSet[2]
                    adapter.moveItem(2, 0)
                    assertEquals(played.draggedToTop!!.safedisplayName(), rowsOf(list)[0].findViewById<TextView>(R.id.txtPlayerName).text)
                    done!!.performClick()
                }
                is SetAggressionLevelDialog -> {
                    view.findViewById<FluidSlider>(R.id.aggressionSlider).position = 0.3f
                    done!!.performClick()
                }
                is NextPlayerDialog -> {
                    rowsOf(list!!)[0].performClick()
                }
            }
        }
        if (book.visibility == View.VISIBLE && screen.supportFragmentManager.fragments.all { it in answered }) book.performClick()
        played.circles += circleIds.joinToString("") { screen.findViewById<TextView>(it).text }
        if (played.scores.lastOrNull() != score.text.toString()) played.scores += score.text.toString()
        (screen.findViewById<ImageView>(R.id.imgPlayer).drawable as? BitmapDrawable)?.let { played.frames += System.identityHashCode(it.bitmap) }
        // The match may take long on a slow machine, but it must keep moving.
        if (progress != played.prompts.size + played.circles.size + played.scores.size + played.frames.size) {
            progress = played.prompts.size + played.circles.size + played.scores.size + played.frames.size
            deadline = System.currentTimeMillis() + 30_000
        }
        assertTrue("match stalled after ${played.prompts}", System.currentTimeMillis() < deadline)
        Thread.sleep(1)
    }
    return played
}

private val circleIds = listOf(R.id.imgCircle1, R.id.imgCircle2, R.id.imgCircle3, R.id.imgCircle4, R.id.imgCircle5, R.id.imgCircle6)
