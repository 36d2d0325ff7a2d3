/*
 * Shows one motorcycle lot of an auction and lets the signed-in user bid on it. onCreate parses
 * the auction and lot from JSON intent extras and the stored user, then auctionDetail loads the
 * lot. Its success path chains itemDetail (which then calls itemImages), npl and a Firestore
 * listener. Each snapshot from that listener carries the latest bids, a lock flag and the end
 * time, and initList renders them and re-runs initTimer. initTimer picks the minute countdown
 * (timer3) or the seconds countdown (timer1, then timer2, which closes the screen). The bid
 * button's checks read npl, current and auctionDetail, which the network callbacks and the
 * listener keep up to date.
 */
package co.id.minerel.ui.auction

import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import android.content.Intent

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.RealmConstant
import co.id.minerel.main.GlideApp
import co.id.minerel.main.MineRel
import co.id.minerel.services.apimodels.Auction
import co.id.minerel.services.apimodels.AuctionDetail
import co.id.minerel.services.apimodels.AuctionDetailResponse
import co.id.minerel.services.apimodels.Bid
import co.id.minerel.services.apimodels.BidResponse
import co.id.minerel.services.apimodels.ItemDetail
import co.id.minerel.services.apimodels.ItemDetailResponse
import co.id.minerel.services.apimodels.ItemImage
import co.id.minerel.services.apimodels.ItemImagesResponse
import co.id.minerel.services.apimodels.LoginResp
import co.id.minerel.services.apimodels.Lot
import co.id.minerel.services.apimodels.Npl
import co.id.minerel.services.apimodels.NplResponse
import co.id.minerel.ui.auction.adapters.BidListMotorAdapter
import co.id.minerel.ui.npl.BeliNplActivity

import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.common.reflect.TypeToken
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.saladevs.rxsse.RxSSE
import com.synnapps.carouselview.CarouselView
import com.synnapps.carouselview.ImageListener

import io.reactivex.disposables.Disposable

