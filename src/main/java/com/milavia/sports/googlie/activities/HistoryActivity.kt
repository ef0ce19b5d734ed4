/*
 * Lists the player's completed games and opens either a certificate or a result screen for the
 * tapped game, closing the history screen. The adapter starts with an empty list and is filled
 * when GamesManager's fetchCompletedGames callback delivers the games.
 */
package com.milavia.sports.googlie.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.adapters.HistoryAdapter
import com.milavia.sports.googlie.services.GamesManager
import com.milavia.sports.googlie.services.models.Game
import kotlinx.android.synthetic.main.activity_history.*

class HistoryActivity : AppCompatActivity() {
    private var historyAdapter: HistoryAdapter? = null
    private val gameEngine = GamesManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_history)
        initUI()
    }

    private fun initUI() {
        val dataList: ArrayList<Game> = ArrayList()
        mRecyclerViewHistory.layoutManager = LinearLayoutManager(this)
        historyAdapter = HistoryAdapter(this, dataList, { historyItemClicked(it) })
        mRecyclerViewHistory.adapter = historyAdapter
        fetchMyGames()
    }

    private fun fetchMyGames() {
        // The progress bar stays visible until the fetch callback runs, and it is hidden only
        // there.
        progressBar.visibility = View.VISIBLE
        gameEngine.fetchCompletedGames {
            historyAdapter?.list = it
            historyAdapter?.notifyDataSetChanged()
            progressBar.visibility = View.GONE
        }
    }

    private fun historyItemClicked(game: Game) {
        // Only a strict win goes to CertificateActivity. A tie, such as 120 runs to 120, goes to
        // ResultActivity.
        if (game.yourRuns() > game.otherTeamRuns()) {
            val resultIntent = Intent(this, CertificateActivity::class.java)
            resultIntent.putExtra("game", game)
            startActivity(resultIntent)

        } else {
            val resultIntent = Intent(this, ResultActivity::class.java)
            resultIntent.putExtra("game", game)
            startActivity(resultIntent)
        }
        // The history screen finishes after starting either screen, which removes it from the back
        // stack.
        finish()
    }
}
