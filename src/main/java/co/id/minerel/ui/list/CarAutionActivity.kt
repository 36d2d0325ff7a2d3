/*
 * Shows the car auction list screen. On creation it reads the stored user and profile JSON, then
 * starts four separate asynchronous requests: banners, the user's NPL list, the rules content and
 * the auction list. The callbacks share state only through fields. peserta is raised to true by
 * the NPL list or by a successful NPL registration, and it is read when the auction list arrives.
 * rulesContent is filled by the content request and read each time the rules dialog opens. The
 * responses can finish in any order, so the adapter gets whatever peserta holds when the auction
 * list response is handled.
 */
package co.id.minerel.ui.list

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.widget.TextView
import android.widget.Toast

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton

import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.NonScrollListView
import co.id.minerel.helpers.RealmConstant
import co.id.minerel.main.GlideApp
import co.id.minerel.main.MineRel
import co.id.minerel.services.apimodels.AuctionListResponse
import co.id.minerel.services.apimodels.Banner
import co.id.minerel.services.apimodels.BannerResponse
import co.id.minerel.services.apimodels.ContentResponse
import co.id.minerel.services.apimodels.DataDiri
import co.id.minerel.services.apimodels.LoginResp
import co.id.minerel.services.apimodels.NplListResponse
import co.id.minerel.services.apimodels.RegMember
import co.id.minerel.ui.main.fragments.dashboard.adapters.AuctionListAdapter
import co.id.minerel.ui.npl.BeliNplActivity

