/*
 * Logs the error code when an interstitial ad fails to load; the other callbacks keep their
 * defaults.
 */
package com.milavia.sports.googlie.activities

import android.util.Log
import com.google.android.gms.ads.AdListener

internal class InterstitialAdListener : AdListener() {
    override fun onAdFailedToLoad(errorCode: Int) {
        Log.d("TAG","The interstitial onAdFailedToLoad "+errorCode)
    }
}
