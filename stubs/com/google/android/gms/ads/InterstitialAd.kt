// Stand-in for AdMob's InterstitialAd: an ad that never fills. loadAd reports ERROR_CODE_NO_FILL to
// the listener on the main thread; isLoaded stays false and show() does nothing.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

class InterstitialAd(context: Context) {

    var adUnitId: String = ""

    var adListener: AdListener? = null

    val isLoaded: Boolean
        get() = false

    fun loadAd(adRequest: AdRequest) {
        Handler(Looper.getMainLooper()).post { adListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL) }
    }

    fun show() {}
}
