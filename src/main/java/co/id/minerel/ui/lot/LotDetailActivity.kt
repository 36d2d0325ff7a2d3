/*
 * Shows one auction lot. onCreate parses the auction and lot from JSON extras, then itemDetail
 * asks for the item's details. Only when those arrive does it fill the text fields and start a
 * second request for the item's images, which feed the photo carousel, so images never load before
 * the details succeed. auction, auctionDetail and itemDetail are shared with the callbacks and are
 * read by initDetail. Tapping a carousel photo opens LotPhotoActivity for the same item.
 */
package co.id.minerel.ui.lot

import android.content.Intent
import android.os.Bundle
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
import com.synnapps.carouselview.ImageListener
import kotlinx.android.synthetic.main.activity_lot_detail.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LotDetailActivity : AppCompatActivity() {

    lateinit var auction : Auction
    /**
     * Parsed from the "product" extra; when Gson yields null here, onCreate sends no request and
     * the screen stays unfilled.
     */
    var auctionDetail: Lot? = null
    var itemDetail : ItemDetail? = null
    var npl: Npl? = null
    private val gson = Gson()
    var adapter: BidListAdapter? = null
    var user: LoginResp? = null
    var serviceapi : MineRel? = null
    /**
     * Refilled on each successful image response and read by index in the carousel's image
     * listener, so it must stay in step with pageCount.
     */
    var itemImages = ArrayList<ItemImage>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lot_detail)

        // The client is built from a raw resource stream and is set back to null in onBackPressed.
        serviceapi = MineRel(resources.openRawResource(R.raw.minerel))

        auction = gson.fromJson(intent.getStringExtra("auction"), Auction::class.java)
        auctionDetail = gson.fromJson(intent.getStringExtra("product"), Lot::class.java)
        user = gson.fromJson(Helpers.getUserInfo(RealmConstant.datauser), LoginResp::class.java)
        if (auctionDetail != null) {
            itemDetail()
        }
    }

    fun itemDetail(){
        val form = mapOf("item_id" to auctionDetail?.item_id?.toString())
        serviceapi!!.services.getItemDetail(form).enqueue(object: Callback<ItemDetailResponse> {
            override fun onResponse(
                call: Call<ItemDetailResponse>,
                response: Response<ItemDetailResponse>
            ) {
                // Only a 200 response with non-null data fills the screen. Other codes are
                // ignored silently; a failure shows an error toast.
                if (response.code() == 200){
                    val body = response.body()
                    var items = body?.data
                    if (items != null){
                        // Serializing data and parsing it again converts it, whatever its declared
                        // type, into an ItemDetail before initDetail reads it.
                        itemDetail = gson.fromJson(gson.toJson(items), ItemDetail::class.java)
                        // Details are shown before the image request is sent, so the text stays
                        // even if the images later fail.
                        initDetail()
                        itemImages()
                    }
                }
            }

            override fun onFailure(call: Call<ItemDetailResponse>, t: Throwable) {
                Toast.makeText(this@LotDetailActivity, "Maaf terjadi kesalahan", Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun initDetail(){
        // A null part prints as "null" in the template, e.g. a lot with no number gives "... (LOT
        // : null)".
        this.titlenya.text = "${itemDetail?.description} (LOT : ${auctionDetail?.no_lot})"
        this.tahun.text = itemDetail?.tahunProduksi
        this.warna.text = itemDetail?.warna
        this.nopol.text = itemDetail?.nopol
        this.lokasi.text = itemDetail?.lokasiUnit
        this.odometer.text = itemDetail?.odometer
        this.gradeint.text = itemDetail?.gradeInterior
        this.gradeeks.text = itemDetail?.gradeEksterior
        this.grademesin.text = itemDetail?.gradeMesin

        this.tanggalLelang.text = auction.jadwal_lelang
        this.lokasilelang.text = auction.note
        this.nolotlelang.text = "${auctionDetail?.no_lot}"

        // The three prices share one try, so if formatting the increment throws, both later prices
        // stay unset and the error is only printed.
        try {
            this.increment.text = Helpers.formatter.format(auction.increment_bid)
            this.hargaopenbid.text = Helpers.formatter.format(auctionDetail?.harga_open_bid)
            this.hargadasar.text = Helpers.formatter.format(itemDetail?.hargaDasar)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }


    }

    fun itemImages() {
        val form = mapOf("item_id" to "${auctionDetail?.item_id}")
        serviceapi?.services?.getLotItemImages(form)?.enqueue(object : Callback<ItemImagesResponse> {
            override fun onResponse(
                call: Call<ItemImagesResponse>,
                response: Response<ItemImagesResponse>
            ) {
                if (response.code() == 200){
                    val body = response.body()
                    var images = body?.data
                    if (images != null){
                        // Clearing first keeps a repeated response from appending duplicate
                        // images.
                        itemImages.clear()
                        itemImages.addAll(images)
                        initSlider()
                    }
                }
            }

            // A failed image request leaves the carousel empty and shows no message.
            override fun onFailure(call: Call<ItemImagesResponse>, t: Throwable) {

            }
        })
    }

    fun initSlider(){
        try {
            // Each page loads base_url_image, then "mobil/", then that image's file name, fitted
            // inside the view.
            val base_url = getString(R.string.base_url_image)+"mobil/"
            val imageListener = ImageListener { position, imageView ->
                GlideApp.with(imageView.context).load("$base_url${itemImages[position].image}").fitCenter().into(imageView)
            }
            carouselView.setImageListener(imageListener)
            carouselView.pageCount = itemImages.size
            // Every photo opens LotPhotoActivity with the item id as text; the tapped position is
            // not passed on.
            carouselView.setImageClickListener { position ->
                val intent = Intent(this, LotPhotoActivity::class.java)
                intent.putExtra("itemid", "${auctionDetail?.item_id}")
                startActivity(intent)
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After this, no request is sent through serviceapi, including the image request of a
        // detail callback still in flight.
        serviceapi = null
        finish()
    }
}
