/*
 * Drives the car auction screens against the test server: the auction list with its start timers
 * and rules dialog, and the live lot screen that shows lot detail, gets an NPL, bids and follows
 * the live-bid stream. Each test logs in first and changes server.state under server.lock when it
 * needs a different starting point. It then polls screen text, toasts or dialogs with waitUntil
 * until the results show. openLiveAuction keeps its controller in live, so closeStream can dispose
 * the stream after each test and a test can destroy the screen itself.
 */
package co.id.minerel.auction

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView

import co.id.minerel.AppTest
import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.RealmConstant
import co.id.minerel.stubserver.Npl
import co.id.minerel.stubserver.State
import co.id.minerel.ui.auction.AuctionActivity
import co.id.minerel.ui.list.CarAutionActivity

import com.google.gson.JsonParser
import com.synnapps.carouselview.CarouselView

import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

import co.id.minerel.stubserver.Auction as ServerAuction

class CarAuctionTest : AppTest() {
    /**
     * Controller of the live auction screen opened last; it stays null in tests that open none, so
     * closeStream skips them.
     */
    private var live: ActivityController<AuctionActivity>? = null

    /** The live-bid stream keeps a connection and a retry timer until the screen is destroyed. */
    @After
    fun closeStream() {
        // Runs even when a test fails before destroying the screen itself.
        live?.get()?.disposable?.dispose()
    }

