/*
 * Registers a virtual-account payment and shows the resulting payment page in a WebView. onCreate
 * reads the stored login and profile JSON and the payment details from the launching intent into
 * the activity's fields. It maps the vehicle type to a short code, then calls submit. submit
 * builds one request map from those fields and sends it asynchronously: to regVaBca when bank is
 * "bca", to regVa otherwise. The callbacks either set up the WebView and load a page, show an
 * error dialog, or toast and close the activity on failure. The fields must be filled before
 * submit runs, because the map reads them directly.
 */
package co.id.minerel.ui.lot

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.RealmConstant
import co.id.minerel.main.MineRel
import co.id.minerel.services.apimodels.DataDiri
import co.id.minerel.services.apimodels.LoginResp
import co.id.minerel.services.apimodels.VaBcaResp
import co.id.minerel.services.apimodels.VaResp
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VaActivity : Activity() {
    var profile: DataDiri? = null
    var user: LoginResp? = null
    val gson: Gson = Gson()
    /**
     * Payment values start empty and are overwritten from intent extras in onCreate, then copied
     * into the request map by submit.
     */
    var invoice_no = ""
    var no_va = ""
    var nama = ""
    var amount = ""
    var info = ""
    var vtpe = ""
    var bank = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_va)

        // Both objects are parsed from JSON strings kept by Helpers. user supplies the email
        // placed in the request map.
        user =
            gson.fromJson(Helpers.getUserInfo(RealmConstant.datauser), LoginResp::class.java)
        profile =
            gson.fromJson(Helpers.getUserInfo(RealmConstant.profile), DataDiri::class.java)

        // A missing extra becomes the literal text "null", because toString on a null String?
        // returns that string.
        invoice_no =  intent.getStringExtra("invoice_no").toString()
        no_va =  intent.getStringExtra("no_va").toString()
        nama =  intent.getStringExtra("nama").toString()
        amount =  intent.getStringExtra("amount").toString()
        info =  intent.getStringExtra("info").toString()
        bank =  intent.getStringExtra("bank").toString()
        // Only the exact text "MOBIL" gives "MBL". Any other value gives "MTR", including "mobil"
        // or a missing extra (read as "null").
        if(intent.getStringExtra("vtpe").toString() == "MOBIL"){
            vtpe = "MBL"
        }else{
            vtpe = "MTR"
        }

        if(vtpe != null){
            submit()
        }
    }

    /**
     * Starts the request and returns true at once. The outcome arrives later on the Retrofit
     * callbacks, which Retrofit runs on the Android main thread, so they can touch views directly.
     */
    fun submit(): Boolean{
        // email is the only value that can be null, when no stored user was parsed. The same map
        // goes to both endpoints.
        val map = mapOf<String, String?>(
            "invoice_no" to invoice_no,
            "va_no" to no_va,
            "amount" to amount,
            "info" to info,
            "name" to nama,
            "email" to user?.email,
            "vtype" to vtpe
        )

        // A new MineRel client is built on each call from the raw minerel resource stream.
        val api = MineRel(resources.openRawResource(R.raw.minerel))
        val servicespayment = api.servicespayment
        // The match is exact and case-sensitive, so "BCA" takes the regVa branch.
        if(bank == "bca") {
            servicespayment.regVaBca(map).enqueue(object : Callback<VaBcaResp> {
                override fun onResponse(
                    call: Call<VaBcaResp>,
                    response: Response<VaBcaResp>
                ) {
                    // Only HTTP 200 loads the page. Any other status shows the error dialog.
                    if (response.code() == 200) {
                        Log.e("resp", response.body().toString())
                        val resp = response.body()
                        if (resp != null) {
                            // Every use of web below is null-checked, so a layout without webPage
                            // simply shows nothing.
                            val web = this@VaActivity.findViewById<WebView>(R.id.webPage)
                            val webSettings: WebSettings? = web?.settings
                            if (webSettings != null) {
                                webSettings.javaScriptEnabled = true
                            }
                            if (web != null) {
                                web.setHorizontalScrollBarEnabled(false)
                            }
                            if (web != null) {
                                web.setVerticalScrollBarEnabled(true)
                            }
                            if (web != null) {
                                // Links clicked inside the payment page load in this same WebView
                                // rather than being handed to another app.
                                web.setWebViewClient(object : WebViewClient() {

                                    override fun shouldOverrideUrlLoading(
                                        view: WebView?,
                                        url: String?
                                    ): Boolean {
                                        if (url != null) {
                                            if (view != null) {
                                                view.loadUrl(url)
                                            }
                                        }
                                        // Returning true tells the WebView the URL is handled,
                                        // since loadUrl above has already started it.
                                        return true
                                    }
                                })
                            }
                            // The response fields are joined with "/". Slashes are stripped from
                            // desc and the rest is percent-encoded, so it stays one path segment.
                            // For example, desc "A/B C" becomes "AB%20C".
                            val urllink = "https://payments.example/vapay/" + resp.va +"/"+ resp.nom +"/"+ resp.exp +"/"+ resp.inv +"/"+ Uri.encode(resp.desc.replace("/", ""))
                            if (web != null) {
                                web.loadUrl(urllink )
                            }
                            Log.e("urllll", urllink)
                        } else {
                            // A 200 status with an empty body gets the same dialog as a non-200
                            // status.
                            Helpers.dialogNotif(this@VaActivity, "Maaf terjadi kesalahan")
                        }
                    } else {
                        Helpers.dialogNotif(this@VaActivity, "Maaf terjadi kesalahan")
                    }
                }

                // Network or conversion failures toast the message and close the activity, while
                // server errors leave it open with a dialog.
                override fun onFailure(call: Call<VaBcaResp>, t: Throwable) {
                    Log.e("testpay", t.toString())
                    this@VaActivity.show("Maaf terjadi kesalahan")
                    this@VaActivity.finish()
                }
            })
        }else{
            servicespayment.regVa(map).enqueue(object : Callback<VaResp> {
                override fun onResponse(
                    call: Call<VaResp>,
                    response: Response<VaResp>
                ) {
                    if (response.code() == 200) {
                        Log.e("resp", response.body().toString())
                        val resp = response.body()
                        if (resp != null) {
                            // "00" means success here. msg then holds the page URL to load; for
                            // any other status it holds the text shown in the dialog.
                            if(resp.status == "00"){
                                val web = findViewById<WebView>(R.id.webPage)
                                val webSettings: WebSettings? = web?.settings
                                if (webSettings != null) {
                                    webSettings.javaScriptEnabled = true
                                }
                                if (web != null) {
                                    web.setHorizontalScrollBarEnabled(false)
                                }
                                if (web != null) {
                                    web.setVerticalScrollBarEnabled(true)
                                }
                                if (web != null) {
                                    web.setWebViewClient(object : WebViewClient() {

                                        override fun shouldOverrideUrlLoading(
                                            view: WebView?,
                                            url: String?
                                        ): Boolean {
                                            if (url != null) {
                                                if (view != null) {
                                                    view.loadUrl(url)
                                                }
                                            }
                                            return true
                                        }
                                    })
                                }
                                if (web != null) {
                                    web.loadUrl(resp.msg )
                                }
                            }else{
                                Helpers.dialogNotif(this@VaActivity, resp.msg)
                            }

                        }
                    } else {
                        Helpers.dialogNotif(this@VaActivity, "Maaf terjadi kesalahan")
                    }
                }

                override fun onFailure(call: Call<VaResp>, t: Throwable) {
                    Log.e("testpay", t.toString())
                    this@VaActivity.show("Maaf terjadi kesalahan")
                    this@VaActivity.finish()
                }
            })
        }

        // The return value is fixed and says nothing about how the request went.
        return true
    }

    /**
     * Short toast. The failure handlers call it just before finish, and the toast still appears
     * after the activity closes.
     */
    private fun show(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun onResume() {
        super.onResume()

    }
}
