package co.id.minerel

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView

import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.RealmConstant
import co.id.minerel.main.MineRel
import co.id.minerel.stubserver.StubServer

import com.bumptech.glide.Glide

import java.time.Duration

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/**
 * Each test gets its own stand-in server, reached through MineRel's setting, and helpers that
 * wait for the app's callbacks while idling the main looper.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer()
        server.start()
        System.setProperty(MineRel.SERVER_PROPERTY, server.url)
    }

    /** Glide is one per process: the next test's Glide starts again with its own server setting. */
    @After
    fun stopServer() {
        server.stop()
        Glide.tearDown()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [done] holds, for at most ten seconds. */
    fun waitUntil(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** Idles the main looper for [ms] of real time: for checks that something did not happen. */
    fun settle(ms: Long = 500) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
    }

    /**
     * Runs [open] with the network down and checks that the failed requests are not sent again at once; then
     * the network is back for five seconds, time for a retry.
     */
    fun <T> whileDown(open: () -> T): T {
        val before = server.dropped.get()
        server.down = true
        val opened = open()
        waitUntil("a failed request") { server.dropped.get() > before }
        settle(1000)
        assertTrue("requests sent: ${server.dropped.get() - before}", server.dropped.get() - before < 10)
        server.down = false
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        return opened
    }

    /** True when [intent] starts its screen in a new task with the earlier screens cleared. */
    fun clearsTask(intent: Intent): Boolean {
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        return intent.flags and flags == flags
    }

    /** Stores the seed user's login as LoginActivity does. */
    fun login(id: Int = 1, email: String = "budi@contoh.id") {
        Helpers.storeUserInfo(RealmConstant.datauser, """{"id":$id,"username":"budi","email":"$email","name":"Budi Santoso"}""")
    }

    inline fun <reified T : Activity> launch(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    fun next(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** Waits for the next activity started by [activity]. */
    fun waitForNext(activity: Activity): Intent {
        var intent: Intent? = null
        waitUntil("next activity") { intent = next(activity); intent != null }
        return intent!!
    }

    fun dialogMessage(): String? = (ShadowAlertDialog.getLatestDialog() as? AlertDialog)?.let { shadowOf(it).message?.toString() }

    fun waitForDialog(): String {
        waitUntil("dialog") { dialogMessage() != null }
        return dialogMessage()!!
    }

    fun waitForToast(text: String) = waitUntil("toast \"$text\"") { ShadowToast.showedToast(text) }
}
