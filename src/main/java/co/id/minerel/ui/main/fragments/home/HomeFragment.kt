/*
 * Shows the home screen: a banner carousel filled from the banner service, an embedded web page
 * that keeps its links in-app, and tiles for member promo, dealer form and point exchange. The
 * member and point tiles call getPromo. Its callback decides whether to open showDialog with the
 * promo HTML and a WhatsApp intent. onBackPressed lets the web page step back in its own history
 * first. Replies arrive later on callbacks, so showDialog first checks that the fragment still has
 * a context.
 */
package co.id.minerel.ui.main.fragments.home

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton
import co.id.minerel.R
import co.id.minerel.helpers.IOnBackPressed
import co.id.minerel.main.GlideApp
import co.id.minerel.main.MineRel
import co.id.minerel.services.apimodels.Banner
import co.id.minerel.services.apimodels.BannerResponse
import co.id.minerel.services.apimodels.PromoResponse
import co.id.minerel.ui.member.DealerFormActivity
import com.synnapps.carouselview.CarouselView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeFragment : Fragment(), IOnBackPressed {
    /**
     * Set in onCreateView and read by onBackPressed; it stays null until the view is created.
     */
    private var wv : WebView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_home, container, false)

        val carouselView = root.findViewById<CarouselView>(R.id.carouselView)
        getBanner(activity,carouselView)
        wv = root.findViewById(R.id.webPage)
        wv?.settings?.javaScriptEnabled = true
        wv?.isVerticalScrollBarEnabled = true
        wv?.webViewClient = object : WebViewClient() {
            // Every link loads in this same WebView, and returning true keeps navigation from
            // leaving to a browser or another app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                url?.let { view?.loadUrl(it) }
                return true
            }
        }

        root.findViewById<ImageView>(R.id.membership).setOnClickListener {
            getPromo("member_promo")
        }
        root.findViewById<ImageView>(R.id.dealer).setOnClickListener {
            val intent = Intent(context, DealerFormActivity::class.java)
            activity?.startActivity(intent)
        }
        root.findViewById<ImageView>(R.id.tukar).setOnClickListener {
            getPromo("tukar_point")
        }
        wv?.loadUrl("https://mobile.lelangapp.example/mobile.php")
        return root
    }

    /**
     * Returns true only when the WebView had history and stepped back; otherwise it returns false
     * and leaves the press to the caller.
     */
    override fun onBackPressed(): Boolean {
        wv?.apply {
            if(canGoBack()) {
                goBack()
                return true
            }
        }
        return false
    }

    /**
     * Requests banners with status "2". On HTTP 200 with non-null data, the carousel loads each
     * page's image from base_url_image plus that banner's img path. Other codes, an empty body and
     * failures leave the carousel unchanged.
     */
    fun getBanner(context: FragmentActivity?,carouselView: CarouselView){
        val map = mapOf("status" to "2")
        // context!! throws when there is no activity. The callback then uses this parameter, not
        // the fragment's own context.
        MineRel(context!!.resources.openRawResource(R.raw.minerel)).services.banner(map).enqueue(object : Callback<BannerResponse> {
            override fun onResponse(call: Call<BannerResponse>, response: Response<BannerResponse>) {
                if (response.code() == 200){
                    response.body()?.let {
                        if (it.data != null) {
                            val images : List<Banner> = it.data!!
                            val host = context.getString(R.string.base_url_image)
                            carouselView.setImageListener { position, imageView ->
                                GlideApp.with(imageView.context)
                                    .load(host + images[position].img)
                                    .into(imageView)
                            }
                            // The image listener is registered before the page count is set, so it
                            // is already in place when pages are requested.
                            carouselView.pageCount = images.size
                        }
                    }
                }
            }

            override fun onFailure(call: Call<BannerResponse>, t: Throwable) {}
        })
    }
    /**
     * tukar_point / member_promo
     * */
    fun getPromo(type: String){
        // The callback acts only on HTTP 200 with data whose descriptions are non-empty, and only
        // for the two known types.
        val map = mapOf("type" to type)

        // The !! throws if the fragment has no context when a tile is tapped.
        MineRel(context?.resources!!.openRawResource(R.raw.minerel)).services.promo(map).enqueue(object : Callback<PromoResponse>{
            override fun onResponse(call: Call<PromoResponse>, response: Response<PromoResponse>) {
                if (response.code() == 200){
                    response.body()?.let {
                        it.data?.let {promo ->
                            if (!promo.descriptions.isNullOrEmpty()){
                                if (type == "member_promo") {
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.data = Uri.parse("https://wa.me/6280000000000?text=Saya%20ingin%20mendaftar%20sebagai%20member%20program")
                                    showDialog(intent, type, promo.descriptions)
                                }
                                else if(type == "tukar_point") {
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.data = Uri.parse("https://wa.me/6280000000000?text=Saya%20ingin%20menukar%20poin")
                                    // Point exchange is offered only when status is 1. Otherwise
                                    // the dialog gets type loading_promo, which showDialog shows
                                    // as a notice with OK and no action button.
                                    if (promo.status == 1){
                                        showDialog(intent, type, promo.descriptions)
                                    } else {
                                        showDialog(intent, "loading_promo", "<p>Maaf, periode penukaran point belum dimulai</p>")
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The toast appears only while the fragment still has a context.
            override fun onFailure(call: Call<PromoResponse>, t: Throwable) {
                context?.let { Toast.makeText(it, "Maaf terjadi kesalahan", Toast.LENGTH_SHORT).show() }
            }
        })
    }
    /**
     * Builds a dialog whose WebView shows msg as HTML. For member_promo and tukar_point it has
     * BATAL to close and a visible beli button that closes the dialog and starts intent. Any other
     * type, such as loading_promo, gets only an OK button.
     */
    fun showDialog(intent: Intent?, type:String?, msg: String?){
        // A reply that comes after the user left home has no screen to show on.
        val dialog = Dialog(context ?: return)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside taps don't close it; only the buttons do.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_promo)
        val content = dialog.findViewById<WebView>(R.id.content)
        val batal = dialog.findViewById<CircularProgressButton>(R.id.batal)
        val beli = dialog.findViewById<CircularProgressButton>(R.id.beli)
        msg?.let { content.loadData(it, "text/html", "UTF-8") }

        if (type == "member_promo" || type == "tukar_point"){
            batal.text = "BATAL"
        } else {
            batal.text = "OK"
        }
        batal.setOnClickListener {
            dialog.dismiss()
        }
        if (type == "member_promo" || type == "tukar_point"){
            beli.visibility = View.VISIBLE
            beli.setOnClickListener {
                dialog.dismiss()
                (context as FragmentActivity).startActivity(intent)
            }
        } else {
            beli.visibility = View.GONE
        }
        dialog.show()
    }
}
