/*
 * Shows the user's lot history, with a pair of radio buttons choosing between two service
 * endpoints. onCreate reads the stored user JSON into user. Each radio click sets
 * checkedtypeLelang to 0 or 1 and, when a user was read, calls trxList. trxList picks services for
 * 0 and servicesmotor otherwise, sends the user id, and on a 200 reply puts a new HistoryAdapter
 * on listView2. onResume also calls trxList, so the list reloads with the last chosen type
 * whenever the screen comes back.
 */
package co.id.minerel.ui.lot

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.RadioButton

import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.NonScrollListView
import co.id.minerel.helpers.RealmConstant
import co.id.minerel.main.MineRel
import co.id.minerel.services.apimodels.LoginResp
import co.id.minerel.services.apimodels.LotHistoryResponse
import co.id.minerel.services.apimodels.NplTrx
import co.id.minerel.services.apimodels.WinnerLot
import co.id.minerel.ui.lot.adapters.HistoryAdapter

import com.google.gson.Gson

import retrofit2.Call

class HistoryActivity : Activity() {
    var user: LoginResp? = null
    lateinit var trx:NplTrx
    val gson: Gson = Gson()
    /**
     * Starts at -1 until a radio button is checked. trxList uses services for 0 and servicesmotor
     * for any other value, and hands the value to HistoryAdapter.
     */
    var checkedtypeLelang:Int = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        // The radio handlers load only when this gives a non-null user.
        user = gson.fromJson(Helpers.getUserInfo(RealmConstant.datauser), LoginResp::class.java)

    }
    /**
     * Shared by both radio buttons. Only a click that leaves the button checked changes the type
     * and reloads.
     */
    fun onRadioButtonClickedType(view: View) {
        if (view is RadioButton) {
            // Is the button now checked?
            val checked = view.isChecked

            // Check which radio button was clicked
            when (view.getId()) {
                R.id.mobil ->
                    if (checked) {
                        checkedtypeLelang = 0
                        if(user != null){ trxList()}
                    }
                R.id.motor ->
                    if (checked) {
                        checkedtypeLelang = 1
                        if(user != null){ trxList()}
                    }
            }
        }
    }
    fun trxList(){
        // Before any radio is checked the value is -1, so the first load from onResume goes to
        // servicesmotor.
        val serviceapi = if(checkedtypeLelang == 0){
            MineRel(resources.openRawResource(R.raw.minerel)).services
        }else{
            MineRel(resources.openRawResource(R.raw.minerel)).servicesmotor
        }
        // user_id is the only parameter sent.
        val params = mapOf("user_id" to user?.id.toString())

        serviceapi.lotHistory(params).enqueue(object : retrofit2.Callback<LotHistoryResponse> {
            // Failures are ignored, and the list keeps whatever it showed before.
            override fun onFailure(call: Call<LotHistoryResponse>, t: Throwable) {


            }

            override fun onResponse(
                call: Call<LotHistoryResponse>,
                response: retrofit2.Response<LotHistoryResponse>
            ) {
                // Other status codes leave the current list as it is.
                if (response.code() == 200) {

                    // Each reply replaces the adapter rather than adding rows to it.
                    response.body()?.data?.let { listTrxH ->

                        val adapter = HistoryAdapter(this@HistoryActivity, listTrxH,checkedtypeLelang)


                        this@HistoryActivity.findViewById<NonScrollListView>(R.id.listView2).adapter = adapter
                        adapter.notifyDataSetChanged()
                    } ?: run{
                        // A 200 reply with no data shows an empty list, which clears rows left
                        // from the other type.
                        val adapter = HistoryAdapter(this@HistoryActivity, ArrayList<WinnerLot>(),checkedtypeLelang)


                        this@HistoryActivity.findViewById<NonScrollListView>(R.id.listView2).adapter = adapter
                        adapter.notifyDataSetChanged()
                    }

                }


            }

        })

    }

    /**
     * Runs after onCreate and on every return to the screen.
     */
    override fun onResume() {
        super.onResume()
        trxList()
    }
}
