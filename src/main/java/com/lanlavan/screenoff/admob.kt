/*
 * Runs a full-screen activity that accepts no touches and hides the system bars. Each onResume
 * acquires a partial wake lock. Releasing a volume key sets vKey and finishes the activity.
 * onPause always finishes it too, and plays a short alarm tone when vKey is still false, so a
 * volume-key exit is silent and any other exit beeps.
 */
package com.lanlavan.screenoff

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager

class admob : AppCompatActivity() {
    /**
     * This flag is set only by a volume-key release and is read in onPause.
     */
    var vKey = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admob)
        // With FLAG_NOT_TOUCHABLE the window receives no touch events, so only the keys handled in
        // dispatchKeyEvent can end it.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        hideSystemUI()
    }



    /**
     * Each call comes from onResume and acquires a new PARTIAL_WAKE_LOCK, which keeps the CPU
     * running for 2000 ms.
     */
    fun acquireWakeLock() {


        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        val wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tag")
        wl.acquire(2000)

    }

    /**
     * finish() only schedules the pause, so setting vKey right after it still happens before
     * onPause reads the flag.
     */
    override fun dispatchKeyEvent(keyEvent: KeyEvent): Boolean {
        val action: Int = keyEvent.getAction()
        val keyCode: Int = keyEvent.getKeyCode()
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> if (action == KeyEvent.ACTION_UP) {
                this.finish()
                vKey = true
                return true
            }

            KeyEvent.KEYCODE_VOLUME_DOWN -> if (action == KeyEvent.ACTION_UP) {
                this.finish()
                vKey = true
                return true
            }
        }
        // every other key event is swallowed
        return false
    }

    override fun onResume() {
        super.onResume()
        hideSystemUI()
        acquireWakeLock()

    }

    /**
     * Any pause ends the activity. The ToneGenerator plays on the alarm stream at volume 50 of a
     * 0–100 range for 100 ms and is released after 200 ms.
     */
    override fun onPause() {
        super.onPause()
        // beep when the lock was left without the volume key
        if (!vKey) {
            val toneG = ToneGenerator(AudioManager.STREAM_ALARM, 50)
            toneG.startTone(ToneGenerator.TONE_CDMA_KEYPAD_VOLUME_KEY_LITE, 100)
            Handler().postDelayed({ toneG.release() }, 200)
        }
        finish()

    }

    private fun hideSystemUI() {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)

    }
}