import java.io.IOException
import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AuctionMotorActivity : AppCompatActivity() {

    var user: LoginResp? = null
    lateinit var lot : Lot
    lateinit var auction : Auction
    /**
     * Null means no NPL was found for this user and lot. bid() then either shows a refusal or asks
     * npl() again, depending on the button text.
     */
    var npl: Npl? = null
    var auctionDetail: AuctionDetail? = null
    var itemDetail : ItemDetail? = null
    var itemImages = ArrayList<ItemImage>()
    private val gson = Gson()
    var serviceapi: MineRel? = null
    /**
     * Set to 1 only when bid() calls npl() from the "Refresh NPL" state, so the no-NPL dialog
     * appears for that lookup alone. npl() resets it to 0 after showing the dialog.
     */
    var frombid = 0
    var rxsse: RxSSE? = null
    var checkWinnr: View? = null
    var timer1: CountDownTimer? = null
    var timer2: CountDownTimer? = null
    var timer3: CountDownTimer? = null
    var timerStart = false
    /**
     * Handle of the Firestore snapshot listener, kept so onDestroy can remove it.
     */
    var registration: ListenerRegistration? = null

    /**
     * NPL number of the top bid in the latest unlocked snapshot, or "" when that snapshot has no
     * bids. bid() compares the user's NPL with it to refuse a bid on top of one's own leading bid.
     */
    var current = ""


    var disposable: Disposable? = null
    var adapter: BidListMotorAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auction_motor)

        serviceapi = MineRel(resources.openRawResource(R.raw.minerel))
        // Both extras are parsed with no null check. auction and lot are lateinit and must be set
        // here, because auctionDetail reads their ids.
        auction = gson.fromJson(intent.getStringExtra("auction"), Auction::class.java)
        lot = gson.fromJson(intent.getStringExtra("product"), Lot::class.java)

        // If user is null, the later requests send the text "null" as user_id, because Kotlin's
        // toString on a null reference gives "null".
        user = gson.fromJson(Helpers.getUserInfo(RealmConstant.datauser), LoginResp::class.java)

        if (auction != null){
            auctionDetail()
        }


        // The bid button starts hidden, and only the bidmode switch below shows it.
        findViewById<TextView>(R.id.bid).visibility = View.GONE

        findViewById<TextView>(R.id.bid).setOnClickListener {
            bid()
        }
        findViewById<TextView>(R.id.beli).setOnClickListener {
            startActivity(Intent(this, BeliNplActivity::class.java))
        }
        findViewById<SwitchMaterial>(R.id.bidmode).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                findViewById<TextView>(R.id.bid).visibility = View.VISIBLE
            }else{
                findViewById<TextView>(R.id.bid).visibility = View.GONE
            }
        }
    }

    /**
     * Final countdown over lamanya milliseconds, showing whole seconds left once a second. For
     * lamanya 45000 it counts down from 45, and when it finishes the 10-second closing phase
     * follows.
     */
    fun startTimer(lamanya:Long){
        // Setting this flag stops startTimer3 ticks and later initTimer calls from restarting the
        // final countdown. A new end time from Firestore resets it (initList).
        timerStart = true
        // Cancelling the previous instance keeps a single final countdown writing to the counting
        // view.
        timer1?.cancel()
        timer1 = object : CountDownTimer(lamanya, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.counting).setText("Lelang akan berakhir dalam " + (millisUntilFinished / 1000) + " detik")
            }
            override fun onFinish() {
                startTimer2()
            }
        }.start()
    }
    /**
     * Fixed 10-second closing phase that shows a closing message and then finishes the activity,
     * so the screen closes about 10 s after the end time whatever the server reports.
     */
    fun startTimer2(){
        timerStart = true
        timer2?.cancel()
        timer2 = object : CountDownTimer(10000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.counting).setText("Lelang akan segera tutup")
            }
            override fun onFinish() {
                finish()
            }
        }.start()
    }

    /**
     * Minute-level countdown used while more than a minute remains. It hands over to startTimer
     * once the remaining whole minutes drop to 1 or 0, and onFinish is empty because of that
     * handover.
     */
    fun startTimer3(lamanya:Long){
        timer3?.cancel()
        timer3 = object : CountDownTimer(lamanya, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division rounds down. 3,000,000 ms gives 50 and shows the minutes
                // message, 90,000 ms gives 1 and starts the final countdown, and 7,200,000 ms
                // gives 120 and shows "Bidding . . .".
                val minutes: Long = millisUntilFinished / 60000
                if (minutes in 0..59) {
                    if (minutes > 1) {
                        findViewById<TextView>(R.id.counting).setText("lelang berakhir kurang dari $minutes menit lagi")
                    } else {
                        if (!timerStart) {
                            // Passing the remaining time keeps the final countdown aimed at the
                            // same end time.
                            startTimer(millisUntilFinished)
                        }
                    }
                } else {
                    findViewById<TextView>(R.id.counting).setText("Bidding . . .")
                }
            }
            override fun onFinish() {
            }
        }.start()
    }

    /**
     * Parses extended_time as dd-MM-yyyy HH:mm:ss in the device's default time zone and measures
     * the time left from now. Nothing starts once the end time has passed. Under 60 s it starts
     * the final countdown unless that is already running, otherwise it restarts timer3. For
     * example, an end of 10:05:00 checked at 10:04:20 gives diff 40000 and minutes 0, so
     * startTimer(40000) runs.
     */
    fun initTimer() {
        try {
            if (auctionDetail?.extended_time != null) {
                val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                val extendedTime: String? = auctionDetail?.extended_time

                try {
                    // A malformed time string lands in the ParseException handler, and no timer is
                    // started.
                    val endDate = sdf.parse(extendedTime)
                    Log.e("olddd", endDate.toString())
                    val currentDate = Date()
                    val diff = endDate.time - currentDate.time
                    val seconds = diff / 1000
                    val minutes = seconds / 60
                    // A past end time starts nothing, and the timers already running keep going.
                    if (currentDate.before(endDate)) {
                        if (minutes < 1) {
                            if (!timerStart) {
                                startTimer(diff)
                            }
                        } else {
                            // Each call restarts timer3 from the current difference. startTimer3
                            // cancels the old instance first, so repeated snapshots never stack
                            // minute timers.
                            startTimer3(diff)
                        }
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Watches only the newest document, the one with the highest id, under
     * bidlist/lelangdetail<id>/lelangdetail<id>. Every change to it calls initList. auctionDetail
     * must already be set, because its id forms the path.
     */
    private fun readDataFromFirestore() {
        val firestoreDB = FirebaseFirestore.getInstance()
        val settings = FirebaseFirestoreSettings.Builder().build()
        firestoreDB.firestoreSettings = settings

        val pathReference = firestoreDB.collection("bidlist")
        val sub = pathReference.document("lelangdetail${auctionDetail?.id}").collection("lelangdetail${auctionDetail?.id}")
        val whereq = sub.orderBy("id",Query.Direction.DESCENDING).limit(1)
        // On a listener error the snapshot is skipped and only a warning is logged.
        registration = whereq.addSnapshotListener { snapshot, e ->
            if (e != null) {
                Log.w("firebase", "Listen failed.", e)
                return@addSnapshotListener
            }

            if (snapshot != null) {
                initList(snapshot.documents)
            } else {
                Log.e("firebase", "Current data: null")
            }
        }
    }

    /**
     * Requests the lot's detail by auction id and lot id. Only a 200 response with non-null data
     * sets auctionDetail and starts the follow-up calls. Other status codes and network failures
     * leave the screen without details.
     */
    fun auctionDetail(){
        val params = mapOf(
                "lelang_id" to  auction.id.toString(),
                "id" to  lot.id.toString()
        )
        MineRel(resources.openRawResource(R.raw.minerel)).servicesmotor.getAuctionDetail(params).enqueue(object : Callback<AuctionDetailResponse> {
                override fun onResponse(call: Call<AuctionDetailResponse>, response: Response<AuctionDetailResponse>) {
                    if (response.code() == 200) {
                        val dataku = response.body()
                        dataku?.let {
                            val data = it.data
                            data?.let {
                                // The Gson round trip turns whatever type data holds into an
                                // AuctionDetail.
                                auctionDetail = gson.fromJson(gson.toJson(data), AuctionDetail::class.java)
                                if (auctionDetail?.extended_time != null) {
                                    initTimer()
                                }
                                itemDetail()
                                npl()
                                // The listener starts last, and its first snapshot replaces
                                // extended_time with Firestore's value and runs initTimer again.
                                readDataFromFirestore()
                            }
                        } ?: Helpers.dialogNotif(this@AuctionMotorActivity,"Maaf lelang telah selesai!")
                    }
                }
                override fun onFailure(call: Call<AuctionDetailResponse>, t: Throwable) {
                    Log.e("ad", "ad" + t.message)
                }
            })
    }

    /**
     * Loads the item behind auctionDetail.item_id. Views and images are refreshed only when the
     * parsed detail differs from the one already held.
     */
    fun itemDetail(){
        val params = mapOf(
                "item_id" to  auctionDetail?.item_id.toString()
        )
        MineRel(resources.openRawResource(R.raw.minerel)).servicesmotor.getItemDetail(params).enqueue(object : Callback<ItemDetailResponse> {
                override fun onResponse(call: Call<ItemDetailResponse>, response: Response<ItemDetailResponse>) {
                    if (response.code() == 200) {
                        val dataku = response.body()
                        dataku?.let {
                            val data = it.data
                            data?.let {
                                val detail: ItemDetail = gson.fromJson(gson.toJson(data), ItemDetail::class.java)
                                if (detail != itemDetail) {
                                    itemDetail = detail
                                    initDetail()

                                    itemImages()
                                }
                            }
                        }
                    }
                }
                override fun onFailure(call: Call<ItemDetailResponse>, t: Throwable) {
                }
            })
    }

    /**
     * Fills the detail views from itemDetail, auctionDetail and auction. The title joins the
     * description with the lot number.
     */
    fun initDetail(){
        findViewById<TextView>(R.id.place).setText(auction.tempat_lelang)
        findViewById<TextView>(R.id.titlenya).setText(itemDetail?.description + " (LOT : " + auctionDetail?.no_lot + ")")

        findViewById<TextView>(R.id.tahun).setText(itemDetail?.tahunProduksi)
        findViewById<TextView>(R.id.warna).setText(itemDetail?.warna)
        findViewById<TextView>(R.id.nopol).setText(itemDetail?.nopol)
        findViewById<TextView>(R.id.lokasi).setText(itemDetail?.lokasiUnit)
        findViewById<TextView>(R.id.odometer).setText(itemDetail?.odometer)
        findViewById<TextView>(R.id.gradeint).setText(itemDetail?.gradeInterior)
        findViewById<TextView>(R.id.gradeeks).setText(itemDetail?.gradeEksterior)
        findViewById<TextView>(R.id.grademesin).setText(itemDetail?.gradeMesin)
        // A value the formatter rejects with IllegalArgumentException is caught, so the views
        // filled before it keep their text.
        try {
            findViewById<TextView>(R.id.hargadasar).setText( itemDetail?.masaStnk)
            findViewById<TextView>(R.id.hargaopenbid).setText( "Rp. " + Helpers.formatter.format( auctionDetail?.harga_open_bid))
        }catch (e : IllegalArgumentException){
            e.printStackTrace()
        }


    }
    /**
     * Replaces the image list's contents in place, keeping the same list object that the
     * carousel's image listener reads by position.
     */
    fun itemImages(){
        val params = mapOf(
                "item_id" to  auctionDetail?.item_id.toString()
        )
        MineRel(resources.openRawResource(R.raw.minerel)).servicesmotor.getItemImages(params).enqueue(object : Callback<ItemImagesResponse> {
                override fun onResponse(call: Call<ItemImagesResponse>, response: Response<ItemImagesResponse>) {
                    if (response.code() == 200) {
                        val dataku = response.body()
                        dataku?.let {
                            val data = it.data
                            data?.let {
                                if(data != itemImages){
                                    itemImages.clear()
                                    itemImages.addAll(data)
                                    initSlider()
                                }
                            }
                        }
                    }

                }
                override fun onFailure(call: Call<ItemImagesResponse>, t: Throwable) {
                }
            })
    }

    /**
     * Each page loads base_url_image + "motor/" + the image name at that position. Setting the
     * page count after the listener sizes the carousel, so three images give positions 0 to 2.
     */
    fun initSlider(){
        try {
            val baseUrl = getString(R.string.base_url_image) + "motor/"
            val imageListener =
                    ImageListener { position, imageView ->
                        GlideApp.with(imageView.context).load(baseUrl +
                                itemImages.get(position).image)
                                .fitCenter()
                                .into(imageView)
                    }
            findViewById<CarouselView>(R.id.carouselView).setImageListener(imageListener)
            findViewById<CarouselView>(R.id.carouselView).setPageCount(itemImages.size)
        }catch (e : Exception){
            e.printStackTrace()
        }
    }

    /**
     * Both auctionDetail and its harga_open_bid must be non-null here, because the !! operators
     * throw otherwise.
     */
    fun npl(){
        // The NPL type depends on the opening bid. 15,000,000 or more gives type 1, and 12,500,000
        // gives type 0.
        val jns: Int = if(auctionDetail!!.harga_open_bid!! >= 15000000){
            1
        }else{
            0
        }
        val params = mapOf(
                "user_id" to  user?.id.toString(),
                "lelang_id" to  auction.id.toString(),
                "lelang_detail_id" to  auctionDetail?.id.toString(),
                "type" to jns.toString()
        )
        MineRel(resources.openRawResource(R.raw.minerel)).servicesmotor.getNpl(params).enqueue(object : Callback<NplResponse> {
                override fun onResponse(call: Call<NplResponse>, response: Response<NplResponse>) {
                    if (response.code() == 200) {
                        val dataku = response.body()
                        val data = dataku?.data
                        if(dataku != null && data != null) {
                            // With an NPL the user subscribes to the "lelang" messaging topic, and
                            // without one the user is unsubscribed.
                            FirebaseMessaging.getInstance().subscribeToTopic("lelang")
                            npl = gson.fromJson(gson.toJson(data), Npl::class.java)
                            // The button text holds state: bid() checks for "Refresh NPL" to
                            // decide whether to query the NPL again.
                            findViewById<TextView>(R.id.bid).setText("BID")

                            findViewById<TextView>(R.id.nonpl).text = npl?.no_npl
                        }else{
                            FirebaseMessaging.getInstance().unsubscribeFromTopic("lelang")
                            findViewById<TextView>(R.id.nonpl).setText("-")
                            findViewById<TextView>(R.id.bid).setText("Refresh NPL")

                            npl = null

                            // open dialog no npl
                            if(frombid == 1){
                                val builder = AlertDialog.Builder(this@AuctionMotorActivity)
                                builder.setTitle("Check NPL")
                                builder.setMessage("Maaf Belum ada NPL tersedia")
                                builder.setPositiveButton("OK", null)
                                val dialog = builder.create()
                                dialog.show()

                                frombid = 0
                            }
                        }
                    }
                }
                // On a network failure npl and the button keep their previous state.
                override fun onFailure(call: Call<NplResponse>, t: Throwable) {
                    Log.e("ad", "ad" + t.message)
                }
            })
    }

    /**
     * Renders one snapshot, which must hold "data" (the bid list), "extended_time" and "locked".
     * An empty snapshot list skips all of this and refreshes only the signal indicator.
     */
    fun initList(bidListResponse: List<DocumentSnapshot>) {
        if(bidListResponse.isNotEmpty()) {
            var dataku = bidListResponse.get(0)
            //** lalu load bid nya

            val type: Type = object : TypeToken<ArrayList<Bid?>?>() {}.type
            // Reads the "data" field as the bid list through a Gson round trip.
            val list: ArrayList<Bid> = gson.fromJson(gson.toJson(dataku.get("data")), type)
            // The extended_time from Firestore overwrites the value from the detail response
            // before the timers are re-evaluated. A new end time ends the running countdowns.
            if (dataku.get("extended_time")?.toString() != auctionDetail?.extended_time) {
                timer1?.cancel()
                timer2?.cancel()
                timerStart = false
            }
            auctionDetail?.extended_time = dataku.get("extended_time")?.toString()
            initTimer()

            // A missing field gives the string "null", which is not "0", so it is handled like a
            // locked auction.
            val locked = dataku.get("locked").toString()
            if (locked == "0") {
                //**  init bidlistnya
                adapter = BidListMotorAdapter(this@AuctionMotorActivity, list)
                findViewById<ListView>(R.id.listView).adapter = adapter
                adapter!!.notifyDataSetChanged()

                // The first entry counts as the top bid, so the list must arrive ordered with the
                // highest offer first.
                val topList = if (list.isEmpty()) null else list

                if (topList != null) {
                    findViewById<TextView>(R.id.hargaterbentuk).setText(Helpers.formatter.format(topList.get(0).hargaTerbentuk))
                    // check NPLku
                    if (npl?.no_npl == topList.get(0).npl) {
                        findViewById<TextView>(R.id.info).setText("Penawaran anda menempati posisi tertinggi!")
                    } else {
                        findViewById<TextView>(R.id.info).setText("")
                    }

                    current = topList.get(0).npl
                }

                if (topList == null) {
                    findViewById<TextView>(R.id.hargaterbentuk).setText("-")
                    findViewById<TextView>(R.id.info).setText("-")

                    current = ""
                }
            }else{
                // This dialog opens again on every snapshot that arrives while the auction is
                // locked.
                Helpers.dialogNotif(this,"Lelang telah selesai, terimakasih telah mengikuti lelang kami")
            }


        }

        // The signal indicator is refreshed on every snapshot, including empty ones. The ping
        // waits for its answer, so it runs off the main thread.
        Thread {
            val safe = initSignal()
            runOnUiThread {
                if(safe){
                    findViewById<ImageView>(R.id.ic_signal).setImageDrawable(getDrawable(R.drawable.ic_signal_wifi))
                    findViewById<ImageView>(R.id.ic_signal).setColorFilter(resources.getColor(R.color.green))
                    findViewById<TextView>(R.id.signal_desc).setText("Aman mengikuti lelang")
                    findViewById<TextView>(R.id.signal_desc).setTextColor(resources.getColor(R.color.green))
                } else {
                    findViewById<ImageView>(R.id.ic_signal).setImageDrawable(getDrawable(R.drawable.ic_signal_wifi))
                    findViewById<ImageView>(R.id.ic_signal).setColorFilter(resources.getColor(R.color.register_bk_color))
                    findViewById<TextView>(R.id.signal_desc).setText("Kurang aman mengikuti lelang")
                    findViewById<TextView>(R.id.signal_desc).setTextColor(resources.getColor(R.color.register_bk_color))
                }
            }
        }.start()

    }


    /**
     * Checks run in order: having an NPL, then auction status 2, then not already holding the top
     * bid, and only then the bid request. A successful bid only shows a toast, and the bid list
     * and price update through the Firestore listener.
     */
    fun bid(){
        if (npl == null){
            if (findViewById<TextView>(R.id.bid).text.toString() == "Refresh NPL") {
                frombid = 1
                npl()
            }else {
                // open dialog no npl
                val builder = AlertDialog.Builder(this@AuctionMotorActivity)
                builder.setTitle("BID Gagal")
                builder.setMessage("Maaf Anda tidak memiliki NPL, \npastikan and sudah membeli NPL")
                builder.setPositiveButton("OK", null)
                val dialog = builder.create()
                dialog.show()
            }
        }else{

            // Status 2 is the only status that allows bidding, and any other value shows the
            // not-started dialog.
            if (auctionDetail?.status == 2) {

                // current comes from the latest snapshot, so a bid placed just before a snapshot
                // lands can still pass this check.
                if (npl?.no_npl == current) {
                    val builder = AlertDialog.Builder(this@AuctionMotorActivity)
                    builder.setTitle("BID Gagal")
                    builder.setMessage("Anda sudah melakukan BID, dan posisi BID anda teratas!")
                    builder.setPositiveButton("OK", null)
                    val dialog = builder.create()
                    dialog.show()
                }else {
                    val params = mapOf(
                            "user_id" to user?.id.toString(),
                            "lelang_detail_id" to auctionDetail?.id.toString(),
                            "npl" to npl?.no_npl
                    )
                    MineRel(resources.openRawResource(R.raw.minerel)).servicesmotor.bid(params).enqueue(object : Callback<BidResponse> {
                        override fun onResponse(call: Call<BidResponse>, response: Response<BidResponse>) {
                            if (response.code() == 200) {
                                // Only rc "00" counts as success. Any other code shows the
                                // server's msg text.
                                if (response.body()?.rc == "00") {
                                    Toast.makeText(applicationContext, "BID Berhasil!", Toast.LENGTH_SHORT).show()
                                } else {
                                    Toast.makeText(applicationContext, response.body()?.msg, Toast.LENGTH_SHORT).show()
                                }
                            }
                        }

                        // A network failure is only logged, and the user sees no message.
                        override fun onFailure(call: Call<BidResponse>, t: Throwable) {
                            Log.e("error", t.message.toString())
                        }
                    })
                }
            }else{

                val builder = AlertDialog.Builder(this@AuctionMotorActivity)
                builder.setTitle("BID Gagal")
                builder.setMessage("Maaf lelang belum dimulai, \nsilahkan tunggu dan pastikan and sudah membeli NPL")
                builder.setPositiveButton("OK", null)
                val dialog = builder.create()
                dialog.show()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        serviceapi = null
        finish()
    }

    /**
     * Removing the listener and cancelling all three timers stops callbacks from touching views
     * after destruction, including timer2's finish().
     */
    override fun onDestroy() {
        registration?.remove()
        timer1?.cancel()
        timer2?.cancel()
        timer3?.cancel()
        super.onDestroy()
    }


    /**
     * Runs a single ping and returns true only when it exits with 0. waitFor blocks until the ping
     * finishes, and an IOException or interruption gives false. The finished process is destroyed,
     * which closes its streams.
     */
    fun initSignal() : Boolean {
        val runtime = Runtime.getRuntime()
        try {
            // "-c 1" sends a single echo request. exec splits the command on whitespace and runs
            // the ping binary directly, not through a shell.
            val ipProcess = runtime.exec("/system/bin/ping -c 1 203.0.113.50")
            val exitValue = ipProcess.waitFor()
            ipProcess.destroy()

            // Any non-zero exit status counts as unsafe, whether the host did not reply or ping
            // itself failed.
            if (exitValue == 0) {
                return true
            } else {
                return false
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        return false
    }
}
