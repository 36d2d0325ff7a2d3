/*
 * Shows one auction lot to a signed-in user and lets them bid on it. onCreate reads the auction,
 * user and profile as JSON, opens a server-sent event stream for bid updates and asks for the lot
 * detail. Each detail answer triggers itemDetail, which in turn loads images and fills the views,
 * and npl. While the lot is not at status 2, the detail request repeats every five seconds. Stream
 * events go to initList, which updates the counter, the ranking, the lock flag and current, and
 * asks for the detail again when an event names another lot. bid depends on those callbacks having
 * filled npl, lock, current and auctionDetail, and onDestroy stops both the polling and the
 * stream.
 */
package co.id.minerel.ui.auction

import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Toast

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
import co.id.minerel.services.apimodels.BidListResponse
import co.id.minerel.services.apimodels.BidResponse
import co.id.minerel.services.apimodels.DataDiri
import co.id.minerel.services.apimodels.ItemDetail
import co.id.minerel.services.apimodels.ItemDetailResponse
import co.id.minerel.services.apimodels.ItemImage
import co.id.minerel.services.apimodels.ItemImagesResponse
import co.id.minerel.services.apimodels.LoginResp
import co.id.minerel.services.apimodels.Npl
import co.id.minerel.services.apimodels.NplResponse
import co.id.minerel.services.apimodels.RegMember
import co.id.minerel.ui.auction.adapters.BidListAdapter
import co.id.minerel.ui.npl.BeliNplActivity

import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.saladevs.rxsse.RxSSE

import io.reactivex.Flowable
import io.reactivex.disposables.Disposable

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_auction.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * All screen state lives in mutable fields that the Retrofit callbacks and the stream handler
 * write on the main thread, so readers such as bid see whatever the latest answer left.
 */