import com.google.gson.Gson
import com.synnapps.carouselview.CarouselView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CarAutionActivity : Activity() {
    private val gson = Gson()
    /**
     * HTML for the rules dialog. It starts empty and is replaced by the content response's
     * description, which may be null.
     */
    private var rulesContent: String? = ""

    /**
     * Only ever set to true here, by a non-empty NPL list or a registration answered with rc "00".
     * Nothing in this class sets it back to false.
     */
    var peserta=false
    var profile: DataDiri?=null
    /**
     * Assigned in onCreate before any request starts. getNplList, auctionList and getContent read
     * it, so calling them before onCreate would throw because the field is lateinit.
     */
    lateinit var serviceapi: MineRel
    var user: LoginResp? =null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_auction)
        val certificate = resources.openRawResource(R.raw.minerel)
        serviceapi = MineRel(certificate)
        // The stored user JSON is parsed with the shared Gson instance. user is nullable, and the
        // NPL requests take their user id from it.
        user = gson.fromJson(Helpers.getUserInfo(RealmConstant.datauser), LoginResp::class.java)
        profile = gson.fromJson(Helpers.getUserInfo(RealmConstant.profile), DataDiri::class.java)
        val carouselView = findViewById<CarouselView>(R.id.carouselView)
        getBanner(carouselView)
        // These calls only enqueue requests and return at once, so their order here does not
        // decide the order in which responses arrive.
        getNplList()
        getContent()

        auctionList()

    }

    fun getBanner(carouselView:CarouselView) {
        val body= mapOf<String, String>(
                "status" to "2"
        )
        // Opens its own certificate stream and MineRel client instead of reusing serviceapi.
        val certificate = resources.openRawResource(R.raw.minerel)

        var banners: List<Banner>?=null
        MineRel(certificate).services.banner(body)
                .enqueue(object : Callback<BannerResponse> {

                    // A failed banner request is dropped without retry, so the carousel is left
                    // with no pages.
                    override fun onFailure(call: Call<BannerResponse>, t: Throwable) {
                    }

                    override fun onResponse(call: Call<BannerResponse>, response: Response<BannerResponse>) {
                        if (response.code() == 200) {
                            val urlBase = getString(R.string.base_url_image)
                            banners = response.body()?.data
                            banners?.let {
                                // The listener reads banners when each page is drawn, so banners must
                                // stay set for as long as the carousel shows it.
                                carouselView.setImageListener { position, imageView ->
                                    GlideApp.with(imageView.context).load(urlBase + banners!!.get(position).img).into(imageView)
                                }
                                // pageCount equals the list size, so each position the listener
                                // receives, from 0 to size minus 1, indexes banners within range.
                                // An empty list gives zero pages.
                                carouselView.pageCount = banners!!.size
                            }
                        }
                    }
                })
    }

    fun getNplList(){
        val body= mapOf<String, String>(
                "user_id" to user?.id.toString()
        )
        val api=serviceapi.services.getListNpl(body)
        api.enqueue(object : Callback<NplListResponse> {

            override fun onResponse(call: Call<NplListResponse>, response: Response<NplListResponse>) {
                if (response.code() == 200) {
                    var npl = response.body()?.data
                    npl?.let {
                        // Any non-empty list marks the user as a participant. An empty list, a
                        // null body or a non-200 code leaves peserta as it was.
                        if(npl.size>0){
                            peserta=true
                        }
                    }
                }
            }

            override fun onFailure(call: Call<NplListResponse>, t: Throwable) {
            }
        })
    }

    fun showDialogConfirm(lelangId:Int?){
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_auction_npl)

        // This button leads to BeliNplActivity. lelangId is not read in this dialog.
        val buyButton = dialog.findViewById<View>(R.id.beli) as CircularProgressButton

        buyButton.setOnClickListener {
            dialog.dismiss()
            startActivity(Intent(this, BeliNplActivity::class.java))
            // finish() closes this screen, so going back from BeliNplActivity does not return
            // here.
            finish()
        }

        dialog.show()
    }

    fun nplMember(lelangId:Int?) {
        val body = mapOf<String, String>(
                "user_id" to user?.id.toString(),
                "lelang_id" to lelangId.toString()
        )
        MineRel(resources.openRawResource(R.raw.minerel)).services.memberNpl(body)
                .enqueue(object : Callback<RegMember> {
                    override fun onFailure(call: Call<RegMember>, t: Throwable) {
                        Log.e("ad", "ad" + t.message)
                    }

                    override fun onResponse(call: Call<RegMember>, response: Response<RegMember>) {
                        if (response.code() == 200) {
                            // The server message is shown for every 200 response, whatever rc it
                            // carries.
                            Toast.makeText(applicationContext, response.body()?.msg, Toast.LENGTH_SHORT).show()
                            if(response.body()?.rc=="00"){
                                // Only the field changes. An adapter already built keeps the value
                                // it was given until auctionList runs again.
                                peserta=true
                            }
                        }

                    }
                })
    }

    fun auctionList(){

        val body= mapOf<String, String>(
                "status" to "1"
        )
        serviceapi.services.getAuctionList(body)
                .enqueue(object : Callback<AuctionListResponse> {

                    override fun onFailure(call: Call<AuctionListResponse>, t: Throwable) {
                        // A failure sends the request again five seconds later, with no count,
                        // until a response arrives or the screen closes.
                        findViewById<View>(R.id.listView).postDelayed({ if (!isFinishing) auctionList() }, 5000)
                    }

                    override fun onResponse(call: Call<AuctionListResponse>, response: Response<AuctionListResponse>) {
                        // Non-200 responses change nothing on screen and are not retried, unlike
                        // network failures.
                        if (response.code() == 200) {
                            response.body()?.data?.let {
                                if(it.size==0){
                                    findViewById<TextView>(R.id.no_lelang).visibility=View.VISIBLE
                                }else{
                                    findViewById<TextView>(R.id.no_lelang).visibility=View.GONE
                                }
                                // A new adapter is built on each response and takes peserta's
                                // current value.
                                val adapter = AuctionListAdapter(this@CarAutionActivity, it,peserta)
                                findViewById<NonScrollListView>(R.id.listView).adapter = adapter
                                adapter.notifyDataSetChanged()
                            }?:run {
                                findViewById<TextView>(R.id.no_lelang).visibility=View.VISIBLE
                            }
                        }
                    }
                })
    }

    fun getContent() {
        val body= mapOf<String, String>(
                "id" to "1"
        )
        serviceapi.services.content(body)
                .enqueue(object : Callback<ContentResponse> {

                    override fun onFailure(call: Call<ContentResponse>, t: Throwable) {
                        // Retries the rules request every five seconds on failure, using the list
                        // view only as a handler to post the retry on.
                        findViewById<View>(R.id.listView).postDelayed({ if (!isFinishing) getContent() }, 5000)
                    }

                    override fun onResponse(call: Call<ContentResponse>, response: Response<ContentResponse>) {
                        if (response.code() == 200) {
                            response.body()?.data?.let {
                                rulesContent= it.description
                            }
                        }
                    }
                })
    }

    fun showDialog(intent: Intent) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog is not cancelable, so the back key and outside taps do not close it; only the
        // two buttons do.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_rules)

        val des = dialog.findViewById<View>(R.id.content) as WebView
        val cancel = dialog.findViewById<View>(R.id.batal) as CircularProgressButton
        val lanjutkan = dialog.findViewById<View>(R.id.lanjutkan) as CircularProgressButton

        // rulesContent starts as "", so before the content request answers the WebView loads an
        // empty page.
        // A null description skips loading.
        rulesContent?.let {
            des.loadData(it, "text/html", "UTF-8")
        }

        // if button is clicked, close the custom dialog
        cancel.setOnClickListener {
            dialog.dismiss()
        }

        lanjutkan.setOnClickListener {
            dialog.dismiss()
            // Unlike the NPL dialog, this keeps the current screen open behind the started
            // activity.
            startActivity(intent)
        }

        dialog.show()
    }
}
