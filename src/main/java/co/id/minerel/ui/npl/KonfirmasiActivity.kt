/*
 * Lets a user pick one of two listing types with radio buttons, then fetches two transaction lists
 * for that user from the matching service and shows them in two list views. The stored user and
 * profile JSON is parsed once in onCreate and read by every later call, and checkedtypeLelang
 * holds the current type. It stays -1 until a button is checked. Each request remembers the type
 * it was sent for and drops its reply if the selection has changed since. Tapping a row in the
 * first list opens ConfirmTrxActivity with that transaction, while tapping a row in the second
 * list shows a QR code dialog built from the profile's nik.
 */
package co.id.minerel.ui.npl

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Toast

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton

import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.NonScrollListView
import co.id.minerel.helpers.RealmConstant
import co.id.minerel.main.GlideApp
import co.id.minerel.main.MineRel
import co.id.minerel.services.apimodels.DataDiri
import co.id.minerel.services.apimodels.LoginResp
import co.id.minerel.services.apimodels.NplTrx
import co.id.minerel.services.apimodels.TrxListResponse
import co.id.minerel.ui.npl.adapters.TrxListAdapter

import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class KonfirmasiActivity : Activity() {
    val gson = Gson()
    lateinit var trx: NplTrx
    /**
     * -1 means no type is chosen yet; 0 routes requests to the services client and 1 to
     * servicesmotor.
     */
    var checkedtypeLelang = -1
    var user : LoginResp? = null
    var profile : DataDiri? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_konfirmasi)
        // If user ends up null, the radio handler below sets the type but fetches neither list.
        user = gson.fromJson(Helpers.getUserInfo(RealmConstant.datauser), LoginResp::class.java)
        profile = gson.fromJson(Helpers.getUserInfo(RealmConstant.profile), DataDiri::class.java)
    }

    /**
     * Both branches set the type and refresh both lists, but only when a user was loaded;
     * unchecking a button changes nothing.
     */
    fun onRadioButtonClickedType(view: View) {
        if (view is RadioButton) {
            val checked = view.isChecked
            when (view.id) {
                R.id.mobil ->
                    if (checked) {
                        checkedtypeLelang = 0
                        if (user != null){
                            trxList()
                            trxList2()
                        }
                    }

                R.id.motor ->
                    if (checked) {
                        checkedtypeLelang = 1
                        if (user != null){
                            trxList()
                            trxList2()
                        }
                    }
            }
        }
    }

    /**
     * Sends the user id with status "0" to the client for the current type and fills listView2
     * with the reply. A new adapter and click listener replace the old ones on every accepted
     * reply.
     */
    fun trxList() {
        val body = mapOf(
                "user_id" to user?.id.toString(),
                "status" to "0"
        )
        // Captured so the callback can compare it with the selection at reply time. For example, a
        // request sent with 0 is ignored if the user has switched to 1 before its reply arrives.
        val type = checkedtypeLelang
        val api = if (checkedtypeLelang == 0) {
            MineRel(resources.openRawResource(R.raw.minerel)).services.trxList(body)
        } else {
            MineRel(resources.openRawResource(R.raw.minerel)).servicesmotor.trxList(body)
        }
        api.enqueue(object : Callback<TrxListResponse> {
            override fun onResponse(call: Call<TrxListResponse>, response: Response<TrxListResponse>) {
                // A non-200 code, or a reply whose body or data is null, leaves the list as it
                // was.
                if (response.code() == 200 && type == checkedtypeLelang) {
                    response.body()?.data?.let {
                        // A reply for a type no longer selected was dropped above, so the adapter
                        // gets the type the list was asked for.
                        val adapter = TrxListAdapter(this@KonfirmasiActivity, checkedtypeLelang, it)
                        findViewById<NonScrollListView>(R.id.listView2).adapter = adapter
                        adapter.notifyDataSetChanged()
                        findViewById<NonScrollListView>(R.id.listView2).setOnItemClickListener { _, _, position, _ ->
                            trx = adapter.getItem(position)
                            startActivity(Intent(this@KonfirmasiActivity, ConfirmTrxActivity::class.java).also {
                                it.putExtra("npltrx", gson.toJson(trx))
                                it.putExtra("tipe", checkedtypeLelang.toString())
                            })

                        }
                    }
                }
            }
            override fun onFailure(call: Call<TrxListResponse>, t: Throwable) {
                Toast.makeText(this@KonfirmasiActivity, "Maaf terjadi kesalahan", Toast.LENGTH_SHORT).show()
            }
        })
    }
    /**
     * Follows the same flow as trxList, but with status "2" and listView3. A tap on any row opens
     * the same QR dialog, whichever row it is.
     */
    fun trxList2() {
        val body = mapOf(
                "user_id" to user?.id.toString(),
                "status" to "2"
        )
        val type = checkedtypeLelang
        val api = if (checkedtypeLelang == 0) {
            MineRel(resources.openRawResource(R.raw.minerel)).services.trxList(body)
        } else {
            MineRel(resources.openRawResource(R.raw.minerel)).servicesmotor.trxList(body)
        }
        api.enqueue(object : Callback<TrxListResponse> {
            override fun onResponse(call: Call<TrxListResponse>, response: Response<TrxListResponse>) {
                if (response.code() == 200 && type == checkedtypeLelang) {
                    response.body()?.data?.let {
                        val adapter = TrxListAdapter(this@KonfirmasiActivity, checkedtypeLelang, it)
                        findViewById<NonScrollListView>(R.id.listView3).adapter = adapter
                        adapter.notifyDataSetChanged()
                        findViewById<NonScrollListView>(R.id.listView3).setOnItemClickListener { _, _, _, _ ->
                           showDialog()
                        }
                    }
                }
            }
            override fun onFailure(call: Call<TrxListResponse>, t: Throwable) {

            }
        })
    }
    private fun showDialog() {
        val dialog = Dialog(this)
        // Back presses and outside taps don't close the dialog, so the batal button is the way
        // out.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_qrcode)
        val qrcode = dialog.findViewById<ImageView>(R.id.qrcode)
        val batal = dialog.findViewById<CircularProgressButton>(R.id.batal)
        // Glide loads the QR image from a remote chart service with the profile's nik as its
        // content, so showing it needs network access.
        val path = "https://chart.googleapis.com/chart?cht=qr&chs=500x500&chl=${profile?.profile?.nik}"
        GlideApp.with(qrcode.context)
                .load(path).into(qrcode)
        batal.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    override fun onResume() {
        super.onResume()
        // Only the first list is refreshed, for example on returning from ConfirmTrxActivity.
        // Before any type is chosen (-1), nothing is fetched.
        if (checkedtypeLelang != -1){
            trxList()
        }
    }
}
