/*
 * Shows one auction lot of a motor item on a detail screen. The auction and the lot arrive as JSON
 * strings in the launching Intent and are parsed with Gson, and the user is read from stored user
 * info. onCreate builds the API client and asks for the item detail when a lot was passed. A
 * successful reply fills the text fields and only then sends the image request, whose reply fills
 * the photo carousel. A tap on the carousel opens LotPhotoActivity with the item id, where the
 * images are fetched again.
 */
package co.id.minerel.ui.motorauction

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.RealmConstant
import co.id.minerel.main.GlideApp
import co.id.minerel.main.MineRel
import co.id.minerel.services.apimodels.Auction
import co.id.minerel.services.apimodels.ItemDetail
import co.id.minerel.services.apimodels.ItemDetailResponse
import co.id.minerel.services.apimodels.ItemImage
import co.id.minerel.services.apimodels.ItemImagesResponse
import co.id.minerel.services.apimodels.LoginResp
import co.id.minerel.services.apimodels.Lot
import co.id.minerel.services.apimodels.Npl
import co.id.minerel.ui.auction.adapters.BidListAdapter
import com.google.gson.Gson
import com.synnapps.carouselview.CarouselView
import com.synnapps.carouselview.ImageListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LotDetailActivity : AppCompatActivity() {
    var serviceapi: MineRel? = null
    /**
     * Set in onCreate from the "auction" extra and read by initDetail for the schedule, note and
     * bid increment.
     */
    lateinit var auction: Auction
    /**
     * Parsed from the "product" extra; its item_id keys both requests and its no_lot appears in
     * the title.
     */
    var auctionDetail: Lot? = null
    var user: LoginResp? = null
    /**
     * Filled only by the detail reply, so initDetail must run after that reply arrives.
     */
    var itemDetail: ItemDetail? = null
    private val gson = Gson()
    var itemImages = ArrayList<ItemImage>()
    var adapter: BidListAdapter? = null
    var npl: Npl? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lot_detail)
        serviceapi =
            MineRel(resources.openRawResource(R.raw.minerel))

        auction = this.gson.fromJson(
            intent.getStringExtra("auction"),
            Auction::class.java
        )

        auctionDetail = this.gson.fromJson(
            intent.getStringExtra("product"),
            Lot::class.java
        )


        user = this@LotDetailActivity.gson.fromJson(
            Helpers.getUserInfo(RealmConstant.datauser),
            LoginResp::class.java
        )


        // Without a parsed lot no request is sent, and the screen stays as the layout defines it.
        if (auctionDetail != null) {
            itemDetail()
        }

    }

    fun itemDetail() {

        val params = mapOf(
            "item_id" to auctionDetail?.item_id?.toString()
        )

        // Only a 200 reply with a non-null data field changes the screen. Other codes leave it as
        // laid out; a network failure shows an error toast.
        serviceapi!!.servicesmotor.getItemDetail(params).enqueue(object : Callback<ItemDetailResponse> {
            override fun onResponse(call: Call<ItemDetailResponse>, response: Response<ItemDetailResponse>) {
                when {
                    response.code() == 200 -> {
                        val resp = response.body()

                        val data = resp?.data

                        if (data != null) {
                            // Writing data to JSON and reading it back maps whatever type data has
                            // onto ItemDetail by matching JSON field names.
                            this@LotDetailActivity.itemDetail = this@LotDetailActivity.gson.fromJson(this@LotDetailActivity.gson.toJson(data), ItemDetail::class.java)

                            this@LotDetailActivity.initDetail()

                            // Images are requested only after a detail reply with data, so a
                            // failed detail call also leaves the carousel empty.
                            this@LotDetailActivity.itemImages()

                        }

                    }

                }

            }

            override fun onFailure(call: Call<ItemDetailResponse>, t: Throwable) {
                Toast.makeText(this@LotDetailActivity, "Maaf terjadi kesalahan", Toast.LENGTH_SHORT).show()
            }
        })

    }

    public fun initDetail(){

        // Kotlin string concatenation turns a null into the text "null"; with description "Red
        // scooter" and no_lot 12 the title reads "Red scooter (LOT : 12)".
        findViewById<TextView>(R.id.titlenya).text = itemDetail?.description + " (LOT : "+auctionDetail?.no_lot+")"
        findViewById<TextView>(R.id.tahun).text = itemDetail?.tahunProduksi
        findViewById<TextView>(R.id.warna).text = itemDetail?.warna
        findViewById<TextView>(R.id.nopol).text = itemDetail?.nopol
        findViewById<TextView>(R.id.lokasi).text = itemDetail?.lokasiUnit
        findViewById<TextView>(R.id.odometer).text = itemDetail?.odometer
        findViewById<TextView>(R.id.gradeint).text = itemDetail?.gradeInterior
        findViewById<TextView>(R.id.gradeeks).text = itemDetail?.gradeEksterior
        findViewById<TextView>(R.id.grademesin).text = itemDetail?.gradeMesin

        findViewById<TextView>(R.id.tanggalLelang).text = auction.jadwal_lelang
        findViewById<TextView>(R.id.lokasilelang).text = auction.note
        // Calling toString on a null lot number yields the text "null" instead of throwing.
        findViewById<TextView>(R.id.nolotlelang).text = auctionDetail?.no_lot.toString()



        // The three prices are set in this order. An IllegalArgumentException from the formatter
        // skips the rest, so a failure on the increment leaves both later prices unset.
        try {
            findViewById<TextView>(R.id.increment).text = Helpers.formatter.format(auction.increment_bid)
            findViewById<TextView>(R.id.hargaopenbid).text = Helpers.formatter.format(auctionDetail?.harga_open_bid)
            findViewById<TextView>(R.id.hargadasar).text = Helpers.formatter.format(itemDetail?.hargaDasar)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }


    }

    fun itemImages(){
        val params = mapOf(
            "item_id" to auctionDetail?.item_id.toString(),
        )
        serviceapi?.servicesmotor?.getItemImages(params)?.enqueue(object : Callback<ItemImagesResponse> {
            override fun onResponse(call: Call<ItemImagesResponse>, response: Response<ItemImagesResponse>) {
                when {
                    response.code() == 200 -> {
                        val resp = response.body()

                        val data = resp?.data

                        if (data != null) {
                            // Clearing before adding makes a repeated reply replace the list
                            // instead of appending to it.
                            itemImages.clear()
                            itemImages.addAll(data)
                            initSlider()
                        }
                    }
                }

            }

            // A failed image request is ignored, so the carousel keeps its previous pages.
            override fun onFailure(call: Call<ItemImagesResponse>, t: Throwable) {

            }
        })
    }

    fun initSlider() {
        try{
            val imageUrl = this.getString(R.string.base_url_image)+"motor/"
            // The size check keeps the log line from reading index 0 of an empty list.
            if (itemImages.isNotEmpty()) {
                Log.e("gambar", imageUrl+itemImages[0].image)
            }
            // The carousel asks for page i, and the listener loads the image URL for that page:
            // the base image URL, then "motor/", then that image's name.
            val imageListener = ImageListener { i, imageView -> GlideApp.with(imageView.context).load(imageUrl+itemImages[i].image).fitCenter().into(imageView) }
            findViewById<CarouselView>(R.id.carouselView).setImageListener(imageListener)
            // The page count equals the list size, so three images give pages 0 to 2 and each
            // index stays in range for the listener.
            findViewById<CarouselView>(R.id.carouselView).setPageCount(itemImages.size)
            // The tapped position is not passed on; the photo screen gets only the item id and
            // loads the full set itself.
            findViewById<CarouselView>(R.id.carouselView).setImageClickListener { position ->
                val intent = Intent(this, LotPhotoActivity::class.java)
                intent.putExtra("itemid", auctionDetail?.item_id.toString())
                startActivity(intent)
            }
        }catch (e: NullPointerException){
            e.printStackTrace()
        }




    }

    /**
     * Dropping the client reference before finishing means later code sees serviceapi as null,
     * so a detail callback still in flight sends no image request.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        serviceapi = null
        this.finish()

    }

}
