/*
 * Shows the user's sent and received game invitations as two tabbed lists, and accepts an invite
 * that arrives as a deep link. onCreate builds both lists first. Then loadInviteIfAny copies a
 * game id from the launch intent's path into the shared InvitationReceiver pendingInvite slot.
 * acceptAnyPendingInvite consumes that slot through InvitationService, and only when it finishes
 * does setData fetch both lists. Each fetch result refills its adapter and reruns
 * showSelectedInvitationList, which uses isInvitationSentClicked to decide which list or the
 * empty-state text is visible.
 */
package com.milavia.sports.googlie.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.adapters.DashboardInvitationAdapter
import com.milavia.sports.googlie.dialogs.CreateGameDialog
import com.milavia.sports.googlie.dialogs.JoinGameDialog
import com.milavia.sports.googlie.services.GamesCache
import com.milavia.sports.googlie.services.InvitationReceiver
import com.milavia.sports.googlie.services.InvitationService
import com.milavia.sports.googlie.utility.Utils
import com.milavia.sports.googlie.utility.inviteText

class DashboardActivity : BaseActivity() {
    private val invitationServices = InvitationService()
    private val layoutResourceId = R.layout.activity_dashboard
    private val invitationSentList = arrayListOf<String>()
    private val invitationReceivedList = arrayListOf<String>()
    private lateinit var dashboardInvitationSentAdapter: DashboardInvitationAdapter
    private lateinit var dashboardInvitationReceivedAdapter: DashboardInvitationAdapter
    /**
     * True while the Sent tab is selected, so the Sent list is the one shown at start. Only the
     * two tab click listeners change it.
     */
    private var isInvitationSentClicked = true
    /**
     * elapsedRealtime of the last received-list tap that was let through. Starting at 0 lets the
     * first tap pass whenever the device has been up longer than two seconds.
     */
    private var mLastClickTime: Long = 0
    /**
     * Holds the most recently shown join dialog and is replaced on every showJoinDialog call.
     */
    private var joinGameDialog: JoinGameDialog? = null

    override fun getLayoutResourceId(): Int {
        return layoutResourceId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        initUI()
        setOnClickListener()
    }

    /**
     * Example: a data path of "/game/abc123" becomes "/abc123" after removing "game/", then
     * "abc123" after removing slashes. Without intent data the pending slot is left untouched.
     */
    private fun loadInviteIfAny() {
        val data = intent.data
        data?.path?.let {
            val potentialId = it.replace("game/", "")
            if (potentialId.isNotEmpty()) {
                InvitationReceiver.getInstance().pendingInvite = potentialId.replace("/", "")
            }
        }
    }

