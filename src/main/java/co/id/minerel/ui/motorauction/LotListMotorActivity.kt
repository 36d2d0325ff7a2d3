/*
 * Lists the auctions held at one location. The "location" extra from the Intent starts a request
 * for auctions with status "1" at that place. The reply fills listView2 through
 * AuctionListAdapter2, and tapping a row opens LotActivity with that Auction passed as JSON. When
 * the extra is absent, no request is made and the list stays empty.
 */
package co.id.minerel.ui.motorauction

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import co.id.minerel.R
import co.id.minerel.helpers.NonScrollListView
import co.id.minerel.main.MineRel
import co.id.minerel.services.apimodels.Auction
import co.id.minerel.services.apimodels.AuctionListResponse
import co.id.minerel.services.apimodels.ItemImage
import co.id.minerel.ui.motorauction.adapters.AuctionListAdapter2
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LotListMotorActivity : AppCompatActivity() {
    var serviceapi: MineRel? = null
    lateinit var itemid : String
    private val gson = Gson()
    var itemImages = ArrayList<ItemImage>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lot_list_motor)

        serviceapi =
            MineRel(resources.openRawResource(R.raw.minerel))

        // The let block runs only when the extra is present.
        intent.getStringExtra("location")?.let { auctionList(it) }

    }

    fun auctionList(location : String) {

        // The server filters on status "1" and on tempat_lelang equal to the given location.
        val params = mapOf(
            "status" to "1",
            "tempat_lelang" to location
        )

        // Each call, retries included, builds a new MineRel from the raw resource instead of using
        // serviceapi.
        MineRel(resources.openRawResource(R.raw.minerel)).servicesmotor.getLotList(
            params
        ).enqueue(object : Callback<AuctionListResponse> {
            override fun onResponse(call: Call<AuctionListResponse>, response: Response<AuctionListResponse>) {
                when {
                    response.code() == 200 -> {
                        val resp = response.body()

                        val data = resp?.data
                        if (data != null) {
                            // Each successful reply creates a new adapter, so the rows shown are
                            // exactly that reply's data.
                            val adapter = AuctionListAdapter2(this@LotListMotorActivity, data)
                            findViewById<NonScrollListView>(R.id.listView2).adapter = adapter
                            adapter.notifyDataSetChanged()
                            // The click listener is set again on every reply so that it reads from
                            // the current adapter; getItem returns Any, hence the cast to Auction.
                            findViewById<NonScrollListView>(R.id.listView2).setOnItemClickListener { _, _, position, _ ->
                                val auction = adapter.getItem(position) as Auction
                                val intent = Intent(this@LotListMotorActivity, LotActivity::class.java)
                                intent.putExtra("auction", gson.toJson(auction))
                                startActivity(intent)
                            }
                        }
                    }
                }
            }

            // Retries have no count. Each failure starts another request for the same location
            // five seconds later, while the screen is open.
            override fun onFailure(call: Call<AuctionListResponse>, t: Throwable) {
                // Retry the request on failure
                findViewById<NonScrollListView>(R.id.listView2)
                    .postDelayed({ if (!isFinishing) auctionList(location) }, 5000)

            }
        })
    }
}
