/*
 * Shows every photo of one item in a carousel. onCreate reads the "itemid" extra, which
 * LotDetailActivity sets, and requests that item's images. A 200 reply with data replaces
 * itemImages and sets up the carousel. Failed requests and other status codes are ignored, which
 * leaves the carousel without pages.
 */
package co.id.minerel.ui.motorauction

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import co.id.minerel.R
import co.id.minerel.main.GlideApp
import co.id.minerel.main.MineRel
import co.id.minerel.services.apimodels.ItemImage
import co.id.minerel.services.apimodels.ItemImagesResponse
import com.google.gson.Gson
import com.synnapps.carouselview.CarouselView
import com.synnapps.carouselview.ImageListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LotPhotoActivity : AppCompatActivity() {
    var serviceapi: MineRel? = null
    lateinit var itemid : String
    private val gson = Gson()
    var itemImages = ArrayList<ItemImage>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lot_photo)

        serviceapi =
            MineRel(resources.openRawResource(R.raw.minerel))

        // A missing extra becomes the text "null", so itemid is always initialised and the request
        // is still sent with that value.
        itemid = intent.getStringExtra("itemid").toString()

        if (itemid != null) {
            itemImages()
        }

    }

    fun itemImages(){
        val params = mapOf(
            "item_id" to itemid,
        )
        // serviceapi was assigned earlier in onCreate, so the non-null assertion holds when
        // onCreate calls this method.
        serviceapi!!.servicesmotor.getItemImages(params).enqueue(object : Callback<ItemImagesResponse> {
            override fun onResponse(call: Call<ItemImagesResponse>, response: Response<ItemImagesResponse>) {
                when {
                    response.code() == 200 -> {
                        val resp = response.body()

                        val data = resp?.data

                        if (data != null) {
                            // Replacing the list contents keeps the page count and the listener's
                            // indexes in step with the latest reply.
                            itemImages.clear()
                            itemImages.addAll(data)
                            initSlider()
                        }

                    }
                }

            }

            override fun onFailure(call: Call<ItemImagesResponse>, t: Throwable) {

            }
        })
    }

    fun initSlider() {
        val imageUrl = this.getString(R.string.base_url_image)+"motor/"
        // The page URL joins the base image URL, "motor/" and the image name, just as on the
        // detail screen.
        val imageListener = ImageListener { i, imageView -> GlideApp.with(imageView.context).load(imageUrl+itemImages[i].image).fitCenter().into(imageView) }
        findViewById<CarouselView>(R.id.carouselView).setImageListener(imageListener)
        // The page count comes from the list size, so every index i the carousel passes exists in
        // itemImages.
        findViewById<CarouselView>(R.id.carouselView).setPageCount(itemImages.size)

    }

    override fun onBackPressed() {
        super.onBackPressed()
        serviceapi = null
        this.finish()

    }

}
