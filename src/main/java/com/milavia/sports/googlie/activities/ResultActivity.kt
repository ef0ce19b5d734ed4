/*
 * Shows the outcome of a finished game: a summary title taken from the Game and a list of rows
 * built by ResultAdapter, with a link back to the menu.
 */
package com.milavia.sports.googlie.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.adapters.ResultAdapter
import com.milavia.sports.googlie.services.models.Game
import kotlinx.android.synthetic.main.activity_result.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/*
 * Declares a package-level request code shared by the activities.
 */
const val PERM_REQUEST_CODE = 123

class ResultActivity : AppCompatActivity() {

    lateinit var game: Game

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)
        // The launching intent must carry a Game parcelable under the key game; without it the
        // cast fails and the screen cannot open.
        game = intent.getParcelableExtra("game") as Game
        CoroutineScope(Dispatchers.Main).launch {
            initUI()
        }
    }

    private fun initUI() {
        txtResultSummaryTitle.text = game.resultString()

        txtMainMenu.setOnClickListener {
            finish()
        }

        val adapter = ResultAdapter(this, game)
        mRecyclerViewResults.layoutManager = LinearLayoutManager(this)
        mRecyclerViewResults.adapter = adapter
    }
}
