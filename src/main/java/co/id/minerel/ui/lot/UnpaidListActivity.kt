/*
 * Lists a signed-in user's unpaid bills in three categories (pelunasan, NPL and membership),
 * picked with radio buttons, and opens a virtual-account payment screen for the membership bill.
 * Each time the activity resumes, trxList fetches every category at once: it fills listView2,
 * listView3 and the membership text views, and keeps the reply for the two VA buttons. Tapping a
 * radio button runs that category's own fetch, which refills its views and switches which wrapper
 * layout is visible. All requests share one progressbar, shown when a call starts and hidden in
 * the callbacks. The per-category callbacks check the live radio state before changing anything.
 */
package co.id.minerel.ui.lot

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton

import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.NonScrollListView
import co.id.minerel.helpers.RealmConstant
import co.id.minerel.main.MineRel
import co.id.minerel.services.apimodels.DataDiri
import co.id.minerel.services.apimodels.LoginResp
import co.id.minerel.services.apimodels.NplTrx
import co.id.minerel.services.apimodels.UnpaidMemberResp
import co.id.minerel.services.apimodels.UnpaidNplResp
import co.id.minerel.services.apimodels.UnpaidPelunasanResp
import co.id.minerel.services.apimodels.UnpaidResp
import co.id.minerel.ui.lot.adapters.UnpaidAdapter
import co.id.minerel.ui.lot.adapters.UnpaidNplAdapter

