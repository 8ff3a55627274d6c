/*
 * Tests the app's two screens under Robolectric. MainActivity shows a warning toast, goes
 * immersive, and after 1500 ms hides its banner and starts the admob activity. The admob activity
 * goes immersive, ignores touches and holds a partial wake lock. Releasing a volume key ends
 * either screen quietly, while any other pause of admob beeps. The main looper's clock moves only
 * when a test idles it, so delayed posts run only at those points.
 */
package com.lanlavan.screenoff

import android.media.ToneGenerator
import android.os.Looper.getMainLooper
import android.os.PowerManager
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowToneGenerator
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScreenOffTest {
    /**
     * These are the exact systemUiVisibility flags both screens must set. The assertions compare
     * for equality, so an extra or a missing flag fails the test.
     */
    private val immersive = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
    /**
     * Only these two keys end a screen, and the key tests loop over both of them.
     */
    private val volumeKeys = intArrayOf(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN)

    @Test
    fun startScreenHidesBannerAndStartsLockAfterDelay() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val banner = main.findViewById<View>(R.id.adView)
        assertEquals("Screen will be locked - Press Volume to stop ", ShadowToast.getTextOfLatestToast())
        assertEquals(immersive, main.window.decorView.systemUiVisibility)

        // Idling 1499 ms and then 1 ms more brackets the delay: at 1499 ms nothing has run yet,
        // and at 1500 ms the banner is invisible and the start of admob is recorded.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1499))
        assertEquals(View.VISIBLE, banner.visibility)
        assertNull(shadowOf(main).peekNextStartedActivity())
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(View.INVISIBLE, banner.visibility)
        assertEquals(admob::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // After handing off to admob, pausing MainActivity makes it finish.
        controller.pause()
        assertTrue(main.isFinishing)
    }

    @Test
    fun onlyVolumeReleaseStopsStartScreen() {
        for (key in volumeKeys) {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // The key-down is not consumed and a back-key release is ignored. Only the release of
            // a volume key is consumed and finishes the activity.
            assertFalse(main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key)))
            assertFalse(main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)))
            assertFalse(main.isFinishing)
            assertTrue(main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, key)))
            assertTrue(main.isFinishing)
            // Even after the full 1500 ms, no activity has been started, so a volume release also
            // cancels the pending start of admob.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500))
            assertNull(shadowOf(main).peekNextStartedActivity())
        }
    }

    @Test
    fun lockScreenTakesNoTouchesAndHoldsPartialWakeLock() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3))
        val lock = Robolectric.buildActivity(admob::class.java).setup().get()
        val flags = lock.window.attributes.flags
        assertEquals(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        assertEquals(immersive, lock.window.decorView.systemUiVisibility)
        // The test checks the most recently created wake lock, reading the private mFlags field by
        // reflection to confirm the lock level.
        val wakeLock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(wakeLock.isHeld)
        assertEquals(PowerManager.PARTIAL_WAKE_LOCK, ReflectionHelpers.getField<Int>(wakeLock, "mFlags"))
    }

    @Test
    fun volumeReleaseUnlocksSilentlyAnyOtherPauseBeeps() {
        for (key in volumeKeys) {
            val lock = Robolectric.buildActivity(admob::class.java).setup()
            assertFalse(lock.get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key)))
            assertTrue(lock.get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, key)))
            lock.pause()
            assertTrue(lock.get().isFinishing)
        }
        // No tone has played after both volume-key unlocks, so the beep belongs only to pauses
        // without a volume release.
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty())

        // A pause with no key press first counts as leaving some other way: the activity still
        // finishes and plays exactly one 100 ms keypad tone.
        val lock = Robolectric.buildActivity(admob::class.java).setup()
        lock.pause()
        assertTrue(lock.get().isFinishing)
        val tone = ShadowToneGenerator.getPlayedTones().single()
        assertEquals(ToneGenerator.TONE_CDMA_KEYPAD_VOLUME_KEY_LITE, tone.type())
        assertEquals(Duration.ofMillis(100), tone.duration())
    }
}
