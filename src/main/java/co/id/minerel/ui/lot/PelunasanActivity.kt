package co.id.minerel.ui.lot

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton

import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.main.MineRel
import co.id.minerel.services.apimodels.RegMember

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Settlement request for a won lot, opened from lot.adapters.HistoryAdapter. Every value comes
 * from the intent extras as text (a missing one reads "null"). The request goes to services for
 * unit_type "0" (mobil) and to servicesmotor otherwise, and the reply's msg is shown: on rc "00"
 * in a dialog whose OK closes this screen, else in one that keeps it open.
 */
class PelunasanActivity : AppCompatActivity() {
    var lelang_id = ""
    var lelang_detail_id = ""
    var no_lot = ""
    var item_id = ""
    var user_id = ""
    var nama_peserta: String? = null
    var lokasi = ""
    var lokasi_name = ""
    var nama_unit = ""
    var unit_type = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pelunasan)

        lelang_id = intent.getStringExtra("lelang_id").toString()
        lelang_detail_id = intent.getStringExtra("lelang_detail_id").toString()
        no_lot = intent.getStringExtra("no_lot").toString()
        item_id = intent.getStringExtra("item_id").toString()
        user_id = intent.getStringExtra("user_id").toString()
        // The only extra the adapter may send as a real null.
        nama_peserta = intent.getStringExtra("nama_peserta")
        lokasi = intent.getStringExtra("lokasi").toString()
        lokasi_name = intent.getStringExtra("lokasi_name").toString()
        nama_unit = intent.getStringExtra("nama_unit").toString()
        unit_type = intent.getStringExtra("unit_type").toString()

        findViewById<TextView>(R.id.jenis).text = if (unit_type == "0") "Mobil" else "Motor"
        findViewById<TextView>(R.id.nama_unit).text = nama_unit
        findViewById<TextView>(R.id.no_lot).text = no_lot
        findViewById<TextView>(R.id.lokasi_name).text = lokasi_name
        findViewById<TextView>(R.id.nama_peserta).text = nama_peserta ?: "-"

        findViewById<CircularProgressButton>(R.id.ajukan).setOnClickListener {
            submit()
        }
    }

    fun submit() {
        val button = findViewById<CircularProgressButton>(R.id.ajukan)
        val progress = findViewById<ProgressBar>(R.id.progress)
        // The button stays disabled while the request runs, so one tap sends one request.
        button.isEnabled = false
        progress.visibility = View.VISIBLE

        val serviceapi = if (unit_type == "0") {
            MineRel(resources.openRawResource(R.raw.minerel)).services
        } else {
            MineRel(resources.openRawResource(R.raw.minerel)).servicesmotor
        }

        serviceapi.pelunasan(
            mapOf(
                "lelang_id" to lelang_id,
                "lelang_detail_id" to lelang_detail_id,
                "no_lot" to no_lot,
                "item_id" to item_id,
                "user_id" to user_id,
                "nama_peserta" to nama_peserta,
                "lokasi" to lokasi,
                "lokasi_name" to lokasi_name,
                "nama_unit" to nama_unit
            )
        ).enqueue(object : Callback<RegMember> {
            override fun onResponse(call: Call<RegMember>, response: Response<RegMember>) {
                progress.visibility = View.GONE
                button.isEnabled = true
                if (response.code() == 200) {
                    if (response.body()?.rc == "00") {
                        Helpers.dialogNotif(this@PelunasanActivity, response.body()?.msg)
                    } else {
                        Helpers.dialogNotifNoFinish(this@PelunasanActivity, response.body()?.msg)
                    }
                } else {
                    Helpers.dialogNotifNoFinish(this@PelunasanActivity, "Pengajuan pelunasan gagal, silahkan coba lagi")
                }
            }

            override fun onFailure(call: Call<RegMember>, t: Throwable) {
                progress.visibility = View.GONE
                button.isEnabled = true
                Toast.makeText(this@PelunasanActivity, "Gagal terhubung ke server, silahkan coba lagi", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