import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UnpaidListActivity : Activity() {

    /**
     * Parsed from stored JSON in onCreate. Only its id is read, as the userid request value; if
     * user is null, user?.id.toString() sends the text "null".
     */
    var user: LoginResp? = null
    lateinit var trx: NplTrx
    /**
     * Body of the last 200 reply from trxList, and null until that reply arrives. If a VA button
     * is tapped before then, trxList?.membership?.trx_code.toString() yields "null", so
     * invoice_no, no_va and amount carry "null" while nama and info are null.
     */
    var trxList: UnpaidResp? = null
    /**
     * Handed to every UnpaidNplAdapter, both in trxList and in trxListNpl.
     */
    var profile: DataDiri? = null
    val gson = Gson()

    var checkedtypeLelang = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unpaid)
        // Read here because onCreate runs before onResume, so user is set before trxList builds
        // its userid.
        user = gson.fromJson(Helpers.getUserInfo(RealmConstant.datauser), LoginResp::class.java)
        profile = gson.fromJson(Helpers.getUserInfo(RealmConstant.profile), DataDiri::class.java)
        // Setting isChecked from code does not call onRadioButtonClickedType. The first screen
        // therefore comes from trxList in onResume, which finds pelunasan checked and sets that
        // section's visibility.
        findViewById<RadioButton>(R.id.pelunasan).isChecked = true

        // Mandiri button. It copies the membership fields of the last combined reply into extras
        // for VaActivity.
        var vaTransferMember = findViewById<CircularProgressButton>(R.id.va_button_member)
        vaTransferMember.setOnClickListener {
            val intent = Intent(this, VaActivity::class.java).apply {
                putExtra("invoice_no", trxList?.membership?.trx_code.toString())
                putExtra("no_va", trxList?.membership?.va_number.toString())
                putExtra("nama", trxList?.membership?.nama_member)
                // jumlah_dana goes as its raw toString value, not with the Helpers.formatter
                // format used for the amount_member text.
                putExtra(
                    "amount",
                    trxList?.membership?.jumlah_dana.toString()
                )
                putExtra("info", trxList?.membership?.tanggal_join)
                // vtpe is the same fixed value for both buttons; only the bank extra tells them
                // apart.
                putExtra("vtpe", "MOBIL")
                putExtra("bank", "mandiri")

            }
            startActivity(intent)
        }

        // BCA button. It builds the same extras as the Mandiri button except that bank is "bca".
        var vaTransferMemberBCA = findViewById<CircularProgressButton>(R.id.va_button_member_bca)
        vaTransferMemberBCA.setOnClickListener {
            val intent = Intent(this, VaActivity::class.java).apply {
                putExtra("invoice_no", trxList?.membership?.trx_code.toString())
                putExtra("no_va", trxList?.membership?.va_number.toString())
                putExtra("nama", trxList?.membership?.nama_member)
                putExtra(
                    "amount",
                    trxList?.membership?.jumlah_dana.toString()
                )
                putExtra("info", trxList?.membership?.tanggal_join)
                putExtra("vtpe", "MOBIL")
                putExtra("bank", "bca")
            }
            startActivity(intent)
        }
    }

    /**
     * Click handler that picks the fetch from the view id. It acts only when the tapped button
     * ends up checked. Tapping the button that is already checked runs the fetch again, because
     * isChecked stays true.
     */
    fun onRadioButtonClickedType(view: View) {
        if (view is RadioButton) {
            val checked = view.isChecked
            when (view.id) {
                R.id.pelunasan -> if (checked) {
                    trxListPelunasan()
                }
                R.id.npl -> if (checked) {
                    trxListNpl()
                }
                R.id.membership -> if (checked) {
                    trxListMember()
                }
            }
        }
    }

    /**
     * Loads every category in one call and keeps the body in trxList, which the VA buttons read.
     * It fills listView2, listView3 and the membership fields; it sets the pelunasan section's
     * visibilities only while that section is the one checked.
     */
    fun trxList() {
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE

        val req = HashMap<String, String>()
        // Only userid is sent. The category calls add a billtype on top of this.
        req.put("userid", user?.id.toString())
        // Each request builds its own MineRel client from the raw resource.
        MineRel(resources.openRawResource(R.raw.minerel))
            .servicespayment.unpaidList(req).enqueue(object : Callback<UnpaidResp>{
                override fun onFailure(call: Call<UnpaidResp>, t: Throwable) {
                    findViewById<ProgressBar>(R.id.progressbar).visibility = View.INVISIBLE
                }

                override fun onResponse(call: Call<UnpaidResp>, response: Response<UnpaidResp>) {
                    // Only a 200 reply is handled. For any other code, the adapters, text views
                    // and trxList keep their earlier values, and only the progressbar is hidden.
                    when (response.code()) {
                        200 -> {
                            // Stored before the lists are checked, so the VA buttons see this
                            // reply's membership even when both lists are empty.
                            trxList = response.body()
                            // Read once, when the reply arrives. If the user switches to NPL or
                            // membership first, only the adapters are refreshed and that section's
                            // visibility is left alone.
                            val pelunasanShown = findViewById<RadioButton>(R.id.pelunasan).isChecked
                            // A 200 body must carry non-null data and npl lists; the !! operators
                            // throw if either is null.
                            if(trxList?.data!!.size > 0){
                                val dataAdapter = UnpaidAdapter(this@UnpaidListActivity, response.body()?.data!!)
                                findViewById<NonScrollListView>(R.id.listView2).adapter = dataAdapter
                                dataAdapter.notifyDataSetChanged()
                                if (pelunasanShown) {
                                    findViewById<NonScrollListView>(R.id.listView2).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.notrxpwrap).visibility = View.GONE
                                }
                            }else{
                                // An empty adapter replaces the old one, so rows from an earlier
                                // reply do not linger in listView2.
                                val dataAdapter = UnpaidAdapter(this@UnpaidListActivity, ArrayList())
                                findViewById<NonScrollListView>(R.id.listView2).adapter = dataAdapter
                                dataAdapter.notifyDataSetChanged()
                                if (pelunasanShown) {
                                    findViewById<NonScrollListView>(R.id.listView2).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.notrxpwrap).visibility = View.VISIBLE
                                }
                            }
                            // listView3 is refilled whichever radio button is checked, but
                            // nplwrap's visibility is never changed here.
                            if(trxList?.npl!!.size > 0) {
                                val dataAdapter =
                                    UnpaidNplAdapter(this@UnpaidListActivity, response.body()?.npl!!, profile)
                                findViewById<NonScrollListView>(R.id.listView3).adapter = dataAdapter
                                dataAdapter.notifyDataSetChanged()
                            }else{
                                // As with listView2, an empty adapter clears rows left by an
                                // earlier reply.
                                val dataAdapter = UnpaidNplAdapter(this@UnpaidListActivity, ArrayList(), profile)
                                findViewById<NonScrollListView>(R.id.listView3).adapter = dataAdapter
                                dataAdapter.notifyDataSetChanged()
                            }
                            // When membership is null, the three text views keep whatever they
                            // last showed.
                            response.body()?.membership.let { membership ->
                                if (membership != null) {
                                    findViewById<TextView>(R.id.trxm_no).text = membership.trx_code
                                    findViewById<TextView>(R.id.member_type).text = membership.tipe_member
                                    // For example, a jumlah_dana of 150000 is shown as "Rp. "
                                    // followed by Helpers.formatter's rendering of 150000.
                                    findViewById<TextView>(R.id.amount_member).text = "Rp. ${Helpers.formatter.format(membership.jumlah_dana)}"
                                }
                            }
                        }
                    }
                    // Runs after every response code, not only 200.
                    findViewById<ProgressBar>(R.id.progressbar).visibility = View.INVISIBLE
                }

            })
    }

    /**
     * Each category call sends its own billtype with the same userid. On success it shows only the
     * matching section and hides the other wrappers, unless another radio button was checked
     * meanwhile: that reply is dropped.
     */
    fun trxListPelunasan() {
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
        val req = HashMap<String, String>()
        req.put("userid", user?.id.toString())
        // Category codes: "1" for pelunasan here, "2" in trxListNpl and "3" in trxListMember.
        req.put("billtype", "1")
        MineRel(resources.openRawResource(R.raw.minerel))
            .servicespayment.unpaidListPelunasan(req).enqueue(object : Callback<UnpaidPelunasanResp>{
                override fun onFailure(call: Call<UnpaidPelunasanResp>, t: Throwable) {
                    findViewById<ProgressBar>(R.id.progressbar).visibility = View.INVISIBLE
                }

                override fun onResponse(call: Call<UnpaidPelunasanResp>, response: Response<UnpaidPelunasanResp>) {
                    if (!findViewById<RadioButton>(R.id.pelunasan).isChecked) return
                    when(response.code()){
                        200 -> {
                            // Non-empty: the new adapter replaces listView2's adapter, and
                            // listView2 becomes the only visible section.
                            if(response.body()?.data?.size!! > 0){
                                val dataAdapter = UnpaidAdapter(this@UnpaidListActivity, response.body()?.data!!)
                                findViewById<NonScrollListView>(R.id.listView2).adapter = dataAdapter
                                dataAdapter.notifyDataSetChanged()
                                findViewById<NonScrollListView>(R.id.listView2).visibility = View.VISIBLE
                                findViewById<LinearLayout>(R.id.nplwrap).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.membershipwrap).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.notrxpwrap).visibility = View.GONE
                            }else{
                                findViewById<NonScrollListView>(R.id.listView2).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.nplwrap).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.membershipwrap).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.notrxpwrap).visibility = View.VISIBLE
                            }
                        }
                    }
                    findViewById<ProgressBar>(R.id.progressbar).visibility = View.INVISIBLE
                }

            })

    }

    /**
     * Same flow as trxListPelunasan, with billtype "2". Its rows go into listView3, and nplwrap is
     * the section it reveals.
     */
    fun trxListNpl() {
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
        val req = HashMap<String, String>()
        req.put("userid", user?.id.toString())
        req.put("billtype", "2")
        MineRel(resources.openRawResource(R.raw.minerel))
            .servicespayment.unpaidListNpl(req).enqueue(object : Callback<UnpaidNplResp>{
                override fun onFailure(call: Call<UnpaidNplResp>, t: Throwable) {
                    findViewById<ProgressBar>(R.id.progressbar).visibility = View.INVISIBLE
                }

                override fun onResponse(call: Call<UnpaidNplResp>, response: Response<UnpaidNplResp>) {
                    if (!findViewById<RadioButton>(R.id.npl).isChecked) return
                    when(response.code()){
                        200 -> {
                            // Only a non-empty list replaces listView3's adapter. On an empty
                            // reply the old rows stay in the adapter while nplwrap is hidden.
                            if(response.body()?.data?.size!! > 0){
                                val dataAdapter = UnpaidNplAdapter(this@UnpaidListActivity, response.body()?.data!!, profile)
                                findViewById<NonScrollListView>(R.id.listView3).adapter = dataAdapter
                                dataAdapter.notifyDataSetChanged()
                                findViewById<NonScrollListView>(R.id.listView2).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.nplwrap).visibility = View.VISIBLE
                                findViewById<LinearLayout>(R.id.membershipwrap).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.notrxpwrap).visibility = View.GONE
                            }else{
                                findViewById<NonScrollListView>(R.id.listView2).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.nplwrap).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.membershipwrap).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.notrxpwrap).visibility = View.VISIBLE
                            }
                        }
                    }
                    findViewById<ProgressBar>(R.id.progressbar).visibility = View.INVISIBLE
                }

            })
    }

    /**
     * Same flow with billtype "3", but the reply holds one membership object, not a list. A null
     * object is treated as nothing unpaid.
     */
    fun trxListMember() {
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
        val req = HashMap<String, String>()
        req.put("userid", user?.id.toString())
        req.put("billtype", "3")
        MineRel(resources.openRawResource(R.raw.minerel))
            .servicespayment.unpaidListMember(req).enqueue(object : Callback<UnpaidMemberResp>{
                override fun onFailure(call: Call<UnpaidMemberResp>, t: Throwable) {
                    findViewById<ProgressBar>(R.id.progressbar).visibility = View.INVISIBLE
                }

                override fun onResponse(call: Call<UnpaidMemberResp>, response: Response<UnpaidMemberResp>) {
                    if (!findViewById<RadioButton>(R.id.membership).isChecked) return
                    when(response.code()){
                        200 -> {
                            // This reply only updates the text views. It does not change trxList,
                            // so the VA buttons keep using the membership from the last combined
                            // reply.
                            response.body()?.data.let { membership ->
                                if (membership != null) {
                                    findViewById<TextView>(R.id.trxm_no).text = membership.trx_code
                                    findViewById<TextView>(R.id.member_type).text = membership.tipe_member
                                    findViewById<TextView>(R.id.amount_member).text = "Rp. ${Helpers.formatter.format(membership.jumlah_dana)}"
                                    findViewById<NonScrollListView>(R.id.listView2).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.nplwrap).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.membershipwrap).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.notrxpwrap).visibility = View.GONE
                                }else{
                                    findViewById<NonScrollListView>(R.id.listView2).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.nplwrap).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.membershipwrap).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.notrxpwrap).visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                    findViewById<ProgressBar>(R.id.progressbar).visibility = View.INVISIBLE
                }

            })
    }

    /**
     * Runs on first start and each time the activity returns to the foreground, for example back
     * from VaActivity. It reloads every list and trxList through the combined call. No category
     * fetch runs here, so wrapper visibility stays as the last radio choice left it, apart from
     * the pelunasan updates that trxList makes.
     */
    override fun onResume() {
        super.onResume()
        trxList()
    }
}
