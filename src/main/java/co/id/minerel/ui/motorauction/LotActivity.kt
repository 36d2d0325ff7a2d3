/*
 * Shows the lots of one auction in a two-column grid and pages more in from the motor service.
 * onCreate parses the auction from the "auction" intent extra and the stored user, then binds the
 * adapter over listLot. It sets the grid layout manager before the scroll listener, because the
 * listener casts that manager to GridLayoutManager, and then asks for the first page. Later pages
 * come from the scroll listener's onLoadMore or a tap on loadMore. Both pass through LoadMoreData
 * into auctionDetail, where offset and lastOffset together let only one request out per offset.
 */
package co.id.minerel.ui.motorauction

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import android.widget.Toast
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
import co.id.minerel.ui.motorauction.adapters.ProductCardRecyclerViewAdapter
import co.id.minerel.ui.motorauction.adapters.ProductGridItemDecoration
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LotActivity : Activity() {

    private lateinit var adapter: ProductCardRecyclerViewAdapter
    /**
     * Start index of the next page to request; it grows by limit after each page that comes back
     * with data.
     */
    var offset: Int = 0
    var listLot = ArrayList<Lot>()
    lateinit var mLayoutManager: RecyclerView.LayoutManager
    lateinit var scrollListener: RecyclerViewLoadMoreScroll
    lateinit var auction: Auction
    /**
     * Offset of the request most recently sent; -1 never equals a real offset, so the first call
     * and any call after a failure go through.
     */
    var lastOffset = -1
    var gson = Gson()
    lateinit var user: LoginResp

    /**
     * Page size sent as limit; offset advances by this same amount after each page.
     */
    var limit = 8
    var serviceapi: MineRel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_lot)
        serviceapi = MineRel(resources.openRawResource(R.raw.minerel))
        auction = gson.fromJson(intent.getStringExtra("auction"), Auction::class.java)
        user = gson.fromJson(Helpers.getUserInfo(RealmConstant.datauser), LoginResp::class.java)

        // The adapter starts over the empty listLot; pages are handed to it later through addData.
        adapter = ProductCardRecyclerViewAdapter(listLot, this, auction)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter.notifyDataSetChanged()
        setRVLayoutManager()
        setRVScrollListener()
        if (auction != null) {
            auctionDetail()
        }

        findViewById<TextView>(R.id.loadMore).setOnClickListener { view ->
            LoadMoreData()
        }
    }

    /**
     *
     * Method to handles RV initialization
     */
    private fun setRVLayoutManager() {
        // Two columns per row in a vertical grid.
        val span = 2
        mLayoutManager = GridLayoutManager(this, span, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.recycler_view).setHasFixedSize(true)
        val spacingInPixels = resources
            .getDimensionPixelSize(R.dimen.shr_product_grid_spacing)
        val spacingOuterSmall = resources
            .getDimensionPixelSize(R.dimen.shr_product_grid_spacing_small)
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(ProductGridItemDecoration(spacingInPixels, spacingOuterSmall))

    }

    /**
     * Method to attach the load-more scroll listener to the RV
     */
    private fun setRVScrollListener() {
        // The cast needs mLayoutManager to be set already, which is why onCreate calls
        // setRVLayoutManager first.
        scrollListener = RecyclerViewLoadMoreScroll(mLayoutManager as GridLayoutManager)
        scrollListener.setOnLoadMoreListener(object :
            OnLoadMoreListener {
            override fun onLoadMore() {
                LoadMoreData()
            }
        })

        findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(scrollListener)
    }

    /**
     * Both load-more triggers arrive here; repeated triggers at the same offset are dropped by
     * auctionDetail's guard.
     */
    fun LoadMoreData() {
        Log.e("asdada", "asdadad");
        auctionDetail()
    }

    fun auctionDetail() {
        // Built from offset as it stands now: with limit 8 the second page sends offset 8 and the
        // third sends 16.
        val params = mapOf(
            "lelang_id" to auction.id.toString(),
            "limit" to limit.toString(),
            "offset" to offset.toString()
        )

        // Each offset is requested once: after offset 0 is sent, further triggers see offset ==
        // lastOffset and do nothing until a page arrives and moves offset to 8, or the request
        // fails and lets the offset be asked for again.
        if (lastOffset != offset) {
            lastOffset = offset

            Log.e("params", gson.toJson(params))
            serviceapi!!.servicesmotor.getLotDetail(params)
                .enqueue(object : Callback<LotResponse> {
                    // The page can be asked for again by the next load-more.
                    override fun onFailure(call: Call<LotResponse>, t: Throwable) {
                        lastOffset = -1
                        // Calls setLoaded on the scroll listener on failure too, as the success
                        // path does.
                        scrollListener.setLoaded()
                        Toast.makeText(this@LotActivity, "Maaf terjadi kesalahan", Toast.LENGTH_SHORT).show()
                    }

                    override fun onResponse(call: Call<LotResponse>, response: Response<LotResponse>) {
                        val code = response.code()
                        if (code == 200) {
                            val dataauction = response.body()
                            if (dataauction != null) {
                                val lots = dataauction.data
                                if (lots != null) {
                                    // Moves by limit per page with non-null data, whatever
                                    // count came back: 0, 8, 16, ...
                                    offset = offset + limit
                                    adapter.addData(lots)
                                    scrollListener.setLoaded()

                                    // The full refresh is posted to the RecyclerView, so it runs
                                    // on a later pass of the UI thread rather than inside this
                                    // callback.
                                    findViewById<RecyclerView>(R.id.recycler_view).post {
                                        adapter.notifyDataSetChanged()
                                    }
                                }
                            }
                        }
                    }
                })
        }
    }

}
