/*
 * Shows the motor auction list. onCreate builds the MineRel client and requests banners, rules
 * content and the list, and onResume requests the list again, so the list is fetched twice when
 * the screen first appears. Tapping an item turns that Auction into JSON, puts it in an intent for
 * AuctionListActivity and shows the rules dialog, which starts the intent only if the user
 * continues. The dialog shows rulesContent, so the rules are blank if it opens before the content
 * response.
 */
package co.id.minerel.ui.list

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.widget.TextView

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton

import co.id.minerel.R
import co.id.minerel.helpers.NonScrollListView
import co.id.minerel.main.GlideApp
import co.id.minerel.main.MineRel
import co.id.minerel.services.apimodels.Auction
import co.id.minerel.services.apimodels.AuctionListResponse
import co.id.minerel.services.apimodels.Banner
import co.id.minerel.services.apimodels.BannerResponse
import co.id.minerel.services.apimodels.ContentResponse
import co.id.minerel.ui.main.fragments.dashboard.adapters.AuctionListMotorAdapter
import co.id.minerel.ui.motorauction.AuctionListActivity

import com.google.gson.Gson
import com.synnapps.carouselview.CarouselView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MotorAutionActivity : Activity() {
    private val gson = Gson()
    private var rulesContent: String? = ""

    /**
     * Set in onCreate. onResume runs after onCreate, so its auctionList call finds the field
     * already assigned.
     */
    lateinit var serviceapi: MineRel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_motor_auction)
        val certificate = resources.openRawResource(R.raw.minerel)
        serviceapi = MineRel(certificate)
        val carouselView = findViewById<CarouselView>(R.id.carouselView)
        getBanner(carouselView)
        getContent()

        auctionList()
    }

    fun getBanner(carouselView:CarouselView) {
        val body= mapOf<String, String>(
                "status" to "2"
        )
        // Opens a separate certificate stream and client rather than reusing serviceapi.
        val certificate = resources.openRawResource(R.raw.minerel)

        var banners: List<Banner>?=null
        MineRel(certificate).services.banner(body)
                .enqueue(object : Callback<BannerResponse> {

                    // Failures are ignored with no retry, so the carousel has no pages.
                    override fun onFailure(call: Call<BannerResponse>, t: Throwable) {
                    }

                    override fun onResponse(call: Call<BannerResponse>, response: Response<BannerResponse>) {
                        if (response.code() == 200) {
                            val urlBase = getString(R.string.base_url_image)
                            banners = response.body()?.data
                            banners?.let {
                                // The listener reads banners when each page is drawn, so banners must
                                // stay set while the carousel shows it.
                                carouselView.setImageListener { position, imageView ->
                                    GlideApp.with(imageView.context).load(urlBase + banners!!.get(position).img).into(imageView)
                                }
                                // pageCount matches the list size, which keeps every listener
                                // position inside banners.
                                carouselView.pageCount = banners!!.size
                            }
                        }
                    }
                })
    }

    fun auctionList(){

        val body= mapOf<String, String>(
                "status" to "2"
        )
        // The list comes from servicesmotor with status "2", while the rules content still comes
        // from services.
        serviceapi.servicesmotor.getAuctionList(body)
                .enqueue(object : Callback<AuctionListResponse> {

                    override fun onFailure(call: Call<AuctionListResponse>, t: Throwable) {
                        // A failure sends the request again five seconds later, with no count,
                        // until a response arrives or the screen closes.
                        findViewById<View>(R.id.listView).postDelayed({ if (!isFinishing) auctionList() }, 5000)
                    }

                    override fun onResponse(call: Call<AuctionListResponse>, response: Response<AuctionListResponse>) {
                        // Non-200 responses leave the screen unchanged and are not retried.
                        if (response.code() == 200) {
                            response.body()?.data?.let {
                                if(it.size==0){
                                    findViewById<TextView>(R.id.no_lelang).visibility=View.VISIBLE
                                }else{
                                    findViewById<TextView>(R.id.no_lelang).visibility=View.GONE
                                }
                                // Each response replaces the adapter, so after the requests from
                                // onCreate and onResume the answer handled last is the one shown.
                                val adapter = AuctionListMotorAdapter(this@MotorAutionActivity, it)
                                findViewById<NonScrollListView>(R.id.listView).adapter = adapter
                                adapter.notifyDataSetChanged()
                                // The click listener is set again on each response and reads items
                                // from the adapter just built.
                                findViewById<NonScrollListView>(R.id.listView).setOnItemClickListener { parent, view, position, id ->
                                    val auctionData = adapter.getItem(position) as Auction
                                    val intent = Intent(this@MotorAutionActivity, AuctionListActivity::class.java)
                                    // The chosen auction is passed as a JSON string under the
                                    // "auction" key.
                                    intent.putExtra("auction", gson.toJson(auctionData))
                                    showDialog(intent)
                                }
                            }?:run {
                                // Shows the empty-list text but leaves any earlier adapter in
                                // place.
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
                        // Retries every five seconds until a response arrives or the activity is
                        // finishing.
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

    private fun showDialog(intent: Intent) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so only the cancel or continue button closes it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_rules)

        val des = dialog.findViewById<View>(R.id.content) as WebView
        val cancel = dialog.findViewById<View>(R.id.batal) as CircularProgressButton
        val lanjutkan = dialog.findViewById<View>(R.id.lanjutkan) as CircularProgressButton

        // rulesContent starts as "", so before content arrives the WebView loads an empty page.
        rulesContent?.let {
            des.loadData(it, "text/html", "UTF-8")
        }

        // if button is clicked, close the custom dialog
        cancel.setOnClickListener {
            dialog.dismiss()
        }

        lanjutkan.setOnClickListener {
            dialog.dismiss()
            // This activity is not finished, so coming back from AuctionListActivity runs onResume
            // and reloads the list.
            startActivity(intent)
        }

        dialog.show()
    }

    override fun onResume() {
        super.onResume()
        // Reloads the list each time the screen returns to the foreground.
        auctionList()
    }

}
