package co.id.minerel.lot

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ListView

import co.id.minerel.AppTest
import co.id.minerel.R

import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.io.File

/** Steps the screens of this group share: following an intent, list rows, the gallery pick. */
abstract class ScreenTest : AppTest() {

    inline fun <reified T : Activity> follow(intent: Intent): T {
        assertEquals(T::class.java.name, intent.component!!.className)
        return launch(intent)
    }

    fun Activity.list(id: Int = R.id.listView2, rows: Int = 1): ListView =
        findViewById<ListView>(id).also { lv -> waitUntil("$rows rows") { (lv.adapter?.count ?: 0) >= rows } }

    fun Activity.row(pos: Int, id: Int = R.id.listView2): View = list(id, pos + 1).let { it.adapter.getView(pos, null, it) }

    fun Activity.tapRow(pos: Int = 0, id: Int = R.id.listView2) {
        val lv = list(id, pos + 1)
        lv.performItemClick(lv.adapter.getView(pos, null, lv), pos, pos.toLong())
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Taps [button], then the gallery in the picker dialog, and returns a small JPEG as the chosen image. */
    fun Activity.pickPhoto(button: Int) {
        click(button)
        dialog().findViewById<View>(R.id.gallery).performClick()
        val file = File.createTempFile("photo", ".jpg")
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val pick = shadowOf(this).nextStartedActivityForResult
        shadowOf(this).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * Taps [first] and lets its replies reach the main thread unread, then taps [second] while the server holds
     * [second]'s requests: [first]'s replies are read after the user moved on.
     */
    fun Activity.lateReplies(first: Int, second: Int) {
        click(first)
        val end = System.currentTimeMillis() + 10_000
        while (shadowOf(Looper.getMainLooper()).isIdle && System.currentTimeMillis() < end) Thread.sleep(10)
        Thread.sleep(300)
        synchronized(server.lock) {
            click(second)
            idle()
        }
    }
}