    /**
     * The shared text joins inviteText and the game's link from Utils.inviteLinkForGame, and the
     * chooser lets the user pick which app sends it.
     */
    private fun sendInvite(gameId: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        intent.putExtra(
            Intent.EXTRA_TEXT,
            "$inviteText - ${Utils.inviteLinkForGame(gameId)}"
        )
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.lets_play_share_title))
        startActivity(Intent.createChooser(intent, getString(R.string.choose_app)))
    }

    /**
     * Opens GameActivity only when GamesCache knows the id, passing the game under the key "game".
     * An unknown id does nothing.
     */
    private fun startAndJoinGame(gameId: String) {
        GamesCache.getInstance().gameFromId(gameId)?.let { game ->
            val intent = Intent(this, GameActivity::class.java)
            intent.putExtra("game", game)
            startActivity(intent)
        }
    }

    private fun initUI() {
        findViewById<AppCompatTextView>(R.id.empty).text = getString(R.string.loading)
        findViewById<RecyclerView>(R.id.mRecyclerViewForSent).layoutManager =
            LinearLayoutManager(this)
        // The sent-list adapter gets a no-op as its first callback, where the received list gets
        // invitationItemClicked. The share and open-game callbacks are the same for both lists.
        dashboardInvitationSentAdapter =
            DashboardInvitationAdapter(this, invitationSentList, { _ -> },
                { gameId -> sendInvite(gameId) }) { gameId ->
                startAndJoinGame(
                    gameId
                )
            }
        findViewById<RecyclerView>(R.id.mRecyclerViewForSent).adapter =
            dashboardInvitationSentAdapter
        findViewById<RecyclerView>(R.id.mRecyclerViewForReceived).layoutManager =
            LinearLayoutManager(this)
        dashboardInvitationReceivedAdapter =
            DashboardInvitationAdapter(this, invitationReceivedList,
                { gameId -> invitationItemClicked(gameId) },
                { gameId -> sendInvite(gameId) }) { gameId -> startAndJoinGame(gameId) }
        findViewById<RecyclerView>(R.id.mRecyclerViewForReceived).adapter =
            dashboardInvitationReceivedAdapter

        // The progress bar stays visible until the pending invite is handled. setData runs only
        // inside onComplete, so the invitation fetches start after any accepted invite has been
        // added.
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        loadInviteIfAny()
        acceptAnyPendingInvite {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            setData()
        }
    }

    /**
     * Clears the shared slot before the asynchronous call, so the same invite is not accepted a
     * second time by a later check. onComplete is called exactly once on either path, even when
     * the callback carries an error.
     */
    private fun acceptAnyPendingInvite(onComplete: () -> Unit) {
        Log.d("Invite", "Checking for pending invites")
        val potentialPendingInvite = InvitationReceiver.getInstance().pendingInvite
        InvitationReceiver.getInstance().pendingInvite = null
        if (potentialPendingInvite != null) {
            Log.d("Invite", "Pending invite $potentialPendingInvite found")
            invitationServices.addToInvitationReceived(potentialPendingInvite)
            { game, error ->
                error?.let { e ->
                    showAlertDialog(e.message ?: "Error while accepting invite. Try again.")
                }
                game?.let {
                    Log.d("Invite", "Showing join for $potentialPendingInvite")
                    // The game is cached before the dialog opens, so the dialog's join action can
                    // find it in startAndJoinGame.
                    GamesCache.getInstance().updateGame(it)
                    showJoinDialog(potentialPendingInvite)
                }
                onComplete()
            }
        } else {
            onComplete()
        }
    }

    /**
     * Both fetches run independently and may return in either order. Each result updates only its
     * own adapter, and the visible list is re-evaluated every time.
     */
    private fun setData() {
        findViewById<AppCompatTextView>(R.id.empty).text = getString(R.string.loading)
        findViewById<AppCompatTextView>(R.id.empty).visibility = View.VISIBLE

        invitationServices.fetchSentInvitations({ e ->
            showAlertDialog(e?.message.toString())
        }) { gameIds -> displaySentInvitation(gameIds) }

        invitationServices.fetchReceivedInvitations({ e ->
            showAlertDialog(e?.message.toString())
        }) { gameIds -> displayReceivedInvitation(gameIds) }
    }

    /**
     * Setting list must come before showSelectedInvitationList, because that method reads list to
     * decide between the list and the empty text.
     */
    private fun displaySentInvitation(gameIds: List<String>) {
        dashboardInvitationSentAdapter.list = gameIds
        showSelectedInvitationList()
        dashboardInvitationSentAdapter.notifyDataSetChanged()
    }

    private fun displayReceivedInvitation(gameIds: List<String>) {
        dashboardInvitationReceivedAdapter.list = gameIds
        showSelectedInvitationList()
        dashboardInvitationReceivedAdapter.notifyDataSetChanged()
    }

    /**
     * The two tabs share one empty-state view. Example: on the Sent tab with no sent ids, it shows
     * no_invitation_sent and hides the Sent list. The Received list is hidden whenever the Sent
     * tab is selected, and the Sent list whenever the Received tab is.
     */
    private fun showSelectedInvitationList() {
        if (isInvitationSentClicked) {
            if (dashboardInvitationSentAdapter.list.isEmpty()) {
                findViewById<AppCompatTextView>(R.id.empty).text =
                    getString(R.string.no_invitation_sent)
                findViewById<AppCompatTextView>(R.id.empty).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.mRecyclerViewForSent).visibility = View.GONE
            } else {
                findViewById<AppCompatTextView>(R.id.empty).visibility = View.GONE
                findViewById<RecyclerView>(R.id.mRecyclerViewForSent).visibility = View.VISIBLE
            }
            findViewById<RecyclerView>(R.id.mRecyclerViewForReceived).visibility = View.GONE
        } else {
            if (dashboardInvitationReceivedAdapter.list.isEmpty()) {
                findViewById<AppCompatTextView>(R.id.empty).text =
                    getString(R.string.no_invitation_received)
                findViewById<AppCompatTextView>(R.id.empty).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.mRecyclerViewForReceived).visibility = View.GONE
            } else {
                findViewById<AppCompatTextView>(R.id.empty).visibility = View.GONE
                findViewById<RecyclerView>(R.id.mRecyclerViewForReceived).visibility = View.VISIBLE
            }
            findViewById<RecyclerView>(R.id.mRecyclerViewForSent).visibility = View.GONE
        }
    }

    /**
     * showNow adds the dialog synchronously under the tag "dialog", the same tag that the
     * create-game dialog uses.
     */
    private fun showJoinDialog(gameId: String) {
        joinGameDialog = JoinGameDialog.newInstance(gameId)
        joinGameDialog?.onJoinListener = { startAndJoinGame(gameId) }
        joinGameDialog?.onInviteListener = { sendInvite(gameId) }
        joinGameDialog?.showNow(supportFragmentManager, "dialog")
    }

    /**
     * Example: if a tap is accepted at 10000 ms, a tap at 11500 ms is ignored (1500 is less than
     * 2000) and a tap at 12100 ms opens the dialog. Ignored taps do not reset mLastClickTime.
     */
    private fun invitationItemClicked(gameId: String) {
        // Ignore repeated taps within two seconds
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
            return
        }
        mLastClickTime = SystemClock.elapsedRealtime()
        showJoinDialog(gameId)
    }

    /**
     * Each tab listener sets the flag before calling showSelectedInvitationList, so the right list
     * is shown. It then gives the chosen tab a transparent background with #FFFFFF text, and the
     * other tab unselected_tab_color with #FFA1A1A1 text.
     */
    private fun setOnClickListener() {
        findViewById<AppCompatImageView>(R.id.imgSetting).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
        // Creating a game is handled entirely by CreateGameDialog; nothing on this screen
        // refreshes the lists when it closes.
        findViewById<AppCompatTextView>(R.id.txtCreateGame).setOnClickListener {
            CreateGameDialog.newInstance().showNow(supportFragmentManager, "dialog")
        }

        findViewById<AppCompatTextView>(R.id.txtInvitationSent).setOnClickListener {
            isInvitationSentClicked = true
            showSelectedInvitationList()
            findViewById<AppCompatTextView>(R.id.txtInvitationSent).setBackgroundColor(
                ContextCompat.getColor(this, android.R.color.transparent)
            )
            findViewById<AppCompatTextView>(R.id.txtInvitationReceived).setBackgroundColor(
                ContextCompat.getColor(this, R.color.unselected_tab_color)
            )
            findViewById<AppCompatTextView>(R.id.txtInvitationReceived).setTextColor(
                Color.parseColor("#FFA1A1A1")
            )
            findViewById<AppCompatTextView>(R.id.txtInvitationSent).setTextColor(
                Color.parseColor("#FFFFFF")
            )
        }

        findViewById<AppCompatTextView>(R.id.txtInvitationReceived).setOnClickListener {
            isInvitationSentClicked = false
            showSelectedInvitationList()
            findViewById<AppCompatTextView>(R.id.txtInvitationReceived).setBackgroundColor(
                ContextCompat.getColor(this, android.R.color.transparent)
            )
            findViewById<AppCompatTextView>(R.id.txtInvitationSent).setBackgroundColor(
                ContextCompat.getColor(this, R.color.unselected_tab_color)
            )
            findViewById<AppCompatTextView>(R.id.txtInvitationSent).setTextColor(
                Color.parseColor("#FFA1A1A1")
            )
            findViewById<AppCompatTextView>(R.id.txtInvitationReceived).setTextColor(
                Color.parseColor("#FFFFFF")
            )
        }
    }
}
