/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not served here. It holds only the
 * members that MainActivity calls. There is no ad network, so every loadAd answers
 * onAdFailedToLoad with a network error, on the main thread after the current message, as the
 * SDK's callbacks come.
 */
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

object MobileAds {
    fun initialize(context: Context, applicationCode: String) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }

    companion object {
        const val ERROR_CODE_NETWORK_ERROR = 2
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdOpened() {}
    open fun onAdLeftApplication() {}
    open fun onAdClosed() {}
}

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var listener: AdListener? = null

    fun setAdListener(adListener: AdListener) {
        listener = adListener
    }

    fun loadAd(adRequest: AdRequest) {
        Handler(Looper.getMainLooper()).post { listener?.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR) }
    }
}
