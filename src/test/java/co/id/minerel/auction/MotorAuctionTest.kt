/*
 * Drives the motor auction flow against the test server: the auction list and its rules, the grid
 * of lot cards with sold, unsold and own-bid marks, and the live lot screen that follows bids from
 * Firestore listener threads and counts down to the lot's end. lotList and openLiveLot open
 * screens with the same extras the app passes between them, the live lot taken from the server's
 * live lot rows. endIn rewrites lot 22's end under server.lock and publishes it, so the countdown
 * can be driven without waiting real time. stopListeners ends the listener threads after each test
 * so none carry into the next.
 */
package co.id.minerel.auction

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.id.minerel.AppTest
import co.id.minerel.R
import co.id.minerel.stubserver.Bid
import co.id.minerel.stubserver.Npl
import co.id.minerel.stubserver.State
import co.id.minerel.ui.auction.AuctionMotorActivity
import co.id.minerel.ui.list.MotorAutionActivity
import co.id.minerel.ui.motorauction.AuctionListActivity
import co.id.minerel.ui.motorauction.adapters.ProductCardMotorRecyclerViewAdapter
import co.id.minerel.ui.motorauction.adapters.ProductCardMotorViewHolder

import com.google.gson.JsonParser
import com.synnapps.carouselview.CarouselView

