/*
 * Shows a game's two teams as swipeable pages and lets the user confirm the match start. onCreate
 * reads the Game from the launching intent, then initUI builds a two-page adapter, and tapping
 * start returns RESULT_OK to the caller.
 */
package com.milavia.sports.googlie.activities

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.fragments.TeamListFragment
import com.milavia.sports.googlie.services.models.Game
import kotlinx.android.synthetic.main.activity_team_list.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TeamListActivity : BaseActivity() {

    /**
     * Set in onCreate before initUI reads it with a non-null assertion.
     */
    var game: Game? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_list)
        game = intent.getParcelableExtra<Parcelable>("game") as Game
        // Queues initUI on the main thread so it runs after onCreate returns.
        CoroutineScope(Dispatchers.Main).launch {
            initUI()
        }
    }

    private fun initUI() {
        txtStartMatch.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
        val adapter: FragmentPagerAdapter =
            TeamViewPagerAdapter(supportFragmentManager, game!!)
        viewPager.adapter = adapter
        // With clipping off and 120 px of side padding, the neighbouring pages show at the edges,
        // 25 px apart.
        viewPager.clipToPadding = false
        viewPager.pageMargin = 25
        viewPager.setPadding(120, 0, 120, 0)
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_team_list
    }

    class TeamViewPagerAdapter(fragmentManager: FragmentManager, private var game: Game) :
        FragmentPagerAdapter(fragmentManager) {
        override fun getItem(position: Int): Fragment {
            // Page 0 is titled "<yourName> team" and page 1 "<otherTeamName>'s team"; run yields
            // the builder that append returns, which toString then reads.
            return TeamListFragment.newInstance(position, game, StringBuilder().run {
                if (position == 0)
                    append(game.yourName()).append(" team")
                else append(game.otherTeamName()).append("'s team")
            }.toString())
        }

        override fun getCount(): Int {
            return 2
        }
    }
}
