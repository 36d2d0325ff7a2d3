/*
 * Covers buying NPLs, confirming an NPL payment, the virtual-account bill pages, the
 * unpaid-billing sections, the membership form and reward claims, each checked against the
 * server's state. The helpers here read dialog text, count shown dialogs by message and drive the
 * NPL count dialog; screen opening and waiting come from ScreenTest. Failure paths set server.down
 * for one action and then clear it. lateReplies checks that a list answer arriving after the user
 * switched radio leaves the newer list shown. Server-side results are read under server.lock only
 * after the screen reports the request finished.
 */
package co.id.minerel.lot

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView

import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.RealmConstant
import co.id.minerel.stubserver.State
import co.id.minerel.ui.lot.UnpaidListActivity
import co.id.minerel.ui.lot.VaActivity
import co.id.minerel.ui.member.MemberFormActivity
import co.id.minerel.ui.member.MemberOptionsActivity
import co.id.minerel.ui.member.RewardListActivity
import co.id.minerel.ui.npl.BeliNplActivity
import co.id.minerel.ui.npl.ConfirmTrxActivity
import co.id.minerel.ui.npl.KonfirmasiActivity
import co.id.minerel.ui.npl.TrxSuccessActivity

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class PaymentsTest : ScreenTest() {

    /**
     * Text of a view inside a dialog, for the custom NPL and confirmation dialogs.
     */
    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** How many dialogs have shown [text]. */
    private fun shownDialogs(text: String) =
        ShadowDialog.getShownDialogs().count { it.findViewById<TextView>(android.R.id.message)?.text?.toString() == text }

    private fun buyNplScreen(): BeliNplActivity {
        login()
        // hargareguler stays 0 until the price reply arrives, so waiting for a positive value
        // means prices are loaded.
        return launch<BeliNplActivity>().also { act -> waitUntil("prices") { act.hargareguler > 0 } }
    }

    /** Picks [type] and [tier], waits for the new auction list, taps the first auction and picks [count] NPLs. */
    private fun BeliNplActivity.countDialog(type: Int, tier: Int, count: Int): Dialog {
        val lv = findViewById<ListView>(R.id.listView2)
        // Keeping the old adapter lets the wait tell a fresh auction list from the previous one.
        // The list must also be non-empty before its first row is tapped.
        val old = lv.adapter
        click(type)
        click(tier)
        waitUntil("auction list") { lv.adapter !== old && lv.adapter.count > 0 }
        tapRow()
        // Spinner positions start at 0, so a count of 3 selects position 2.
        return dialog().also { it.findViewById<Spinner>(R.id.jumlahnpl).setSelection(count - 1); idle() }
    }

    @Test
    fun buyingNplAsksTheAuctionTypeFirstThenBuys() {
        // Without its prices the screen says so and closes on OK.
        login()
        server.down = true
        val offline = launch<BeliNplActivity>()
        waitUntil("price error") { dialogMessage() == "Maaf terjadi kesalahan" }
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(offline.isFinishing)
        server.down = false

        val act = buyNplScreen()
        act.click(R.id.regular)
        // Picking a tier before a type brings up the dialog that asks for the auction type.
        assertEquals("Mohon pilih Tipe Lelang", waitForDialog())
        val count = act.countDialog(R.id.mobil, R.id.regular, 3)
        // Three regular car NPLs total 15,000,000, which is 5,000,000 each.
        assertEquals("Rp. 15,000,000", count.text(R.id.total))
        count.findViewById<View>(R.id.beli).performClick()
        val confirm = dialog()
        assertEquals("3", confirm.text(R.id.jumlahnpl2))
        confirm.findViewById<View>(R.id.beli2).performClick()
        val success = follow<TrxSuccessActivity>(waitForNext(act))
        assertEquals("Rp. 15,000,000", success.text(R.id.total))
        synchronized(server.lock) {
            val bought = server.state.purchases.last()
            // The purchase is recorded for user 1 and auction 1 as REGULER, with qty 3 and amount
            // 15,000,000.
            assertEquals(listOf(1, 1, "REGULER", 3, 15_000_000L), listOf(bought.user_id, bought.lelang_id, bought.tipe_npl, bought.qty, bought.amount))
        }
    }

    @Test
    fun nplTotalsFollowTypeAndTier() {
        val act = buyNplScreen()
        // Totals for two NPLs: a car costs 5,000,000 regular or 10,000,000 premium each, and a
        // motor 1,000,000 or 2,000,000.
        val cases = listOf(
            Triple(R.id.mobil, R.id.regular, "Rp. 10,000,000"), Triple(R.id.mobil, R.id.premium, "Rp. 20,000,000"),
            Triple(R.id.motor, R.id.regular, "Rp. 2,000,000"), Triple(R.id.motor, R.id.premium, "Rp. 4,000,000"))
        for ((type, tier, total) in cases) {
            val count = act.countDialog(type, tier, 2)
            assertEquals(total, count.text(R.id.total))
            count.findViewById<View>(R.id.beli).performClick()
            assertEquals(total, dialog().text(R.id.total2))
            assertEquals(if (tier == R.id.regular) "Reguler" else "Premium", dialog().text(R.id.tipe))
            // Only the car cases send a purchase that fails; the loop then goes on to the next
            // type and tier.
            if (type == R.id.mobil) {
                // A purchase that does not reach the server says so.
                val errors = shownDialogs("Maaf terjadi kesalahan")
                server.down = true
                dialog().findViewById<View>(R.id.beli2).performClick()
                waitUntil("purchase error") { shownDialogs("Maaf terjadi kesalahan") > errors }
                server.down = false
            }
        }
        // After the loop the last confirm dialog, motor premium, is bought. The newest purchase is
        // therefore auction 2, MOTOR, PREMIUM, 4,000,000.
        dialog().findViewById<View>(R.id.beli2).performClick()
        waitForNext(act)
        synchronized(server.lock) {
            val bought = server.state.purchases.last()
            assertEquals(listOf(2, "MOTOR", "PREMIUM", 4_000_000L), listOf(bought.lelang_id, bought.tipe, bought.tipe_npl, bought.amount))
        }
    }

    @Test
    fun confirmingAnNplPaymentNeedsTheTransferProof() {
        login()
        val konfirmasi = launch<KonfirmasiActivity>()
        // A list that fails to load says so.
        server.down = true
        konfirmasi.click(R.id.mobil)
        waitForToast("Maaf terjadi kesalahan")
        server.down = false
        konfirmasi.click(R.id.motor)
        // Tapping the first motor auction in listView3 loads its purchases into listView2 and
        // opens a dialog whose QR image comes from the server.
        konfirmasi.tapRow(0, R.id.listView3)
        waitUntil("motor purchases") { konfirmasi.findViewById<ListView>(R.id.listView2).adapter != null }
        assertTrue(dialog().isShowing)
        val qr = dialog().findViewById<ImageView>(R.id.qrcode)
        waitUntil("QR code from the server") { qr.drawable != null }
        dialog().findViewById<View>(R.id.batal).performClick()
        konfirmasi.click(R.id.mobil)
        // On the car list the first row is transaction NPL-000001.
        assertEquals("No. Transaksi : NPL-000001", konfirmasi.row(0).findViewById<TextView>(R.id.trx_no).text.toString())
        // The motor lists answer after the user went back to cars: the car purchases stay, for the car service.
        val cars = konfirmasi.findViewById<ListView>(R.id.listView2).adapter
        // Taps motor and then mobil so that the motor replies come back last; the car adapter must
        // stay in place.
        konfirmasi.lateReplies(R.id.motor, R.id.mobil)
        assertSame(cars, konfirmasi.findViewById<ListView>(R.id.listView2).adapter)
        waitUntil("car purchases again") { konfirmasi.findViewById<ListView>(R.id.listView2).adapter !== cars }
        konfirmasi.tapRow()
        val toConfirm = waitForNext(konfirmasi)
        assertEquals(ConfirmTrxActivity::class.java.name, toConfirm.component!!.className)
        // tipe "0" marks the car confirmation.
        assertEquals("0", toConfirm.getStringExtra("tipe"))
        val screen = Robolectric.buildActivity(ConfirmTrxActivity::class.java, toConfirm).setup()
        val confirm = screen.get()
        mapOf(R.id.tgl_transfer to "2025-01-16", R.id.nama_bank to "BCA", R.id.nama_rekening to "Budi Santoso", R.id.no_rekening to "555")
            .forEach { (id, v) -> confirm.findViewById<EditText>(id).setText(v) }
        // Back from the camera without a photo: still no proof.
        confirm.click(R.id.upload)
        dialog().findViewById<View>(R.id.camera).performClick()
        screen.pause().resume()
        confirm.click(R.id.kirimbukti)
        assertEquals("Foto bukti transfer harus di isi!", toast())
        // With a photo picked, the first send fails on the network, the second succeeds, and a
        // third is refused by the server.
        confirm.pickPhoto(R.id.upload)
        server.down = true
        confirm.click(R.id.kirimbukti)
        waitUntil("network error") { dialogMessage() == "Maaf terjadi kesalahan" }
        server.down = false
        confirm.click(R.id.kirimbukti)
        waitUntil("confirmed") { dialogMessage()?.startsWith("Konfirmasi pembayaran berhasil") == true }
        synchronized(server.lock) {
            val trx = server.state.purchases.first { it.trx_no == "NPL-000001" }
            // Confirmation sets the purchase's status to 1 and stores the bank details sent.
            assertEquals(1, trx.status)
            assertEquals("BCA", trx.confirmation!!["nama_bank"])
        }
        // Sent again, the server's refusal shows.
        confirm.click(R.id.kirimbukti)
        waitUntil("refusal") { dialogMessage() == "Transaksi ini sudah dikonfirmasi" }
    }

    @Test
    fun unpaidBillsGetMandiriAndBcaVirtualAccounts() {
        login()
        val unpaid = launch<UnpaidListActivity>()
        unpaid.row(0).findViewById<View>(R.id.pelunasan).performClick()
        val mandiri = follow<VaActivity>(waitForNext(unpaid))
        val page = shadowOf(mandiri.findViewById<WebView>(R.id.webPage))
        // The Mandiri button opens the server's /pay page for invoice INV-000001.
        waitUntil("Mandiri page") { page.lastLoadedUrl == "${server.url}/pay/INV-000001" }
        // The bill's description goes into the BCA page's address percent-encoded.
        unpaid.row(0).findViewById<View>(R.id.pelunasanbca).performClick()
        val billPage = shadowOf(follow<VaActivity>(waitForNext(unpaid)).findViewById<WebView>(R.id.webPage))
        waitUntil("BCA bill page") { billPage.lastLoadedUrl != null }
        assertTrue(billPage.lastLoadedUrl, billPage.lastLoadedUrl.endsWith("/Honda%20Vario%20125%20CBS"))
        // The membership bill MBR-000002 is loaded apart from the bill rows, so the test waits for
        // it before tapping its BCA button.
        waitUntil("membership bill") { unpaid.text(R.id.trxm_no) == "MBR-000002" }
        unpaid.click(R.id.va_button_member_bca)
        val bca = follow<VaActivity>(waitForNext(unpaid))
        val bcaPage = shadowOf(bca.findViewById<WebView>(R.id.webPage))
        waitUntil("BCA page") { bcaPage.lastLoadedUrl != null }
        synchronized(server.lock) {
            assertTrue(server.state.bills[0].va_number!!.startsWith("89508"))
            val va = server.state.memberships.first { it.trx_code == "MBR-000002" }.va_bca
            // The BCA page address has the membership's va_bca and then 20000000 as path segments.
            // The bill's own va_number on the server starts with 89508.
            assertTrue(bcaPage.lastLoadedUrl, bcaPage.lastLoadedUrl.startsWith("https://payments.example/vapay/$va/20000000/"))
        }
    }

    @Test
    fun billingSectionsSwitchAndShowEmptyWhenPaid() {
        login()
        // The controller is kept so the screen can be paused and resumed near the end.
        val screen = Robolectric.buildActivity(UnpaidListActivity::class.java).setup()
        val unpaid = screen.get()
        unpaid.list()
        val sections = mapOf(R.id.listView2 to "bills", R.id.nplwrap to "npl", R.id.membershipwrap to "member", R.id.notrxpwrap to "none")
        // Joins the names of the visible sections, so a single visible section gives just its
        // name. If two were visible the names would be joined with a comma, and the wait would not
        // pass.
        fun shown() = sections.filterKeys { unpaid.findViewById<View>(it).visibility == View.VISIBLE }.values.joinToString()
        fun tap(radio: Int, section: String) {
            unpaid.click(radio)
            waitUntil(section) { shown() == section }
        }
        tap(R.id.npl, "npl")
        // The membership answer comes after the user went on to the bills: it is dropped.
        unpaid.lateReplies(R.id.membership, R.id.pelunasan)
        assertEquals("npl", shown())
        waitUntil("bills") { shown() == "bills" }
        tap(R.id.membership, "member")
        tap(R.id.pelunasan, "bills")
        // Once MBR-000002 is paid, the membership radio shows the empty section.
        server.pay("MBR-000002")
        tap(R.id.membership, "none")
        tap(R.id.npl, "npl")
        // After INV-000001 is paid, the bills radio also shows the empty section.
        server.pay("INV-000001")
        // Back on the screen, the reload keeps the NPL section shown.
        screen.pause().resume()
        // The progress bar hides when the reload on resume has finished.
        waitUntil("reload") { unpaid.findViewById<View>(R.id.progressbar).visibility != View.VISIBLE }
        assertEquals("npl", shown())
        tap(R.id.pelunasan, "none")
    }

    @Test
    fun membershipFormSendsTheReceipt() {
        login()
        val options = launch<MemberOptionsActivity>()
        options.click(R.id.gold)
        // GOLD needs 20.000.000 transferred, as the dialog states before the form opens.
        assertTrue(waitForDialog().contains("Sejumlah RP. 20.000.000,-\n\nUntuk syarat menjadi member GOLD"))
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val toForm = waitForNext(options)
        assertEquals(MemberFormActivity::class.java.name, toForm.component!!.className)
        val screen = Robolectric.buildActivity(MemberFormActivity::class.java, toForm).setup()
        var form = screen.get()
        assertEquals("GOLD", form.text(R.id.tipe_member))
        mapOf(R.id.jumlah_dana to "25000000", R.id.nama_bank to "Mandiri", R.id.no_rekening to "123", R.id.nama_rekening to "Budi", R.id.tanggal_transfer to "2025-01-16")
            .forEach { (id, v) -> form.findViewById<EditText>(id).setText(v) }
        // Storage granted, the camera not: both are asked for first; once granted, the camera or gallery choice opens.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The latest dialog before the tap. It is still the latest afterwards, which shows that no
        // camera or gallery choice opened while permission was pending.
        val before = dialog()
        form.click(R.id.addimage)
        val asked = shadowOf(form).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.CAMERA))
        assertSame(before, dialog())
        app.grantPermissions(Manifest.permission.CAMERA)
        // All requested permissions are answered as granted, which must open the choice dialog
        // with a camera option.
        form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertTrue(dialog().isShowing && dialog().findViewById<View>(R.id.camera) != null)
        dialog().dismiss()
        // The form may be recreated while the camera app is in front: the photo still arrives.
        form.click(R.id.addimage)
        dialog().findViewById<View>(R.id.camera).performClick()
        // The capture request code is read before recreate, and the result is delivered to the new
        // activity with that code.
        val capture = shadowOf(form).nextStartedActivityForResult
        screen.recreate()
        form = screen.get()
        // Writes an 8 by 8 JPEG under the name in externalCacheDir that the form reads after the
        // camera, then delivers RESULT_OK with null data.
        File(form.externalCacheDir, "My_Captured_Photo.jpg").outputStream().use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        shadowOf(form).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null)
        form.click(R.id.cirRegisterButton)
        // A successful registration finishes the form.
        waitUntil("reply") { form.isFinishing }
        assertEquals("Pendaftaran member GOLD berhasil, mohon tunggu verifikasi pembayaran", toast())
        synchronized(server.lock) {
            val m = server.state.pendingMembership(1)!!
            assertEquals(listOf("GOLD", 25_000_000L), listOf(m.tipe_member, m.jumlah_dana))
            // The receipt file name recorded in the pending membership must exist in the server's
            // files.
            assertTrue(server.state.files.containsKey(m.transfer!!["bukti_transfer"]))
        }
    }

    @Test
    fun rewardClaimNeedsPointsAndStock() {
        login()
        // Fetches user 1's profile straight from the server and stores its data field, so the
        // reward list reads the server's point balance.
        val profile = (server.call("mobil/users_profile", mapOf("user_id" to "1")) as Map<*, *>)["data"]
        Helpers.storeUserInfo(RealmConstant.profile, State.gson.toJson(profile))
        val rewards = launch<RewardListActivity>()
        // Row 1 costs more points than the user has, and row 2 has no stock left.
        rewards.row(1).findViewById<View>(R.id.tukar).performClick()
        assertEquals("Maaf point anda belum cukup untuk tukar item ini", toast())
        rewards.row(2).findViewById<View>(R.id.tukar).performClick()
        assertEquals("Maaf persediaan telah habis, silahkan pilih reward lainnya", toast())
        // A claim that does not reach the server says so.
        server.down = true
        rewards.row(0).findViewById<View>(R.id.tukar).performClick()
        waitForToast("Maaf terjadi kesalahan")
        server.down = false
        rewards.row(0).findViewById<View>(R.id.tukar).performClick()
        // After the claim the server holds 150 points for user 1 and stock 4 for the first reward.
        assertEquals("Penukaran Voucher Belanja Rp 100.000 berhasil, sisa point anda 150", waitForDialog())
        synchronized(server.lock) {
            assertEquals(150, server.state.user(1)!!.points)
            assertEquals(4, server.state.rewards[0].stock)
        }
    }
}
