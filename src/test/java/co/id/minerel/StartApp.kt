package co.id.minerel

import android.os.Looper

import co.id.minerel.ui.main.MainActivity

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Not a test: starts the app's launcher against the server named by -Dminerel.server (see README)
 * and prints where it went. Left out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Thread.sleep(2000)
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(main).nextStartedActivity
        println("MainActivity started; " + (next?.component?.className?.let { "it opened $it" }
            ?: "it shows " + main.supportFragmentManager.fragments.joinToString { it.javaClass.simpleName }))
    }
}
