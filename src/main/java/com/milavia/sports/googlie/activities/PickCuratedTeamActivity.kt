/*
 * Lets the user choose one curated team and hands it back to the caller. initUI shows a progress
 * bar and fetches the teams. In the fetch callback it builds the list adapter with two callbacks:
 * one that records a selection and one that opens a players dialog. The confirm button stays
 * hidden until itemClicked stores a selection; tapping it returns that team with RESULT_OK and
 * finishes.
 */
package com.milavia.sports.googlie.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.adapters.PickCuratedTeamAdapter
import com.milavia.sports.googlie.dialogs.ShowPlayersDialog
import com.milavia.sports.googlie.services.CuratedTeamServices
import com.milavia.sports.googlie.services.models.CuratedTeam
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PickCuratedTeamActivity : AppCompatActivity() {

    var curatedTeamList = emptyList<CuratedTeam>()
    private var selectedCuratedTeam: CuratedTeam? = null
    private val curatedTeamServices = CuratedTeamServices()
    /**
     * Assigned only inside the fetch callback, so itemClicked and the players callback rely on
     * being called by this adapter after it exists.
     */
    lateinit var pickCuratedTeamAdapter: PickCuratedTeamAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pick_curated_team)
        initUI()
    }

    private fun initUI() {
        findViewById<ProgressBar>(R.id.progressBar2).visibility = View.VISIBLE
        // Hidden until a team is picked, so the result cannot be sent before a selection is made.
        findViewById<AppCompatTextView>(R.id.txtLetsGo).visibility = View.GONE
        curatedTeamServices.fetchTeams { resp->
            findViewById<ProgressBar>(R.id.progressBar2).visibility = View.GONE
            curatedTeamList = resp
            findViewById<RecyclerView>(R.id.teamSelectorRecyclerView).layoutManager = LinearLayoutManager(
                this
            )
            pickCuratedTeamAdapter = PickCuratedTeamAdapter(this,curatedTeamList,
                { curatedTeam -> itemClicked(curatedTeam) },
                { curatedTeam ->
                    pickCuratedTeamAdapter.notifyDataSetChanged()
                    CoroutineScope(Dispatchers.Main).launch {
                        val dialog = curatedTeam.let { ShowPlayersDialog.newInstance(it) }
                        // The coroutine may run after the activity has started finishing, so the
                        // dialog is shown only while the activity is still alive.
                        if (!this@PickCuratedTeamActivity.isFinishing && !this@PickCuratedTeamActivity.isDestroyed) {
                            dialog.showNow(
                                supportFragmentManager,
                                "next batsman"
                            )
                        }
                    }
                })
            findViewById<RecyclerView>(R.id.teamSelectorRecyclerView).adapter = pickCuratedTeamAdapter
        }

        findViewById<AppCompatTextView>(R.id.txtLetsGo).setOnClickListener {
            val returnIntent = Intent()
            // The selected team travels back to the caller under the extra key curatedTeam.
            returnIntent.putExtra("curatedTeam", selectedCuratedTeam)
            setResult(RESULT_OK, returnIntent)
            finish()
        }
    }

    fun itemClicked(curatedTeam: CuratedTeam) {
        pickCuratedTeamAdapter.notifyDataSetChanged()
        selectedCuratedTeam = curatedTeam
        findViewById<AppCompatTextView>(R.id.txtLetsGo).visibility =
            View.VISIBLE
    }
}
