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

fun storeGame(game: Game): Game {
    FirestoreStore.set("Games", game.id, FirestoreStore.toDocumentData(game) + ("gameUsers" to listOf(game.creator, game.invited)))
    return game
}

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
