/*
 * Launches the app under Robolectric and prints what a user would see: the toast, which activity
 * ends up in front after the main looper runs for 1.5 s, and whether the first activity is
 * finishing. The first activity is paused before the next one is built, then stopped and
 * destroyed, in the order a device uses when one activity replaces another.
 */
package com.lanlavan.screenoff

import android.app.Activity
import android.content.Intent
import android.os.Looper.getMainLooper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Starts the app as a phone's launcher does; run it with `mvn -q test -Dtest=Launch`. */
@RunWith(RobolectricTestRunner::class)
class Launch {
    /**
     * Loads the activity class named by the intent's component by reflection and takes it through
     * create, start and resume. It throws if the intent has no component.
     */
    private fun start(intent: Intent) =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()

    @Test
    fun start() {
        ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        val first = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        println("Toast: \"${ShadowToast.getTextOfLatestToast()}\"")
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500))
        val next = shadowOf(first.get()).nextStartedActivity
        first.pause()
        val front = start(next)
        first.stop().destroy()
        println("In front: ${front.get().javaClass.simpleName}")
        println("${first.get().javaClass.simpleName} finished: ${first.get().isFinishing}")
    }
}
