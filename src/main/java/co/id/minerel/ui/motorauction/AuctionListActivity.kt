/*
 * Shows the lots of one auction, passed as JSON in the auction intent extra, in a two-column grid.
 * onCreate builds the adapter over the shared listLot and npl lists. getNplList then collects the
 * user's NPL numbers and, whether that request succeeds or fails, moves on to auctionDetail.
 * auctionDetail fetches lots by auction id, limit and offset and passes them to the adapter.
 * onResume also calls auctionDetail, so a first launch requests lots from both paths. The
 * load-more button starts hidden, and tapping it repeats auctionDetail with the current offset.
 */
package co.id.minerel.ui.motorauction

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.RealmConstant
import co.id.minerel.main.MineRel
import co.id.minerel.services.apimodels.Auction
import co.id.minerel.services.apimodels.LoginResp
import co.id.minerel.services.apimodels.Lot
import co.id.minerel.services.apimodels.LotResponse
import co.id.minerel.services.apimodels.NplListResponse
import co.id.minerel.ui.motorauction.adapters.ProductCardMotorRecyclerViewAdapter
import co.id.minerel.ui.motorauction.adapters.ProductGridItemDecoration
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AuctionListActivity : Activity() {

    /**
     * Built over listLot and npl, the same list objects this activity later fills or clears.
     */
    private lateinit var adapter: ProductCardMotorRecyclerViewAdapter
    lateinit var auction: Auction
    var gson = Gson()
    lateinit var mLayoutManager: RecyclerView.LayoutManager
    var serviceapi: MineRel?=null
    lateinit var scrollListener: RecyclerViewLoadMoreScroll
    var listLot = ArrayList<Lot>()
    lateinit var user: LoginResp
    /**
     * With limit 1000 and offset 0, a request asks for up to 1000 lots starting at the first one.
     */
    var limit=1000
    var offset=0
    /**
     * Holds the offset of the latest lot request; -1 means no request has been made yet.
     */
    var lastOffset=-1
   /**
    * Filled asynchronously after the adapter already holds this list, so NPL numbers reach the
    * adapter without being passed in again.
    */
   var npl = ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auction_list)
        serviceapi= MineRel(resources.openRawResource(R.raw.minerel));
        auction=gson.fromJson(intent.getStringExtra("auction"),Auction::class.java)
        user = gson.fromJson(Helpers.getUserInfo(RealmConstant.datauser), LoginResp::class.java)
        adapter = ProductCardMotorRecyclerViewAdapter(listLot,npl,this,auction)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter.notifyDataSetChanged()
        setRVLayoutManager()
        // On this path, lots are loaded only after the NPL request finishes, so the NPL numbers
        // are already in place when that response arrives.
        if(auction!=null) getNplList()
        findViewById<TextView>(R.id.loadMore).visibility= View.GONE
        findViewById<TextView>(R.id.loadMore).setOnClickListener {
            LoadMoreData()
        }
    }

    fun getNplList(){
        var params=mapOf("user_id" to user.id.toString() )
        serviceapi?.servicesmotor?.getListNpl(params)?.enqueue(object :
            Callback<NplListResponse> {
            override fun onResponse(call: Call<NplListResponse>, response: Response<NplListResponse>) {
                if(response.code()==200){
var data=response.body()?.data
                    if(data!=null) data.forEach {
                        // Entries without an NPL number are skipped.
                        it.no_npl?.let { no -> npl.add(no) }
                    }

                }
               // Runs for any response code, so a failed NPL lookup still loads the lots.
               auctionDetail()
            }

            override fun onFailure(call: Call<NplListResponse>, t: Throwable) {
                auctionDetail()
            }

        })
    }

    private fun setRVLayoutManager() {
        // Two columns, scrolling vertically.
        mLayoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.recycler_view).setHasFixedSize(true)
        //dimension
        val largePadding = resources.getDimensionPixelSize(R.dimen.shr_product_grid_spacing)
        val smallPadding = resources.getDimensionPixelSize(R.dimen.shr_product_grid_spacing_small)
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(ProductGridItemDecoration(largePadding, smallPadding))

    }

    fun LoadMoreData(){
       auctionDetail()
    }
    fun auctionDetail(){
        // For example, an auction with id 7 sends lelang_id "7", limit "1000" and offset "0".
        var params=mapOf("lelang_id" to auction.id.toString(),"limit" to limit.toString(),"offset" to offset.toString())
        // Set when the request is made, so it holds the requested offset even if the call fails.
        lastOffset=offset
        Log.e("params", gson.toJson(params))
        serviceapi?.servicesmotor?.getLotDetailLive(params)?.enqueue(object:Callback<LotResponse>{
            override fun onResponse(call: Call<LotResponse>, response: Response<LotResponse>) {
if(response.code()==200){
    response.body()?.data?.let{it ->
listLot.clear()
        adapter.addData(it)
        // The refresh happens once now and again on a posted runnable after the current layout
        // pass.
        findViewById<RecyclerView>(R.id.recycler_view).post {
            adapter.notifyDataSetChanged()
        }
        adapter.notifyDataSetChanged()

    }
}
            }

            // On failure, the grid keeps whatever it already shows.
            override fun onFailure(call: Call<LotResponse>, t: Throwable) {
            }

        })
    }

    override fun onResume() {
        // Lots are requested before super.onResume runs.
        auctionDetail()
        super.onResume()
    }

}
