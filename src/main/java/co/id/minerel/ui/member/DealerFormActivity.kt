/*
 * Hosts a dealer form as a web page in a WebView, addressed by the logged-in user's id. onCreate
 * reads the stored user record, asks for storage and camera permissions when either is missing,
 * then sets up the WebView and loads the page. The back button walks back through the page history
 * before it closes the activity. onRequestPermissionsResult shows a toast when the request made in
 * onCreate is denied.
 */
package co.id.minerel.ui.member

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.RealmConstant
import co.id.minerel.services.apimodels.LoginResp

import com.google.gson.Gson

import java.util.Calendar

class DealerFormActivity : Activity() {

    private var mUri: Uri? = null
    var user: LoginResp? = null

    private var wv : WebView? = null
    val gson: Gson = Gson()
    var membertype = "";
    var userid = "";
    var image = ""

    private val OPERATION_CAPTURE_PHOTO = 1
    private val OPERATION_CHOOSE_PHOTO = 2

    val myCalendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dealer_form)

        // The user is parsed from the JSON that Helpers returns for RealmConstant.datauser. If
        // parsing yields null, user?.id turns into the text null at the end of the page address.
        user = gson.fromJson(Helpers.getUserInfo(RealmConstant.datauser), LoginResp::class.java)

        val writeExternalStorage = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)

        // A request is made when either permission is missing.
        if (writeExternalStorage != PackageManager.PERMISSION_GRANTED || camera != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 matches the check in onRequestPermissionsResult. Both permissions are
            // requested together, even when one of them is already granted.
            ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), 1)
        }

        wv = findViewById(R.id.webPage) as WebView?
        val webSettings: WebSettings? = wv?.settings
        webSettings?.javaScriptEnabled = true
        wv?.isVerticalScrollBarEnabled = true
        // Keep link navigation inside this WebView
        wv?.webViewClient = object : WebViewClient() {
            // Returning true after loading the URL in the same view keeps every followed link
            // inside this activity.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if(url != null && view != null)
                {
                    view.loadUrl(url)
                }
                return true
            }
        }
        wv?.loadUrl("https://mobile.auction-portal.example/users-info/titip-lelangapps/" +user?.id)

    }

    /**
     * Back first steps back through the WebView history. It falls through to the default close
     * only when there is no earlier page or no WebView.
     */
    override fun onBackPressed() {
        if(wv != null) {
            if (wv!!.canGoBack()) {
                wv!!.goBack()
                return
            }
        }
        super.onBackPressed()
    }

    private fun show(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantedResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantedResults)
        if (requestCode == 1) {
            // Any denied permission, storage or camera, shows the message.
            if (grantedResults.isEmpty() || grantedResults.any { it != PackageManager.PERMISSION_GRANTED }) {
                show("Unfortunately You are Denied Permission to Perform this Operataion.")
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }
}
