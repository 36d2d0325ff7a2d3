/*
 * Walks the car and motor lot flows from the lot tab through the location list, lot grid, lot
 * detail and photo gallery, and checks lot paging, the won-lot history and the settlement request.
 * Each helper returns the Intent its screen started, and follow<T> opens that intent as the next
 * activity, so a flow reads as one chain of calls. followOffline and detailFailsThenLeaves wrap a
 * step with server.down or server.lock to exercise failed and late replies. Paging is checked on
 * both lot screens by their listLot contents after three pages.
 */
package co.id.minerel.lot

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.View.MeasureSpec
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.id.minerel.R
import co.id.minerel.services.apimodels.WinnerLot
import co.id.minerel.stubserver.Lot
import co.id.minerel.ui.lot.HistoryActivity
import co.id.minerel.ui.lot.LocationListActivity
import co.id.minerel.ui.lot.LotActivity
import co.id.minerel.ui.lot.LotDetailActivity
import co.id.minerel.ui.lot.LotListActivity
import co.id.minerel.ui.lot.LotPhotoActivity
import co.id.minerel.ui.lot.PelunasanActivity
import co.id.minerel.ui.main.MainActivity
import co.id.minerel.ui.motorauction.LotListMotorActivity
import co.id.minerel.ui.motorauction.HistoryActivity as MotorHistoryActivity
import co.id.minerel.ui.motorauction.LotActivity as MotorLotActivity
import co.id.minerel.ui.motorauction.LotDetailActivity as MotorLotDetailActivity
import co.id.minerel.ui.motorauction.LotPhotoActivity as MotorLotPhotoActivity

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.synnapps.carouselview.CarouselView

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class LotsTest : ScreenTest() {

    /** Lot tab, then the car or motor tile: the LocationListActivity intent. */
    private fun lotTile(tile: Int): Intent {
        login()
        val main = launch<MainActivity>()
        // Setting selectedItemId switches to the lot list tab the way a tap would; idle() lets the
        // fragment attach before the tile is clicked.
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_lotlist
        idle()
        main.findViewById<View>(tile).performClick()
        // The tile must start its activity right away, since next() is read without waiting.
        return next(main)!!
    }

    private fun Activity.open(pos: Int = 0): Intent {
        // Taps row pos of the screen's list and waits for the activity that tap starts.
        tapRow(pos)
        return waitForNext(this)
    }

    /**
     * Waits until the adapter holds at least rows items.
     */
    private fun Activity.grid(rows: Int): RecyclerView = findViewById<RecyclerView>(R.id.recycler_view).also { rv ->
        waitUntil("$rows lots") { rv.adapter!!.itemCount >= rows }
        // Measures and lays out the RecyclerView at 320 by 300 so view holders get bound; without
        // a layout, findViewHolderForAdapterPosition returns null.
        rv.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY))
        rv.layout(0, 0, 320, 300)
    }

    /** Checks the grid's first card and opens it. */
    private fun Activity.openFirstCard(lots: Int, title: String): Intent {
        val card = grid(lots).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(title, card.findViewById<TextView>(R.id.product_title).text.toString())
        // The card opens on a tap on its image, not on the card itself.
        card.findViewById<View>(R.id.product_image).performClick()
        return waitForNext(this)
    }

    /** Waits for the detail title, then taps the first photo. */
    private fun Activity.openPhotos(title: String): Intent {
        waitUntil("detail") { text(R.id.titlenya) == title }
        val carousel = findViewById<CarouselView>(R.id.carouselView)
        // The carousel only gets children once the detail's photos have loaded, so the first child
        // is tapped only after that.
        waitUntil("photos") { carousel.childCount > 0 }
        carousel.getChildAt(0).performClick()
        return waitForNext(this)
    }

    private fun Activity.photoCount(): Int = findViewById<CarouselView>(R.id.carouselView).childCount

    /** Opens [intent]'s list screen with the network down: its request is sent again only after a pause, then loads. */
    private inline fun <reified T : Activity> followOffline(intent: Intent): T = whileDown { follow<T>(intent) }

    /** A failed detail says so; leaving before the detail comes back is no crash, and its text still fills in. */
    private inline fun <reified T : Activity> detailFailsThenLeaves(intent: Intent, title: String) {
        server.down = true
        follow<T>(intent)
        waitForToast("Maaf terjadi kesalahan")
        server.down = false
        // The server holds the detail request until the user has left.
        val leaving = synchronized(server.lock) { follow<T>(intent).also { it.onBackPressed() } }
        waitUntil("detail after back") { leaving.text(R.id.titlenya) == title }
        // settle() lets the late reply's remaining work run inside this test, so a crash from it
        // fails here.
        settle()
    }

    @Test
    fun carLotsFromTheLotTabToThePhotos() {
        val places = lotTile(R.id.car)
        // The type extra tells the tiles apart: MOBIL here, MOTOR for the motor tile.
        assertEquals("MOBIL", places.getStringExtra("type"))
        val lotList = followOffline<LocationListActivity>(places).open()
        assertEquals("1", lotList.getStringExtra("location"))
        // Both the location list and the lot grid are loaded offline first; the motor flow below
        // takes only the grid offline.
        val grid = followOffline<LotListActivity>(lotList).open()
        // The grid must hold 3 lots before its first card is read.
        val detail = follow<LotActivity>(grid).openFirstCard(3, "[LOT: 1] Toyota Avanza 1.3 G MT")
        detailFailsThenLeaves<LotDetailActivity>(detail, "Toyota Avanza 1.3 G MT (LOT : 1)")
        val car = follow<LotDetailActivity>(detail)
        val photos = car.openPhotos("Toyota Avanza 1.3 G MT (LOT : 1)")
        assertEquals("118,000,000", car.text(R.id.hargadasar))
        // The photos intent carries item id 101 of the opened lot.
        assertEquals("101", photos.getStringExtra("itemid"))
        val gallery = follow<LotPhotoActivity>(photos)
        waitUntil("2 photos") { gallery.photoCount() == 2 }
        val photo = gallery.findViewById<CarouselView>(R.id.carouselView).getChildAt(0) as ImageView
        // A drawable on the first carousel image shows the photo bytes were fetched from the
        // server.
        waitUntil("photo from the server") { photo.drawable != null }
    }

    @Test
    fun motorLotsFromTheLotTabToThePhotos() {
        val places = lotTile(R.id.motor)
        assertEquals("MOTOR", places.getStringExtra("type"))
        val grid = followOffline<LotListMotorActivity>(follow<LocationListActivity>(places).open()).open()
        val detail = follow<MotorLotActivity>(grid).openFirstCard(3, "[LOT: 1] Honda Vario 125 CBS")
        detailFailsThenLeaves<MotorLotDetailActivity>(detail, "Honda Vario 125 CBS (LOT : 1)")
        val photos = follow<MotorLotDetailActivity>(detail).openPhotos("Honda Vario 125 CBS (LOT : 1)")
        val gallery = follow<MotorLotPhotoActivity>(photos)
        waitUntil("2 photos") { gallery.photoCount() == 2 }
    }

    @Test
    fun lotPagesFollowOnByEightsWithoutRepeats() {
        login()
        synchronized(server.lock) {
            // Adds 14 lots, with fourth argument 4 to 17, to each of auctions 1 and 2; with the
            // lots already there, both lists must end as lot numbers 1 to 17.
            for (a in 1..2) for (n in 4..17) server.state.lots += Lot(100 * a + n, a, 101, n, 1_000_000L * n)
        }
        // Each lot screen gets its auction as a JSON extra: auction 1 for cars, auction 2 for
        // motors.
        val auction = { id: Int -> Intent().putExtra("auction", """{"id":$id,"note":"Lelang"}""") }
        val car = launch<LotActivity>(auction(1))
        val motor = launch<MotorLotActivity>(auction(2))
        for (act in listOf(car, motor)) {
            // Page 2 fails once on the network and is told; then asked twice while it loads: two scrolls (car) or
            // two taps (motor); then page 3.
            val rv = act.grid(8)
            val toasts = ShadowToast.shownToastCount()
            server.down = true
            act.click(R.id.loadMore)
            waitUntil("page error") { ShadowToast.shownToastCount() > toasts }
            assertEquals("Maaf terjadi kesalahan", ShadowToast.getTextOfLatestToast())
            server.down = false
            // Page 2 is asked for twice more while it loads, by scrolling the car grid or tapping
            // loadMore on motors. Neither request may add it again: 8 + 8 gives 16, not 24.
            repeat(2) { if (act === car) rv.scrollBy(0, 50) else act.click(R.id.loadMore) }
            act.grid(16)
            act.click(R.id.loadMore)
            // Page 3 brings only the 17th lot.
            act.grid(17)
        }
        // Lot numbers 1 to 17 in order show that no page was repeated or skipped.
        assertEquals((1..17).toList(), car.listLot.map { it.no_lot })
        assertEquals((1..17).toList(), motor.listLot.map { it.no_lot })
    }

    @Test
    fun wonCarLotAsksForSettlement() {
        login()
        val history = launch<HistoryActivity>()
        history.list()
        history.click(R.id.mobil)
        val lv = history.findViewById<ListView>(R.id.listView2)
        // Waits until the car list is in, recognised by detail id 11 in the first row.
        waitUntil("car lots") { (lv.adapter.getItem(0) as WinnerLot).lelang_detail_id == 11 }
        val button = history.row(0).findViewById<View>(R.id.pelunasan)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        val request = next(history)!!
        // unit_type "0" is what the car history passes to the settlement screen.
        assertEquals("0", request.getStringExtra("unit_type"))
        val pelunasan = follow<PelunasanActivity>(request)
        assertEquals("Toyota Avanza 1.3 G MT", pelunasan.text(R.id.nama_unit))
        pelunasan.click(R.id.ajukan)
        assertEquals("Permintaan pelunasan berhasil dikirim, silahkan lakukan pembayaran", waitForDialog())
        synchronized(server.lock) {
            // After the request, lot 11 has pstatus 0 on the server and exactly one bill.
            assertEquals(0, server.state.lot(11)!!.pstatus)
            assertEquals(1, server.state.bills.count { it.lelang_detail_id == 11 })
        }
    }

    @Test
    fun motorHistoryShowsTheWonMotorLot() {
        login()
        // The controller is kept so the screen can be paused and resumed later.
        val screen = Robolectric.buildActivity(MotorHistoryActivity::class.java).setup()
        val history = screen.get()
        // The car/motor radios of the shared layout have no handler here: the motor history hides them.
        assertEquals(View.GONE, history.findViewById<View>(R.id.radioType).visibility)
        val row = history.row(0)
        assertEquals(1, history.list().adapter.count)
        assertEquals("Honda Vario 125 CBS", row.findViewById<TextView>(R.id.description).text.toString())
        assertEquals("Rp. 9,100,000", row.findViewById<TextView>(R.id.hargaterbentuk).text.toString())

        // Back on the screen with the network down: the reload says it failed.
        server.down = true
        // Pausing and resuming makes the history reload, and with the server down that reload
        // shows the error toast.
        screen.pause().resume()
        waitForToast("Maaf terjadi kesalahan")
    }
}
