// Stand-in for AdMob's AdListener: ad events, all no-ops by default. The stand-in's ads never fill,
// so only onAdFailedToLoad is ever called.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdClosed() {}

    open fun onAdFailedToLoad(errorCode: Int) {}
}
