/*
 * Fetches the signed-in user's lot history and shows it in a non-scrolling list. onCreate loads
 * the layout, hides the radioType view and reads the stored user JSON into a LoginResp. If that
 * parse gives a user, onCreate calls trxList. onResume calls trxList as well, so on a first start
 * both fire. Each trxList call sends a fresh lotHistory request and, on a usable reply, binds a
 * new HistoryAdapter to listView2.
 */
package co.id.minerel.ui.motorauction

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Toast
import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.NonScrollListView
import co.id.minerel.helpers.RealmConstant
import co.id.minerel.main.MineRel
import co.id.minerel.services.apimodels.LoginResp
import co.id.minerel.services.apimodels.LotHistoryResponse
import co.id.minerel.services.apimodels.NplTrx
import co.id.minerel.ui.motorauction.adapters.HistoryAdapter
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HistoryActivity : Activity() {
    var user: LoginResp? = null
    val gson = Gson()
    lateinit var trx: NplTrx

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_history)
        findViewById<View>(R.id.radioType).visibility = View.GONE
        user = gson.fromJson(Helpers.getUserInfo(RealmConstant.datauser), LoginResp::class.java)
        if (user != null) {
            trxList()
        }
    }

    fun trxList() {
        // onResume calls this even when user is null; in that case user?.id.toString() sends the
        // string "null" as user_id.
        val params = mapOf(
            "user_id" to user?.id.toString()
        )
        val serviceapi = MineRel(resources.openRawResource(R.raw.minerel)).servicesmotor
        serviceapi.lotHistory(params).enqueue(object : Callback<LotHistoryResponse> {
            override fun onFailure(call: Call<LotHistoryResponse>, t: Throwable) {
                Toast.makeText(this@HistoryActivity, "Maaf terjadi kesalahan", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<LotHistoryResponse>, response: Response<LotHistoryResponse>) {
                val code = response.code()
                // Any other status, a null body or null data leaves the list as it was, with no
                // message shown.
                if (code == 200) {
                    val dataauction = response.body()
                    if (dataauction != null) {
                        val lots = dataauction.data
                        if (lots != null) {
                            val mAdapter = HistoryAdapter(this@HistoryActivity, lots)
                            val listView: NonScrollListView = findViewById(R.id.listView2)
                            listView.adapter = mAdapter
                            mAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        trxList()
    }
}
