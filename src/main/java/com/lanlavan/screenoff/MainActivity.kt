/*
 * Shows a start screen that hides the system bars and loads a banner ad each time it resumes, then
 * hands off to the admob activity. A toast shown in onCreate tells the user that a volume key
 * stops it. Whether the ad loads or fails, a delayed callback hides the banner and starts admob
 * after 1500 ms, unless this screen is finishing by then. Releasing a volume key, or any pause
 * (including the one caused by starting admob), finishes this activity, so it is not left on the
 * back stack.
 */
package com.lanlavan.screenoff

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        Toast.makeText(getApplicationContext(), "Screen will be locked - Press Volume to stop ", Toast.LENGTH_SHORT).show()

    }



    /**
     * Only the release (ACTION_UP) of either volume key acts: it finishes the activity and returns
     * true. Presses and all other keys return false without reaching super.
     */
    override fun dispatchKeyEvent(keyEvent: KeyEvent): Boolean {
        val action: Int = keyEvent.getAction()
        val keyCode: Int = keyEvent.getKeyCode()
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> if (action == KeyEvent.ACTION_UP) {
                this.finish()
                return true
            }

            KeyEvent.KEYCODE_VOLUME_DOWN -> if (action == KeyEvent.ACTION_UP) {
                this.finish()
                return true
            }
        }
        // every other key event is swallowed
        return false
    }



   fun startIntent (){
       if (isFinishing) return
       startActivity(Intent(this, admob::class.java))
       }
    fun acquireWakeLock() {

        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        val wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tag")
        wl.acquire()

    }
    /**
     * Runs on every onResume, so each return to this screen initialises MobileAds again and
     * requests a fresh ad.
     */
    private fun createAdView() {
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX")
        val mAdView: AdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)


        // The load and failure callbacks do the same thing, so the switch to admob happens whether
        // or not an ad arrives. The other callbacks are left empty.
        mAdView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                // The 1500 ms delay keeps a loaded banner visible briefly before it is hidden and
                // admob starts.
                Handler().postDelayed({
                    mAdView.setVisibility(View.INVISIBLE)
                    startIntent()
                }, 1500)

            }

            override fun onAdFailedToLoad(errorCode: Int) {
                Handler().postDelayed({
                    mAdView.setVisibility(View.INVISIBLE)
                    startIntent()
                }, 1500)
            }

            override fun onAdOpened() {

            }

            override fun onAdLeftApplication() {

            }

            override fun onAdClosed() {

            }


        })

    }

    /**
     * Finishing here means that starting admob, or any other interruption, closes this screen.
     */
    override fun onPause() {
        super.onPause()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i("myInfo", "OnDestroy")

    }

    override fun onResume() {
        super.onResume()
        hideSystemUI()
        createAdView()
    }




    /**
     * IMMERSIVE keeps the bars hidden until the user swipes from an edge. The LAYOUT flags lay the
     * content out as if the bars were already gone, so it does not shift. Setting this in onResume
     * reapplies it each time the screen returns.
     */
    fun hideSystemUI(){
    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    or View.SYSTEM_UI_FLAG_FULLSCREEN)

    }
}
