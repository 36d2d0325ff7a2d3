package co.id.minerel.ui.npl

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton

import co.id.minerel.R
import co.id.minerel.helpers.Helpers

/**
 * Shown by BeliNplActivity after a purchase went through (that screen has finished, so Back and
 * "Kembali" return to the screen before it). The extras are text: total (the sum to pay),
 * tempat_lelang (the location id, not shown) and cimb ("1" for a CIMB auction, paid by virtual
 * account from the bills list; anything else is paid by transfer and confirmed).
 */
class TrxSuccessActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trx_success)

        // A missing or non-numeric total shows as Rp. 0.
        val total = intent.getStringExtra("total")?.toLongOrNull() ?: 0L
        val cimb = intent.getStringExtra("cimb")

        findViewById<TextView>(R.id.total).text = "Rp. " + Helpers.formatter.format(total)
        findViewById<TextView>(R.id.info).text = if (cimb == "1") {
            "Silahkan lakukan pembayaran melalui Virtual Account pada menu Tagihan."
        } else {
            "Silahkan lakukan pembayaran, lalu kirim bukti transfer pada menu Konfirmasi Pembayaran."
        }

        findViewById<CircularProgressButton>(R.id.kembali).setOnClickListener {
            finish()
        }
    }
}
