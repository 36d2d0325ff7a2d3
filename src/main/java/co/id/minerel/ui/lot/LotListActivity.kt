/*
 * Lists the lots held at one auction location. onCreate takes the "location" extra, and
 * auctionList asks the server for lots with status "1" at that place. A successful response fills
 * listView2 through AuctionListAdapter2, and tapping a row hands that row's Auction to LotActivity
 * as JSON. Without a location extra nothing is requested.
 */
package co.id.minerel.ui.lot

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import co.id.minerel.R
import co.id.minerel.main.MineRel
import co.id.minerel.services.apimodels.Auction
import co.id.minerel.services.apimodels.AuctionListResponse
import co.id.minerel.services.apimodels.ItemImage
import co.id.minerel.ui.motorauction.adapters.AuctionListAdapter2
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_lot_list.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LotListActivity : AppCompatActivity() {

    var serviceapi : MineRel? = null
    private val gson = Gson()
    lateinit var itemid: String
    var itemImages = ArrayList<ItemImage>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lot_list)

        serviceapi = MineRel(resources.openRawResource(R.raw.minerel))

        val location = intent.getStringExtra("location")
        if (location != null) auctionList(location)
    }

    fun auctionList(location: String){
        val form = mapOf("status" to "1", "tempat_lelang" to location)
        val stream = resources.openRawResource(R.raw.minerel)
        // Each call builds a new MineRel from the raw resource instead of using serviceapi,
        // so every retry opens a fresh stream.
        MineRel(stream).services.getLotList(form).enqueue(object: Callback<AuctionListResponse> {
            override fun onResponse(
                call: Call<AuctionListResponse>,
                response: Response<AuctionListResponse>
            ) {
                if (response.code() == 200){
                    val body = response.body()
                    var data = body?.data
                    if (data != null) {
                        // Each success builds a new adapter over the returned data, replacing any
                        // earlier one.
                        val adapter = AuctionListAdapter2(this@LotListActivity, data)
                        listView2.adapter = adapter
                        adapter.notifyDataSetChanged()

                        // The row is cast back to Auction and serialized under the "auction" key,
                        // the same key LotDetailActivity reads its auction from.
                        listView2.setOnItemClickListener { adapterView, view, i, l ->
                            val item = adapter.getItem(i) as Auction
                            var intent = Intent(this@LotListActivity, LotActivity::class.java)
                            intent.putExtra("auction", gson.toJson(item))
                            startActivity(intent)
                        }
                    }
                }
            }
            // The same request is sent again five seconds after a failure, while the screen is open.
            override fun onFailure(call: Call<AuctionListResponse>, t: Throwable) {
                // Retry the request
                listView2.postDelayed({ if (!isFinishing) auctionList(location) }, 5000)
            }
        })
    }
}
