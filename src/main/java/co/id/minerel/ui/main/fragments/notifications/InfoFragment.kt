/*
 * Shows a fixed web page in an in-app WebView and lets the hosting screen send the back button
 * into the page history. onCreateView sets up the WebView and stores it in wv, and onBackPressed
 * later reads that field. Until the view has been created, back handling does nothing and returns
 * false.
 */
package co.id.minerel.ui.main.fragments.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import co.id.minerel.R
import co.id.minerel.helpers.IOnBackPressed

class InfoFragment : Fragment(), IOnBackPressed {

    private lateinit var infoViewModel: InfoViewModel
    private var wv : WebView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        infoViewModel =
                ViewModelProviders.of(this).get(InfoViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_info, container, false)

        wv = root.findViewById(R.id.webPage) as WebView?
        val webSettings: WebSettings? = wv?.settings
        // JavaScript is turned on so that script-driven parts of the page run inside the WebView.
        webSettings?.javaScriptEnabled = true
        wv?.isHorizontalScrollBarEnabled = false
        wv?.isVerticalScrollBarEnabled = true
        // Keep link navigation inside this WebView
        wv?.webViewClient = object : WebViewClient() {
            // Returning true after loading the URL in the same view stops the system from handing
            // the link to another app. A null URL or view is dropped without loading anything.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if(url != null && view != null)
                {
                    view.loadUrl(url)
                }
                return true
            }
        }
        wv?.loadUrl("https://mobile.auction-portal.example/mobile.php?r=site/index&slug=cara-ikut-lelang")
        return root
    }

    /**
     * Goes back one page when the history allows; returns true when it went back, false when there
     * was no page to go back to.
     */
    override fun onBackPressed(): Boolean {
        // wv is still null before onCreateView has run, so in that case the press falls through to
        // false and the host handles it.
        if(wv != null) {
            if (wv!!.canGoBack()) {
                wv!!.goBack()
                return true
            }
        }
        return false

    }
}