import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MotorAuctionTest : AppTest() {

    @After
    fun stopListeners() = endFirestoreListeners()

    /**
     * Auction 2 as JSON, the form the screens take in their "auction" extra.
     */
    private fun auctionJson() = State.gson.toJson(server.state.auction(2))

    private fun lotList() =
        launch<AuctionListActivity>(Intent(RuntimeEnvironment.getApplication(), AuctionListActivity::class.java).putExtra("auction", auctionJson()))

    /** The live lot 22 as the lot list opens it: the auction and the lot row as JSON. */
    private fun openLiveLot(): ActivityController<AuctionMotorActivity> {
        // Asks the server for auction 2's live lot rows; rows[1] is the second lot, id 22, passed
        // as the "product" extra.
        val rows = (server.call("motor/lot_auction_detail_live", mapOf("lelang_id" to "2")) as Map<*, *>)["data"] as List<*>
        // setup() takes the screen through create, start and resume; the controller is returned so
        // a test can destroy it.
        return Robolectric.buildActivity(AuctionMotorActivity::class.java, Intent(RuntimeEnvironment.getApplication(), AuctionMotorActivity::class.java)
            .putExtra("auction", auctionJson()).putExtra("product", State.gson.toJson(rows[1]))).setup()
    }

    /**
     * Finds a laid-out card by its "[LOT: n]" title prefix; first throws NoSuchElementException
     * when no such card is shown.
     */
    private fun RecyclerView.card(no: Int): View = (0 until childCount).map { getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.product_title).text.startsWith("[LOT: $no]") }

    private fun View.visibilityOf(id: Int) = findViewById<View>(id).visibility

    /** Moves lot 22's end [ms] from now and publishes it, as the server does when a late bid extends it. */
    private fun endIn(ms: Long) = synchronized(server.lock) {
        val lot = server.state.lot(22)!!
        // Seconds format dd-MM-yyyy HH:mm:ss; for example, 10:00:00 now with ms = 30_000 writes
        // 10:00:30.
        lot.extended_time = SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(Date(System.currentTimeMillis() + ms))
        // publish pushes the changed lot out, so an open live screen sees the new end without
        // reopening.
        server.publish(lot)
    }

    @Test
    fun motorAuctionRulesLeadToItsLotsAndALotToItsLiveAuction() {
        login()
        val list = launch<MotorAutionActivity>()
        val rows = list.findViewById<ListView>(R.id.listView)
        waitUntil("auction row") { rows.childCount == 1 }
        assertEquals("Lelang Motor Jakarta", rows.getChildAt(0).findViewById<TextView>(R.id.location).text.toString())
        // The auction row opens the rules dialog; accepting it leads to AuctionListActivity.
        acceptRules { rows.performItemClick(rows.getChildAt(0), 0, 0) }
        val toLots = next(list)!!
        assertEquals(AuctionListActivity::class.java.name, toLots.component!!.className)

        val lots = launch<AuctionListActivity>(toLots)
        val grid = lots.findViewById<RecyclerView>(R.id.recycler_view)
        // Auction 2 has three lots, one card each.
        waitUntil("lot cards") { grid.childCount == 3 }
        // Clicking the image on lot 2's card, the lot still running, opens the live screen with
        // both extras.
        grid.card(2).findViewById<View>(R.id.product_image).performClick()
        val toLive = next(lots)!!
        assertEquals(AuctionMotorActivity::class.java.name, toLive.component!!.className)
        assertEquals(2, JsonParser.parseString(toLive.getStringExtra("auction")).asJsonObject["id"].asInt)
        assertEquals(22, JsonParser.parseString(toLive.getStringExtra("product")).asJsonObject["id"].asInt)

        // Opened with the network down, the list and the rules load once it is back.
        val again = whileDown { launch<MotorAutionActivity>() }
        val againRows = again.findViewById<ListView>(R.id.listView)
        // The row can only appear once whileDown has returned, so the list loads again after the
        // network is back.
        waitUntil("row after the network is back") { againRows.childCount == 1 }
        acceptRules { againRows.performItemClick(againRows.getChildAt(0), 0, 0) }
    }

    @Test
    fun lotCardsMarkSoldUnsoldAndOwnNplLots() {
        login()
        // Rudi's 1000th NPL bids on lot 2; Budi's 100th is not among its bidders.
        synchronized(server.lock) {
            // B2-100 belongs to user 1 but has no bid on lot 2; the lot 2 bid comes from user 2's
            // NPL.
            server.state.npls += Npl(60, 1, "B2-100", 2, 1_000_000, 2)
            server.state.npls += Npl(61, 2, "B2-1000", 2, 1_000_000)
            server.state.bids += Bid(62, 22, "B2-1000", 100_000, 12_100_000, created_by = 2)
        }
        val lots = lotList()
        val grid = lots.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("lot cards") { grid.childCount == 3 }
        // Budi's B2-001 bid on lot 1 (sold); lot 2 runs; lot 3 went unsold.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), (1..3).map { grid.card(it).visibilityOf(R.id.bidded) })
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), (1..3).map { grid.card(it).visibilityOf(R.id.sold) })
        val badges = listOf(1, 3).map { grid.card(it).findViewById<ImageView>(R.id.sold) }
        // The badge images arrive after the visibility is set, so their drawables are waited for
        // separately.
        waitUntil("sold and unsold badges") { badges.all { it.drawable != null } }

        // A card's holder reused for another lot shows that lot's marks.
        val adapter = grid.adapter as ProductCardMotorRecyclerViewAdapter
        val holder = grid.getChildViewHolder(grid.card(1)) as ProductCardMotorViewHolder
        // Binding lot 2 into lot 1's holder must hide both marks, and binding lot 1 back must show
        // them again; a holder that kept its old visibility would fail here.
        adapter.onBindViewHolder(holder, 1)
        assertEquals(listOf(View.GONE, View.GONE), listOf(holder.itemView.visibilityOf(R.id.bidded), holder.itemView.visibilityOf(R.id.sold)))
        adapter.onBindViewHolder(holder, 0)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(holder.itemView.visibilityOf(R.id.bidded), holder.itemView.visibilityOf(R.id.sold)))
        // Sold and unsold cards answer a click with a dialog and start no activity.
        grid.card(1).findViewById<View>(R.id.product_image).performClick()
        assertEquals("Maaf item ini sudah laku", dialogMessage())
        grid.card(3).findViewById<View>(R.id.product_image).performClick()
        assertEquals("Maaf lelang untuk item ini sudah selesai", dialogMessage())
        assertNull(next(lots))
    }

    @Test
    fun liveMotorLotShowsDetailNplCountdownAndTakesABid() {
        login()
        val live = openLiveLot()
        val a = live.get()
        val photos = a.findViewById<CarouselView>(R.id.carouselView)
        waitUntil("lot, NPL, photos and top bid") {
            a.text(R.id.titlenya) == "Yamaha NMAX 155 ABS (LOT : 2)" && a.text(R.id.nonpl) == "B2-002" && a.text(R.id.hargaterbentuk) == "12,000,000" && photos.pageCount == 2
        }
        // The countdown text is in minutes here, from the end seeded for lot 22.
        assertEquals("lelang berakhir kurang dari 29 menit lagi", a.text(R.id.counting))

        a.findViewById<View>(R.id.bidmode).performClick()
        val bid = a.findViewById<View>(R.id.bid)
        bid.performClick()
        // The toast only confirms the request; the info line changes once the own bid comes back
        // through the Firestore listener.
        waitUntil("bid toast") { ShadowToast.showedToast("BID Berhasil!") }
        waitUntil("own bid from Firestore") { a.text(R.id.info) == "Penawaran anda menempati posisi tertinggi!" }
        assertEquals("12,100,000", a.text(R.id.hargaterbentuk))

        // The leading NPL bids again: refused on the screen, nothing sent.
        bid.performClick()
        waitForDialogText("Anda sudah melakukan BID, dan posisi BID anda teratas!")
        // The refused second click added nothing: lot 22 still holds exactly these two bids, one
        // of them from B2-002's first click.
        assertEquals(listOf("B2-002", "B2-003"), synchronized(server.lock) { server.state.bidsOf(22).map { it.npl } })

        // Leaving the screen ends its Firestore listener and its countdowns.
        live.destroy()
        // The listener threads end only after destroy removes the listener.
        waitUntil("listener ended") { Thread.getAllStackTraces().keys.none { it.name.startsWith("firestore-listener") } }
        val counting = a.text(R.id.counting)
        // Two minutes of main-looper time with no change in the counting text shows the countdowns
        // stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        assertEquals(counting, a.text(R.id.counting))
    }

    @Test
    fun motorBidRefusals() {
        login()
        // Sets lot 22's status to 1 and B2-002's status to 2, keeping the NPL so its status can be
        // set back below; the screen then finds no NPL.
        val ticket = synchronized(server.lock) { server.state.lot(22)!!.status = 1; server.state.npls.first { it.no_npl == "B2-002" }.also { it.status = 2 } }
        val a = openLiveLot().get()
        val bid = a.findViewById<View>(R.id.bid)
        waitUntil("no NPL") { a.text(R.id.bid) == "Refresh NPL" && a.text(R.id.nonpl) == "-" }
        bid.performClick()
        waitForDialogText("Maaf Belum ada NPL tersedia")

        // With the status back to 1, the Refresh NPL click fetches B2-002 again and the button
        // turns to BID.
        synchronized(server.lock) { ticket.status = 1 }
        bid.performClick()
        waitUntil("refreshed NPL") { a.text(R.id.nonpl) == "B2-002" && a.text(R.id.bid) == "BID" }
        bid.performClick()
        // With the lot at status 1, the bid is refused as an auction not yet started.
        waitForDialogText("Maaf lelang belum dimulai, \nsilahkan tunggu dan pastikan and sudah membeli NPL")

        // Locking the lot ends it on the screen, and none of the clicks left a B2-002 bid.
        server.lockLot(22)
        waitForDialogText("Lelang telah selesai, terimakasih telah mengikuti lelang kami")
        assertTrue(synchronized(server.lock) { server.state.bidsOf(22).none { it.npl == "B2-002" } })
    }

    @Test
    fun extendedTimeCountdowns() {
        login()
        // Each endIn below moves the end, and the text follows: 90 minutes gives "Bidding . . .",
        // 30 minutes gives the under-29-minutes message, and 30 seconds gives a seconds count
        // between 20 and 30.
        endIn(90 * 60_000L)
        val a = openLiveLot().get()
        waitUntil("an hour or more") { a.text(R.id.counting) == "Bidding . . ." }
        endIn(30 * 60_000L)
        waitUntil("minutes") { a.text(R.id.counting) == "lelang berakhir kurang dari 29 menit lagi" }
        endIn(30_000L)
        waitUntil("the last seconds") { a.text(R.id.counting).matches(Regex("Lelang akan berakhir dalam (2\\d|30) detik")) }
        // A late bid moves the end a minute ahead: the countdown starts again from there.
        endIn(60_000L)
        waitUntil("the extended seconds") { a.text(R.id.counting).matches(Regex("Lelang akan berakhir dalam (5\\d|60) detik")) }
        endIn(90_000L)
        // With 90 seconds left, the count is still in seconds, shown by the 80 to 90 pattern.
        waitUntil("the last minutes in seconds") { a.text(R.id.counting).matches(Regex("Lelang akan berakhir dalam (8\\d|90) detik")) }
        // 91 seconds of looper time passes the end, so the text reads "segera tutup"; ten more
        // seconds and the screen finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91))
        assertEquals("Lelang akan segera tutup", a.text(R.id.counting))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertTrue(a.isFinishing)
    }
}
