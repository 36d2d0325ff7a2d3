package co.id.minerel.auction

import android.view.View
import android.webkit.WebView
import android.widget.TextView

import co.id.minerel.AppTest
import co.id.minerel.R

import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Waits until a dialog of either AlertDialog class has shown [text]. */
internal fun AppTest.waitForDialogText(text: String) = waitUntil("dialog \"$text\"") {
    ShadowDialog.getShownDialogs().any { it.findViewById<TextView>(android.R.id.message)?.text?.toString() == text }
}

/** Opens the rules dialog with [open]; once it shows the rules text, accepts them (else closes it and tries again). */
internal fun AppTest.acceptRules(open: () -> Unit) = waitUntil("rules text") {
    open()
    val dialog = ShadowDialog.getLatestDialog()
    val shown = shadowOf(dialog.findViewById<WebView>(R.id.content)).lastLoadData?.data.orEmpty().contains("Tata Tertib Lelang")
    dialog.findViewById<View>(if (shown) R.id.lanjutkan else R.id.batal).performClick()
    shown
}

/** The Firestore stand-in's listeners poll on daemon threads that the app never removes: end them with the test. */
internal fun endFirestoreListeners() = Thread.getAllStackTraces().keys.filter { it.name.startsWith("firestore-listener") }.forEach { t ->
    repeat(100) { if (t.isAlive) { t.interrupt(); t.join(50) } }
}