class AuctionActivity : AppCompatActivity() {
    lateinit var auction: Auction
    var serviceapi: MineRel? = null
    private val gson: Gson = Gson()
    var auctionDetail: AuctionDetail? = null
    var itemDetail: ItemDetail? = null
    var itemImages: ArrayList<ItemImage> = arrayListOf()
    var user: LoginResp? = null
    var profile: DataDiri? = null
    var npl: Npl? = null
    var adapter: BidListAdapter? = null
    /**
     * NPL number of the highest bid in the latest stream event for this lot, or "" when that
     * event's list is empty; bid compares the user's own NPL against it.
     */
    var current = ""
    /**
     * Set to 1 when a stream event reports locked as 1. A new detail answer, a non-negative timer,
     * or an event for another lot puts it back to 0. bid refuses to send while it is 1.
     */
    var lock = 0
    /**
     * Set to 1 only when the bid button asks for an NPL refresh, so that npl shows a "no NPL"
     * dialog if none comes back; npl resets it to 0 after showing the dialog.
     */
    var frombid = 0
    var checkWinnr: View? = null
    // The next detail request while the lot has not started; one request at a time.
    private val retry = Handler(Looper.getMainLooper())
    /**
     * True from the moment a detail request is sent until either of its callbacks runs.
     */
    private var detailLoading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auction)
        // The client is built from a bundled raw resource. The request methods below each build a
        // fresh client the same way instead of reading this field.
        serviceapi = MineRel(this.resources.openRawResource(R.raw.minerel))

        // The caller must put the auction as JSON under the "auction" extra. Without it, Gson
        // returns null, and assigning that to the non-null field fails.
        auction = gson.fromJson(intent.getStringExtra("auction"), Auction::class.java)
        user = gson.fromJson(Helpers.getUserInfo(RealmConstant.datauser), LoginResp::class.java)
        profile = gson.fromJson(Helpers.getUserInfo(RealmConstant.profile), DataDiri::class.java)

        auction.let {
            // The auction's port selects which event stream this screen follows.
            bidList(it.port.toString())
            auctionDetail()
            // The badge shows only when cimb_auction equals 1; null or any other value hides it.
            if (it.cimb_auction != null) {
                if (it.cimb_auction == 1) {
                    cimb.visibility = View.VISIBLE
                } else {
                    cimb.visibility = View.GONE
                }

            } else {
                cimb.visibility = View.GONE
            }
        }
        profile?.let {
            val noMembership = (it.membership == null)
            val membershipStatus = it.membership?.status
            // The NPL request button is hidden when there is no membership or its status is
            // "INACTIVE"; npl applies the same test again when no NPL is found.
            if (membershipStatus == "INACTIVE" || noMembership) {
                request.visibility = View.GONE
            }
        }

        // The bid button starts hidden and appears only while the bidmode switch is checked.
        bid.visibility = View.GONE
        bid.setOnClickListener { bid() }
        request.setOnClickListener { nplMember() }
        beli.setOnClickListener { startActivity(Intent(this, BeliNplActivity::class.java)) }
        bidmode.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                bid.visibility = View.VISIBLE
            } else {
                bid.visibility = View.GONE
            }
        }

    }

    fun auctionDetail() {
        // A request already on its way brings the detail that a stream event asks for.
        if (detailLoading) return
        detailLoading = true
        // Drops any pending delayed call, so at most one retry is queued at a time.
        retry.removeCallbacksAndMessages(null)
        val serviceapi = MineRel(this.resources.openRawResource(R.raw.minerel))
        // For example, an auction id of 12 sends lelang_id "12".
        val params = mapOf("lelang_id" to auction.id.toString())
        val detailCall: Call<AuctionDetailResponse> =
                serviceapi.services.getAuctionDetail(params)
        detailCall.enqueue(object : Callback<AuctionDetailResponse> {
            override fun onFailure(call: Call<AuctionDetailResponse>, t: Throwable) {
                detailLoading = false
                Log.e("ad", "ad" + t.message)
            }

            override fun onResponse(
                    call: Call<AuctionDetailResponse>,
                    response: Response<AuctionDetailResponse>
            ) {
                detailLoading = false
                // Only code 200 is handled. Other codes leave the state as it is and queue no
                // retry, so polling stops until a stream event calls this method again.
                if (response.code() == 200) {
                    response.body()?.data?.let {
                        // A fresh detail for the lot clears any lock left by the previous lot.
                        lock = 0
                        // Serializing data back to JSON and parsing it turns the body's data into
                        // an AuctionDetail, whatever type it was decoded as.
                        auctionDetail = gson.fromJson(gson.toJson(it), AuctionDetail::class.java)
                        // Status 2 is the running state that bid requires. no_lot 1 means the
                        // first lot, so the toast says the auction started; any other lot number
                        // reports a lot change.
                        if (auctionDetail?.status == 2) {
                            try {
                                val alarmSound: Uri =
                                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                                var r = RingtoneManager.getRingtone(applicationContext, alarmSound);
                                r.play();
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            if (auctionDetail?.no_lot == 1) {
                                Toast.makeText(
                                        applicationContext,
                                        "Lelang dimulai!",
                                        Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                Toast.makeText(
                                        applicationContext,
                                        "Lot telah berganti!",
                                        Toast.LENGTH_SHORT
                                ).show()
                            }
                            itemDetail()
                        } else {
                            // At any other status, the request repeats after 5000 ms while the
                            // item is still loaded, so the screen shows the lot before bidding
                            // opens.
                            retry.postDelayed({ auctionDetail() }, 5000)
                            itemDetail()
                        }
                        // The NPL is requested again after every detail answer because its request
                        // carries the current lelang_detail_id.
                        npl()
                    } ?: run {
                        Helpers.dialogNotif(
                                this@AuctionActivity,
                                "Maaf lelang telah selesai!"
                        )
                    }

                }
            }
        })

        // The ping waits for its answer, so it runs off the main thread.
        Thread {
            val safe = initSignal()
            runOnUiThread {
                // Green styling when the ping exited with 0; any failure or interruption gives the
                // warning colour.
                if (safe) {
                    ic_signal.setImageDrawable(this.getDrawable(R.drawable.ic_signal_wifi))
                    ic_signal.setColorFilter(this.resources.getColor(R.color.green))
                    signal_desc.setText("Aman mengikuti lelang")
                    signal_desc.setTextColor(this.resources.getColor(R.color.green))
                } else {
                    ic_signal.setImageDrawable(this.getDrawable(R.drawable.ic_signal_wifi))
                    ic_signal.setColorFilter(this.resources.getColor(R.color.register_bk_color))
                    signal_desc.setText("Kurang aman mengikuti lelang")
                    signal_desc.setTextColor(this.resources.getColor(R.color.register_bk_color))
                }
            }
        }.start()
    }

    fun itemDetail() {
        val serviceapi = MineRel(this.resources.openRawResource(R.raw.minerel))
        // A null detail or item id is sent as the text "null", because toString is called on the
        // nullable value.
        val params = mapOf("item_id" to auctionDetail?.item_id.toString())
        val itemCall: Call<ItemDetailResponse> = serviceapi.services.getItemDetail(params)
        itemCall.enqueue(object : Callback<ItemDetailResponse> {
            override fun onFailure(call: Call<ItemDetailResponse>, t: Throwable) {
            }

            override fun onResponse(
                    call: Call<ItemDetailResponse>,
                    response: Response<ItemDetailResponse>
            ) {
                if (response.code() == 200) {
                    response.body()?.data?.let {
                        val detail =
                                gson.fromJson(gson.toJson(it), ItemDetail::class.java)
                        // Views and images are rebuilt only when the parsed detail differs by
                        // equals from the stored one, so a repeat poll of the same lot does not
                        // reload them.
                        if (detail != itemDetail) {
                            itemDetail = detail
                            initDetail()
                            itemImages()
                        }

                    }

                }
            }
        })
    }

    /**
     * Sends one ping and blocks until the process ends. Returns true only for exit code 0; an
     * IOException or InterruptedException gives false.
     */
    fun initSignal(): Boolean {
        val runtime = Runtime.getRuntime()
        try {
            val ipProcess: Process = runtime.exec("/system/bin/ping -c 1 203.0.113.50")
            val exitValue: Int = ipProcess.waitFor()
            ipProcess.destroy()
            return (exitValue == 0)
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        return false
    }

    fun initDetail() {
        place.setText(auction.tempat_lelang)
        // For example, description "Avanza" and no_lot 3 give "Avanza (LOT : 3)"; a missing value
        // prints as "null".
        titlenya.setText("${itemDetail?.description} (LOT : ${auctionDetail?.no_lot})")
        tahun.setText(itemDetail?.tahunProduksi)
        warna.setText(itemDetail?.warna)
        nopol.setText(itemDetail?.nopol)
        lokasi.setText(itemDetail?.lokasiUnit)
        odometer.setText(itemDetail?.odometer)
        gradeint.setText(itemDetail?.gradeInterior)
        gradeeks.setText(itemDetail?.gradeEksterior)
        grademesin.setText(itemDetail?.gradeMesin)
        // The catch covers the formatter call, which can throw IllegalArgumentException for its
        // argument; in that case the open-bid text keeps its previous value.
        try {
            hargadasar.setText(itemDetail?.masaStnk)
            hargaopenbid.setText("Rp. ${Helpers.formatter.format(auctionDetail?.harga_open_bid)}")
        } catch (e: java.lang.IllegalArgumentException) {
            e.printStackTrace()
        }

    }

    fun itemImages() {
        val serviceapi = MineRel(this.resources.openRawResource(R.raw.minerel))
        val params = mapOf("item_id" to auctionDetail?.item_id.toString())
        val imagesCall: Call<ItemImagesResponse> = serviceapi.services.getItemImages(params)
        imagesCall.enqueue(object : Callback<ItemImagesResponse> {
            override fun onFailure(call: Call<ItemImagesResponse>, t: Throwable) {
            }

            override fun onResponse(
                    call: Call<ItemImagesResponse>,
                    response: Response<ItemImagesResponse>
            ) {
                if (response.code() == 200) {
                    response.body()?.data?.let {
                        // The list is replaced in place only when it differs by equals, because
                        // the slider listener reads this same list by position.
                        if (it != itemImages) {
                            itemImages.clear()
                            itemImages.addAll(it)
                            initSlider()
                        }

                    }

                }
            }
        })
    }

    fun initSlider() {
        try {
            // Each image URL is base_url_image followed by "mobil/" and the image's file name.
            val path = getString(R.string.base_url_image) + "mobil/"
            carouselView.setImageListener { position, imageView ->

                GlideApp.with(imageView.context)
                        .load(path + itemImages[position].image)
                        .fitCenter()
                        .into(
                                imageView
                        )
            }
            // Setting the page count makes the carousel call the listener for each position from 0
            // to size minus 1.
            carouselView.pageCount = itemImages.size
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Registers the user for this auction's NPL. On rc "00" it hides the request button and
     * fetches the NPL so the bid button and the number update.
     */
    fun nplMember() {
        val serviceapi = MineRel(this.resources.openRawResource(R.raw.minerel))
        val params = mapOf(
                "user_id" to user?.id.toString(),
                "lelang_id" to auction.id.toString()
        )
        val memberCall: Call<RegMember> = serviceapi.services.memberNpl(params)
        memberCall.enqueue(object : Callback<RegMember> {
            override fun onFailure(call: Call<RegMember>, t: Throwable) {
                Log.e("ad", "ad" + t.message)
            }

            override fun onResponse(call: Call<RegMember>, response: Response<RegMember>) {
                if (response.code() == 200) {
                    Toast.makeText(applicationContext, response.body()?.msg, Toast.LENGTH_SHORT)
                            .show()
                    if (response.body()?.rc == "00") {
                        request.visibility = View.GONE
                        npl()
                    }
                }
            }
        })
    }

    fun npl() {
        val serviceapi = MineRel(this.resources.openRawResource(R.raw.minerel))
        val params = mapOf(
                "user_id" to user?.id.toString(),
                "lelang_id" to auction.id.toString(),
                "lelang_detail_id" to auctionDetail?.id.toString(),
                "type" to if ((auctionDetail?.harga_open_bid ?: 0.0) >= 300000000) "1" else "0"
        )
        val nplCall: Call<NplResponse> = serviceapi.services.getNpl(params)
        nplCall.enqueue(object : Callback<NplResponse> {
            override fun onFailure(call: Call<NplResponse>, t: Throwable) {
                Log.e("ad", "ad" + t.message)
            }

            override fun onResponse(call: Call<NplResponse>, response: Response<NplResponse>) {
                if (response.code() == 200) {
                    response.body()?.data?.let {
                        // While the user holds an NPL the device subscribes to the "lelang" topic;
                        // the no-NPL branch unsubscribes.
                        FirebaseMessaging.getInstance().subscribeToTopic("lelang")
                        npl = gson.fromJson(gson.toJson(it), Npl::class.java)
                        bid.setText("BID")
                        nonpl.setText(npl?.no_npl)
                        request.visibility = View.GONE
                    } ?: run {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("lelang")
                        nonpl.setText("-")
                        // bid checks for this exact text to decide whether a press should ask for
                        // the NPL again.
                        bid.setText("Refresh NPL")
                        profile?.let {
                            val noMembership = (it.membership == null)
                            val membershipStatus = it.membership?.status
                            if (membershipStatus == "INACTIVE" || noMembership) {
                                request.visibility = View.GONE
                            } else {
                                request.visibility = View.VISIBLE
                            }
                        }
                        npl = null
                        // The dialog appears only when this lookup started from the bid button,
                        // not from a detail refresh.
                        if (frombid == 1) {
                            val dialog: AlertDialog? = this@AuctionActivity.let {
                                val builder = AlertDialog.Builder(it)
                                builder.apply {
                                    setTitle("Check NPL")
                                    setMessage("Maaf Belum ada NPL tersedia")
                                    setPositiveButton("OK", null)
                                }
                                builder.create()
                            }
                            dialog?.show()
                            frombid = 0
                        }
                    }

                }
            }
        })
    }

    /**
     * The stream client and its subscription; onDestroy disposes the subscription.
     */
    var rxsse: RxSSE? = null
    var disposable: Disposable? = null


    fun bidList(port: String) {
        rxsse = RxSSE()
        disposable = rxsse!!.connectTo("http://${MineRel.streamHost}:$port/stream")
                .retryWhen { errors ->
                    errors.flatMap {
                        Flowable.timer(5, TimeUnit.SECONDS)
                    }
                }
                .subscribe { event ->
                    runOnUiThread {
                        initList(Gson().fromJson(event.data, BidListResponse::class.java))
                    }
                }
    }


    fun initList(bidListResponse: BidListResponse) {
        // Events whose lelang id matches the current detail id update the lot; any other id means
        // the lot has moved on.
        if (bidListResponse.lelang == auctionDetail?.id) {
            bidListResponse.timer?.let {
                // A timer of 0 or more is a countdown; for example, count_number 2 and timer 15
                // show "Counter 2 : 15". Both -1 and -2 show "Bidding ..." and other negatives
                // leave the text unchanged.
                if (it >= 0) {
                    lock = 0
                    counting.setText("Counter ${bidListResponse.count_number} : $it")
                } else if (it == -1) {
                    counting.setText("Bidding ...")
                } else if (it == -2) {
                    counting.setText("Bidding ...")
                }
            }
            // This runs after the timer branch, so a locked event overrides the counter text and
            // sets lock again even when the timer just cleared it.
            bidListResponse.locked?.let {
                if (it == 1) {
                    lock = 1
                    counting.setText("Lelang telah ditutup")
                }
            }
            bidListResponse.data?.let {
                // A new adapter is built for every event, replacing the whole list.
                adapter = BidListAdapter(this, it)
                listView.adapter = adapter
                adapter!!.notifyDataSetChanged()
                // An empty list becomes null, so the run branch clears the price, the info text
                // and current.
                val topList = it.ifEmpty {
                    null
                }
                topList?.let {
                    hargaterbentuk.setText(Helpers.formatter.format(it[0].hargaTerbentuk))
                    // The first entry is taken as the highest bid, so its NPL is the one bid
                    // compares against.
                    if (npl?.no_npl == it[0].npl) {
                        info.setText("Penawaran anda menempati posisi tertinggi!")
                    } else {
                        info.setText("")
                    }
                    current = it[0].npl
                } ?: run {
                    hargaterbentuk.setText("-")
                    info.setText("-")
                    current = ""
                }

            }
        } else {
            // For an event about another lot, the lock and price are cleared and a new detail is
            // requested. detailLoading stops repeated events from sending parallel requests.
            lock = 0
            hargaterbentuk.setText("-")
            auctionDetail()
        }
        // The break flag is checked for every event, including those for other lots, and overrides
        // the info and counter text set above.
        bidListResponse.break_time?.let {
            if (it == 1) {
                info.setText("Maaf, lelang di hentikan sementara untuk istirahat!")
                counting.setText("Break")
            }
        }
    }

    /**
     * Checks run in order: an NPL must exist, the lot must be at status 2, the user must not
     * already be top bidder, and the lot must not be locked. Only then is a bid sent.
     */
    fun bid() {
        if (npl != null) {
            if (auctionDetail?.status == 2) {
                if (npl?.no_npl == current) {
                    val dialog: AlertDialog? = this@AuctionActivity.let {
                        val builder = AlertDialog.Builder(it)
                        builder.apply {
                            setTitle("BID Gagal")
                            setMessage("Anda sudah melakukan BID, dan posisi BID anda teratas!")
                            setPositiveButton("OK", null)
                        }
                        builder.create()
                    }
                    dialog?.show()
                } else {
                    if (lock != 1) {
                        val serviceapi =
                                MineRel(this.resources.openRawResource(R.raw.minerel))
                        // The bid goes to the current lot detail id with the user's NPL number;
                        // the server answers rc "00" on success.
                        val params = mapOf(
                                "user_id" to user?.id.toString(),
                                "lelang_detail_id" to auctionDetail?.id.toString(),
                                "npl" to npl?.no_npl
                        )
                        val bidCall: Call<BidResponse> = serviceapi.services.bid(params)
                        bidCall.enqueue(object : Callback<BidResponse> {
                            override fun onFailure(call: Call<BidResponse>, t: Throwable) {
                                Log.e("error", t.message.toString())
                            }

                            override fun onResponse(
                                    call: Call<BidResponse>,
                                    response: Response<BidResponse>
                            ) {
                                if (response.code() == 200) {
                                    if (response.body()?.rc == "00") {
                                        Toast.makeText(
                                                applicationContext,
                                                "BID Berhasil!",
                                                Toast.LENGTH_SHORT
                                        ).show()
                                    } else {
                                        // On any other rc, the server's msg is shown as it is.
                                        Toast.makeText(
                                                applicationContext,
                                                response.body()?.msg,
                                                Toast.LENGTH_SHORT
                                        ).show()
                                    }

                                }
                            }
                        })
                    } else {
                        val dialog: AlertDialog? = this@AuctionActivity.let {
                            val builder = AlertDialog.Builder(it)
                            builder.apply {
                                setTitle("BID Gagal")
                                setMessage("Maaf LOT ini sudah terkunci!")
                                setPositiveButton("OK", null)
                            }
                            builder.create()
                        }
                        dialog?.show()
                    }

                }
            } else {
                val dialog: AlertDialog? = this@AuctionActivity.let {
                    val builder = AlertDialog.Builder(it)
                    builder.apply {
                        setTitle("BID Gagal")
                        setMessage(
                                "Maaf lelang belum dimulai, \nsilahkan tunggu dan pastikan and sudah membeli NPL"
                        )
                        setPositiveButton("OK", null)
                    }
                    builder.create()
                }
                dialog?.show()
            }

        } else {
            // With no NPL, the button text decides what happens: "Refresh NPL" retries the lookup
            // with frombid set, and anything else shows the dialog.
            if (bid.text.toString() == "Refresh NPL") {
                frombid = 1
                npl()
            } else {
                val dialog: AlertDialog? = this@AuctionActivity.let {
                    val builder = AlertDialog.Builder(it)
                    builder.apply {
                        setTitle("BID Gagal")
                        setMessage(
                                "Maaf Anda tidak memiliki NPL, \npastikan and sudah membeli NPL"
                        )
                        setPositiveButton("OK", null)
                    }
                    builder.create()
                }
                dialog?.show()
            }

        }
    }


    override fun onBackPressed() {
        super.onBackPressed()
        // Clears the stored client before finishing.
        serviceapi = null

        finish()
    }

    override fun onDestroy() {
        // Removes the queued detail retry and disposes the stream, so no further polls or events
        // reach the destroyed screen.
        retry.removeCallbacksAndMessages(null)
        disposable?.dispose()
        super.onDestroy()
    }
}
