/*
 * Shows the activity's interstitial ad if one has loaded and runs completionHandler when it
 * closes, or runs completionHandler at once if none has loaded. After a shown ad closes, a new one
 * is created so the next call has an ad to check.
 */
package com.milavia.sports.googlie.activities

import android.util.Log
import android.view.View
import android.widget.ProgressBar
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.services.models.Game
import com.google.android.gms.ads.AdListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun GameActivity.showAd(completionHandler: () -> Unit, game: Game) {
    CoroutineScope(Dispatchers.Main).launch {
        // The listener is replaced on every call. Because the new ad is assigned after
        // completionHandler runs, the next showAd call checks isLoaded on the newly created ad.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                completionHandler()
                mInterstitialAd = createAndLoadInterstitial()
            }
        }

        if (mInterstitialAd.isLoaded) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            mInterstitialAd.show()
        } else {
            completionHandler()
            Log.d("TAG", "The interstitial wasn't loaded yet ${game.androidAdUnitId}")
        }
    }
}
