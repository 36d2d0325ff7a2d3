/*
 * Shows the lots of one auction in a two-column grid and fetches them page by page. onCreate
 * decodes the "auction" extra and the stored user, attaches ProductCardRecyclerViewAdapter over
 * listLot, sets up the grid and the load-more scroll listener, then requests the first page.
 * Scrolling and the loadMore text both lead to auctionDetail, which sends the auction id with
 * limit and offset. lastOffset stops a second request for the same offset. A 200 reply with data
 * appends the lots and moves offset forward by limit. Failures reset lastOffset so the same page
 * can be asked for again.
 */
package co.id.minerel.ui.lot

import android.app.Activity
import android.os.Bundle
import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import android.widget.Toast

import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.RealmConstant
import co.id.minerel.main.MineRel
import co.id.minerel.services.apimodels.Auction
import co.id.minerel.services.apimodels.LoginResp
import co.id.minerel.services.apimodels.Lot
import co.id.minerel.services.apimodels.LotResponse
import co.id.minerel.ui.lot.adapters.ProductCardRecyclerViewAdapter
import co.id.minerel.ui.motorauction.OnLoadMoreListener
import co.id.minerel.ui.motorauction.RecyclerViewLoadMoreScroll
import co.id.minerel.ui.motorauction.adapters.ProductGridItemDecoration

import com.google.gson.Gson

import java.io.IOException

import retrofit2.Call

class LotActivity : Activity() {
    var serviceapi: MineRel? = null
    lateinit var auction: Auction
    var listLot: ArrayList<Lot> = ArrayList()
    var gson: Gson = Gson()
    lateinit var scrollListener: RecyclerViewLoadMoreScroll
    private lateinit var adapter: ProductCardRecyclerViewAdapter
    lateinit var mLayoutManager: RecyclerView.LayoutManager
    lateinit var user: LoginResp
    /**
     * offset grows by limit per page.
     */
    var limit = 8
    /**
     * Offset of the next page to request. It starts at 0.
     */
    var offset = 0
    /**
     * Offset of the last request sent. -1 matches no offset, so the first call, with offset 0,
     * goes through.
     */
    var lastOffset = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lot)
        serviceapi = MineRel(resources.openRawResource(R.raw.minerel))
        auction = gson.fromJson(intent.getStringExtra("auction"), Auction::class.java)
        user = gson.fromJson(Helpers.getUserInfo(RealmConstant.datauser), LoginResp::class.java)
        // The adapter starts over the empty listLot, and pages are added later through addData.
        adapter = ProductCardRecyclerViewAdapter(listLot, this, auction)
        this.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter.notifyDataSetChanged()

        // Order matters here: setRVScrollListener casts mLayoutManager, a lateinit field, so
        // setRVLayoutManager must run first.
        setRVLayoutManager()
        setRVScrollListener()

        if (auction != null) {
            // The first page is requested during onCreate, with offset 0.
            auctionDetail()
        }

        // Taps go through the same lastOffset check as scrolling, so repeated taps while a request
        // is pending send nothing.
        this.findViewById<TextView>(R.id.loadMore).setOnClickListener {
            LoadMoreData()
        }
    }

    private fun setRVLayoutManager() {
        // set to grid layout
        val numColumn = 2;
        mLayoutManager = GridLayoutManager(this, numColumn, RecyclerView.VERTICAL, false);
        this.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = mLayoutManager
        this.findViewById<RecyclerView>(R.id.recycler_view).setHasFixedSize(true); // set grid recyclerview padding

        val largePadding = this.resources.getDimensionPixelSize(R.dimen.shr_product_grid_spacing)
        val smallPadding = this.resources.getDimensionPixelSize(R.dimen.shr_product_grid_spacing_small)
        this.findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(
            ProductGridItemDecoration(largePadding, smallPadding)
        )
    }

    private fun setRVScrollListener() {
        // The cast holds because setRVLayoutManager assigns a GridLayoutManager.
        scrollListener = RecyclerViewLoadMoreScroll(mLayoutManager as GridLayoutManager)
        scrollListener.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                LoadMoreData()
            }
        })

        this.findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(scrollListener)
    }




    /**
     * Both load-more triggers, scroll and tap, reach auctionDetail through here.
     */
    fun LoadMoreData() {

            Log.e("asdada","asdadad")

            auctionDetail()


    }

    /**
     * Example: the first call sends offset 0 and sets lastOffset to 0. A second call before the
     * reply sees lastOffset equal to offset and sends nothing. After a 200 reply with data, offset
     * is 8, so the next call sends 8.
     */
    fun auctionDetail() {
            val params = mapOf(
                "lelang_id" to auction.id.toString(),
                "limit" to this.limit.toString(),
                "offset" to this.offset.toString()
            )
            // skip the request if this offset was already requested
            if(this.lastOffset != this.offset){
                // Set before the response arrives. A failed or non-200 response clears it, so the
                // next load-more asks for the same offset again.
                this.lastOffset = this.offset

                Log.e("params",gson.toJson(params))

                serviceapi!!.services.getLotDetail(params).enqueue(object : retrofit2.Callback<LotResponse> {
                    override fun onFailure(call: Call<LotResponse>, t: Throwable) {
                        // Setting -1 makes lastOffset differ from offset, so the next load-more
                        // requests the same page again.
                        this@LotActivity.lastOffset = -1
                        scrollListener.setLoaded()
                        Toast.makeText(this@LotActivity, "Maaf terjadi kesalahan", Toast.LENGTH_SHORT).show()
                    }

                    override fun onResponse(
                        call: Call<LotResponse>,
                        response: retrofit2.Response<LotResponse>
                    ) {

                        if (response.code() == 200) {

                            // offset goes 0, 8, 16, and so on, one step per page. It grows by
                            // limit even when fewer lots come back.
                            response.body()?.data?.let { lots ->

                                this@LotActivity.offset += limit

                                this@LotActivity.adapter.addData(lots)
                                scrollListener.setLoaded()

                                // Posting defers the full refresh to a later pass of the main
                                // thread.
                                this@LotActivity.findViewById<RecyclerView>(R.id.recycler_view).post { adapter.notifyDataSetChanged() }

                            }
                        } else {
                            // A non-200 reply runs the onFailure path. lastOffset is reset,
                            // loading is marked done, the same toast is shown, and offset stays
                            // unchanged.
                            onFailure(call, IOException("HTTP " + response.code()))
                        }

                    }

                })
            }
    }
}