    /**
     * Opens auction 1 the way the list hands it over, as JSON under the "auction" extra, and
     * records the controller in live before returning the activity.
     */
    private fun openLiveAuction(): AuctionActivity = Robolectric.buildActivity(AuctionActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), AuctionActivity::class.java)
            .putExtra("auction", State.gson.toJson(server.state.auction(1)))
    ).setup().also { live = it }.get()

    @Test
    fun carAuctionListShowsStartTimersAndOpensTheLiveAuctionAfterTheRules() {
        login()
        // Start time ten minutes ahead in the list's minute format, for example 09:00 now gives
        // 09:10, so the second row counts down with under an hour left, which the "0:" prefix
        // checks.
        val soon = SimpleDateFormat("dd-MM-yyyy HH:mm").format(Date(System.currentTimeMillis() + 600_000))
        // Changed under server.lock so the edit does not interleave with the server reading its
        // state; the list then holds two auctions, two rows and two carousel pages.
        synchronized(server.lock) { server.state.auctions += ServerAuction(3, "mobil", note = "Lelang Mobil Bandung", jadwal_lelang = soon) }
        val list = launch<CarAutionActivity>()
        val rows = list.findViewById<ListView>(R.id.listView)
        waitUntil("auction rows") { rows.childCount == 2 && list.findViewById<CarouselView>(R.id.carouselView).pageCount == 2 }
        val (started, upcoming) = rows.getChildAt(0) to rows.getChildAt(1)
        assertEquals("Lelang Mobil Jakarta", started.text(R.id.location))
        assertEquals("Lelang telah dimulai", started.text(R.id.timer))
        assertTrue(upcoming.text(R.id.timer), upcoming.text(R.id.timer).startsWith("Lelang dimulai dalam 0:"))
        // An auction that has not started yet hides its join button.
        assertEquals(View.GONE, upcoming.findViewById<View>(R.id.cirRegisterButton).visibility)

        // A row drawn off the screen stops its timer; the row on the screen counts on.
        val offScreen = rows.adapter.getView(1, null, rows)
        // Read before three seconds of main-looper time pass, so the on-screen row can be seen to
        // change.
        val shown = upcoming.text(R.id.timer)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // getView with no view to recycle builds a row that is not attached to the list; its timer
        // keeps its first text while the attached row counts on.
        assertEquals("Lelang belum dimulai", offScreen.text(R.id.timer))
        assertTrue(upcoming.text(R.id.timer) != shown)

        // acceptRules clicks again until the rules text has loaded and is accepted; only then does
        // the started row's join go on to AuctionActivity.
        acceptRules { started.findViewById<View>(R.id.cirRegisterButton).performClick() }
        val intent = next(list)!!
        assertEquals(AuctionActivity::class.java.name, intent.component!!.className)
        // The auction travels as JSON; its id and port must match auction 1 in server.state after
        // the round trip.
        val auction = JsonParser.parseString(intent.getStringExtra("auction")).asJsonObject
        assertEquals(1, auction["id"].asInt)
        assertEquals(server.state.auction(1)!!.port, auction["port"].asInt)

        // Opened with the network down, the list and the rules load once it is back.
        val again = whileDown { launch<CarAutionActivity>() }
        val againRows = again.findViewById<ListView>(R.id.listView)
        // The rows can only appear once whileDown has returned, so this shows the list loads again
        // after the network is back.
        waitUntil("rows after the network is back") { againRows.childCount == 2 }
        acceptRules { againRows.getChildAt(0).findViewById<View>(R.id.cirRegisterButton).performClick() }
    }

    @Test
    fun liveCarAuctionShowsTheLotGetsAMemberNplAndBids() {
        login()
        // Stores a profile with an ACTIVE membership before the screen opens, the state in which
        // this test expects the member NPL request to succeed.
        Helpers.storeUserInfo(RealmConstant.profile, """{"membership":{"status":"ACTIVE"}}""")
        val a = openLiveAuction()
        val photos = a.findViewById<CarouselView>(R.id.carouselView)
        // Before any NPL, the bid button reads "Refresh NPL"; the wait also needs all three photos
        // of the lot in the carousel.
        waitUntil("lot detail") { a.text(R.id.titlenya) == "Honda Jazz RS CVT (LOT : 2)" && a.text(R.id.bid) == "Refresh NPL" && photos.pageCount == 3 }
        assertEquals("B 2345 BCD", a.text(R.id.nopol))
        // No NPL yet, shown as a dash.
        assertEquals("-", a.text(R.id.nonpl))
        assertEquals("Kurang aman mengikuti lelang", a.text(R.id.signal_desc))

        a.findViewById<View>(R.id.request).performClick()
        // The success toast carries the new NPL number; after it, the bid button turns to BID and
        // the request button is hidden.
        waitForToast("NPL member berhasil didapatkan: A1-003")
        waitUntil("member NPL") { a.text(R.id.nonpl) == "A1-003" && a.text(R.id.bid) == "BID" }
        assertEquals(View.GONE, a.findViewById<View>(R.id.request).visibility)

        // Bid mode is switched on first; the bid button is then checked visible and clicked.
        a.findViewById<View>(R.id.bidmode).performClick()
        val bid = a.findViewById<View>(R.id.bid)
        assertEquals(View.VISIBLE, bid.visibility)
        bid.performClick()
        waitForToast("BID Berhasil!")
        // The toast alone does not prove the bid was seen: the info line changes only when the own
        // bid comes back on the live stream.
        waitUntil("own bid on the stream") { a.text(R.id.info) == "Penawaran anda menempati posisi tertinggi!" }
        assertEquals("150,000,000", a.text(R.id.hargaterbentuk))

        // The leading NPL bids again: refused on the screen, nothing sent.
        bid.performClick()
        waitForDialogText("Anda sudah melakukan BID, dan posisi BID anda teratas!")
        // Lot 12 holds only the first bid, so the second click was refused on the device without
        // reaching the server.
        assertEquals(listOf("A1-003"), synchronized(server.lock) { server.state.bidsOf(12).map { it.npl } })

        // Leaving the screen ends its live-bid stream.
        live!!.destroy()
        // Destroying through the controller must dispose the stream; closeStream later finds it
        // already disposed.
        assertTrue(a.disposable!!.isDisposed)
    }

    @Test
    fun aMemberNplBetweenLotsNeedsNoLotDetail() {
        login()
        Helpers.storeUserInfo(RealmConstant.profile, """{"membership":{"status":"ACTIVE"}}""")
        // With lot 12's status set to 1, the screen opens with the finished dialog instead of lot
        // detail; a member NPL must still be obtainable.
        synchronized(server.lock) { server.state.lot(12)!!.status = 1 }
        val a = openLiveAuction()
        waitForDialogText("Maaf lelang telah selesai!")
        a.findViewById<View>(R.id.request).performClick()
        waitForToast("NPL member berhasil didapatkan: A1-003")
        waitUntil("member NPL") { a.text(R.id.nonpl) == "A1-003" }
    }

    @Test
    fun carBidRefusals() {
        login()
        // Seeds NPL A1-050 for user 1, which the screen must pick up before the break, lock and
        // next-lot cases.
        synchronized(server.lock) { server.state.npls += Npl(50, 1, "A1-050", 1, 5_000_000) }
        val a = openLiveAuction()
        waitUntil("NPL") { a.text(R.id.nonpl) == "A1-050" }
        val bid = a.findViewById<View>(R.id.bid)

        // Each server change reaches the screen asynchronously, so the counting text is waited for
        // before every bid click.
        server.setBreak(1)
        waitUntil("break") { a.text(R.id.counting) == "Break" }
        assertEquals("Maaf, lelang di hentikan sementara untuk istirahat!", a.text(R.id.info))
        bid.performClick()
        waitForToast("Maaf, lelang sedang istirahat")
        // The break is lifted before the lock, so the next refusal comes from the lock and not
        // from the break.
        server.setBreak(1, false)

        server.lockLot(12)
        waitUntil("lock") { a.text(R.id.counting) == "Lelang telah ditutup" }
        bid.performClick()
        waitForDialogText("Maaf LOT ini sudah terkunci!")

        // The next lot opens at 320,000,000: a regular NPL does not count there.
        server.closeLot(12)
        // After closeLot, the screen moves to the next lot and drops A1-050, so the bid button
        // asks for a fresh NPL again.
        waitUntil("next lot") { a.text(R.id.titlenya).startsWith("Toyota Fortuner") && a.text(R.id.bid) == "Refresh NPL" }
        assertEquals("-", a.text(R.id.nonpl))
        bid.performClick()
        waitForDialogText("Maaf Belum ada NPL tersedia")
        // Every refusal in this test stayed on the device: no bid exists on lot 12 or 13.
        assertTrue(synchronized(server.lock) { server.state.bids.none { it.lelang_detail_id in 12..13 } })
    }

    @Test
    fun aLateJoinerSeesTheTopPriceAndBidsFromTheStream() {
        login()
        // A bid placed straight on the server before the screen opens; the late joiner must still
        // see its price and exactly one bid row.
        server.call("mobil/bid", mapOf("user_id" to "2", "lelang_detail_id" to "12", "npl" to "A1-002"))
        val a = openLiveAuction()
        waitUntil("top price and bids") { a.text(R.id.hargaterbentuk) == "150,000,000" && bidRows(a) == 1 }
        assertEquals("Bidding ...", a.text(R.id.counting))
    }

    @Test
    fun theAuctioneersCountClosesTheLotAndTheNextLotShows() {
        login()
        // Short quiet_ms and count_ms values let the count after a bid finish within the test's
        // waits.
        synchronized(server.lock) { server.state.quiet_ms = 300; server.state.count_ms = 2_000 }
        val a = openLiveAuction()
        waitUntil("lot detail") { a.text(R.id.titlenya).startsWith("Honda Jazz") }
        server.call("mobil/bid", mapOf("user_id" to "2", "lelang_detail_id" to "12", "npl" to "A1-002"))
        // A bid from user 2 starts the count, and "Counter 1" shows first.
        waitUntil("count 1") { a.text(R.id.counting).startsWith("Counter 1 : ") }

        waitUntil("next lot") { a.text(R.id.titlenya).startsWith("Toyota Fortuner") && a.text(R.id.counting) == "Bidding ..." }
        // The next lot starts with no formed price and an empty bid list.
        assertEquals("-", a.text(R.id.hargaterbentuk))
        assertEquals(0, bidRows(a))
        val sold = synchronized(server.lock) { server.state.lot(12)!! }
        // On the server, lot 12 ends with status 3 and A1-002 recorded as its winning NPL.
        assertEquals(3, sold.status)
        assertEquals("A1-002", sold.npl_menang)
    }

    /**
     * Null until the list has an adapter, otherwise the number of bid rows.
     */
    private fun bidRows(a: AuctionActivity) = a.findViewById<ListView>(R.id.listView).adapter?.count

    private fun View.text(id: Int) = findViewById<android.widget.TextView>(id).text.toString()
}
