/*
 * Shows all photos of one item in a carousel. onCreate reads the "itemid" extra, and itemImages
 * fetches that item's image list. A successful response refills itemImages and configures
 * carouselView. Failures and non-200 responses leave the carousel empty and show no message.
 */
package co.id.minerel.ui.lot

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import co.id.minerel.R
import co.id.minerel.main.GlideApp
import co.id.minerel.main.MineRel
import co.id.minerel.services.apimodels.ItemImage
import co.id.minerel.services.apimodels.ItemImagesResponse
import com.google.gson.Gson
import com.synnapps.carouselview.ImageListener
import kotlinx.android.synthetic.main.activity_lot_photo.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LotPhotoActivity : AppCompatActivity() {
    var serviceapi : MineRel? = null
    private val gson = Gson()
    lateinit var itemid: String
    var itemImages = ArrayList<ItemImage>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lot_photo)

        serviceapi = MineRel(resources.openRawResource(R.raw.minerel))

        // toString turns a missing extra into the text "null", and that text is sent as the item
        // id.
        itemid = intent.getStringExtra("itemid").toString()
        if (itemid != null) itemImages()
    }

    fun itemImages() {
        val form = mapOf("item_id" to itemid)
        // serviceapi was set just above in onCreate, so the !! holds for this call.
        serviceapi!!.services.getLotItemImages(form).enqueue(object : Callback<ItemImagesResponse> {
            override fun onResponse(
                call: Call<ItemImagesResponse>,
                response: Response<ItemImagesResponse>
            ) {
                if (response.code() == 200){
                    val body = response.body()
                    var images = body?.data
                    if (images != null){
                        // Clearing before adding makes the carousel indexes match only the latest
                        // response.
                        itemImages.clear()
                        itemImages.addAll(images)
                        initSlider()
                    }
                }
            }
            override fun onFailure(call: Call<ItemImagesResponse>, t: Throwable) {
            }
        })
    }

    fun initSlider(){
        // URLs are built as in the detail screen: base_url_image, then "mobil/", then the file
        // name.
        val base_url = getString(R.string.base_url_image)+"mobil/"
        val imageListener = ImageListener { position, imageView ->
            GlideApp.with(imageView.context).load("$base_url${itemImages[position].image}").fitCenter().into(imageView)
        }
        carouselView.setImageListener(imageListener)
        // No click listener is set here, unlike the detail screen's carousel.
        carouselView.pageCount = itemImages.size
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Cleared so that no further request is built through this client.
        serviceapi = null
        finish()
    }
}
