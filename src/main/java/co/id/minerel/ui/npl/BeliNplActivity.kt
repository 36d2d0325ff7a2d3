/*
 * Lets the signed-in user buy NPLs for a car or motorcycle auction. onCreate reads the stored user
 * JSON and starts priceList, which fills four cached prices. Two radio groups set checkedtype and
 * checkedtypeLelang, and either choice can reload the auction list. Tapping an auction stores it
 * in auction and opens a count-and-total dialog, then a confirm dialog, which calls beliNplReg or
 * beliNplPrem on the car or motorcycle service. A reply with rc "00" opens TrxSuccessActivity and
 * closes this screen; the prices, both type flags and auction are shared by every step.
 */
package co.id.minerel.ui.npl

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton

import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.NonScrollListView
import co.id.minerel.helpers.RealmConstant
import co.id.minerel.main.MineRel
import co.id.minerel.services.apimodels.Auction
import co.id.minerel.services.apimodels.AuctionListResponse
import co.id.minerel.services.apimodels.BeliNplRespnse
import co.id.minerel.services.apimodels.LoginResp
import co.id.minerel.services.apimodels.NplPricingResponse
import co.id.minerel.ui.motorauction.adapters.AuctionListAdapter2

import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BeliNplActivity : Activity() {

    /**
     * Prices stay 0 until priceList gets a 200 reply, so a total worked out before that shows
     * Rp. 0. A failed call closes the screen.
     */
    var hargareguler : Int = 0
    var hargapremium : Int = 0

    /**
     * Motorcycle prices, filled the same way as the car prices above from MOTOR items.
     */
    var hargaregulerMotor : Int = 0
    var hargapremiumMotor : Int = 0

    /**
     * Set only by tapping a list item in auctionList, before showDialog runs; the purchase methods
     * read it, so they are reachable only after that tap.
     */
    lateinit var auction: Auction

    /**
     * Parsed from stored JSON in onCreate; if it is null, user?.id.toString() sends the text
     * "null" as user_id.
     */
    var user: LoginResp? = null

    /**
     * Price tier: -1 before any choice, 0 regular, 1 premium, set by onRadioButtonClicked.
     */
    var checkedtype : Int = -1

    /**
     * Auction kind: -1 before any choice, 0 car, 1 motorcycle; it picks both the price pair and
     * the service used.
     */
    var checkedtypeLelang : Int = -1


    val gson: Gson = Gson()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_beli_npl)

        // The user is read before priceList starts, so it is ready before any purchase can be
        // made.
        user = gson.fromJson(Helpers.getUserInfo(RealmConstant.datauser), LoginResp::class.java)
        priceList()

    }



    /**
     * Picking a tier always reloads the list; if no auction kind is chosen yet, auctionList shows
     * a prompt instead of loading.
     */
    fun onRadioButtonClicked(view: View) {
        if (view is RadioButton) {
            // Is the button now checked?
            val checked = view.isChecked

            // Check which radio button was clicked
            when (view.getId()) {
                R.id.premium -> if (checked) {
                    checkedtype = 1
                    auctionList()
                }
                R.id.regular -> if (checked) {
                    checkedtype = 0
                    auctionList()
                }
            }
        }
    }

    /**
     * Sets the list heading and the auction kind, and reloads only once a tier has been chosen, so
     * either group can be picked first.
     */
    fun onRadioButtonClickedType(view: View) {
        if (view is RadioButton) {
            // Is the button now checked?
            val checked = view.isChecked

            // Check which radio button was clicked
            when (view.getId()) {
                R.id.mobil -> if (checked) {
                    findViewById<TextView>(R.id.tipelelang).text = "Daftar Lelang Mobil"
                    checkedtypeLelang = 0
                    if (checkedtype != -1) {
                        auctionList()
                    }
                }
                R.id.motor -> if (checked) {
                    findViewById<TextView>(R.id.tipelelang).text = "Daftar Lelang Motor"
                    checkedtypeLelang = 1
                    if (checkedtype != -1) {
                        auctionList()
                    }
                }
            }
        }
    }

    /**
     * Loads all four NPL prices in one call. A non-200 reply leaves them all unchanged; a failure
     * tells the user and closes the screen on OK.
     */
    fun priceList() {

        // The price request always sends user_id "-1", whoever is signed in.
        val params: Map<String, String> = mapOf<String, String>(
            "user_id" to "-1"
        )

        // A new MineRel client is built from the raw resource on each call.
        val minerel: MineRel = MineRel(resources.openRawResource(R.raw.minerel))

        minerel.services.nplPricing(params).enqueue(object : Callback<NplPricingResponse> {
            override fun onFailure(call: Call<NplPricingResponse>, t: Throwable) {
                Helpers.dialogNotif(this@BeliNplActivity, "Maaf terjadi kesalahan")
            }

            override fun onResponse(
                call: Call<NplPricingResponse>,
                response: Response<NplPricingResponse>
            ) {
                when (response.code()) {
                    200 -> {
                        // A null body or data skips the loop. Items whose jenis_lelang is neither
                        // MOBIL nor MOTOR are ignored, any tipe other than REGULER counts as
                        // premium, and when two items match the same slot the later one wins.
                        response.body()?.data?.let {
                            for (item in it) {

                                if (item.jenis_lelang.equals("MOBIL")) {
                                    if (item.tipe.equals("REGULER")) {
                                        hargareguler = item.nilai
                                    } else {
                                        hargapremium = item.nilai
                                    }
                                }

                                if (item.jenis_lelang.equals("MOTOR")) {
                                    if (item.tipe.equals("REGULER")) {
                                        hargaregulerMotor = item.nilai
                                    } else {
                                        hargapremiumMotor = item.nilai
                                    }
                                }


                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Cars send status "-1" to services and motorcycles send status "-2" to servicesmotor.
     */
    fun auctionList() {
        val params = mapOf<String, String>(
            "status" to "-1"
        )


        if (checkedtypeLelang != -1) {
            // Only checkedtypeLelang 0 keeps the car params; any other set value switches to the
            // motorcycle status.
            val listParams: Map<String, String> = if (checkedtypeLelang != 0) {
                mapOf<String, String>("status" to "-2")
            } else {
                params
            }


            // The service is chosen by the kind at call time, so switching kind and reloading
            // queries the other service.
            val services = if (checkedtypeLelang == 0) {
                MineRel(resources.openRawResource(R.raw.minerel)).services
            } else {
                MineRel(resources.openRawResource(R.raw.minerel)).servicesmotor
            }

            services.getAuctionList(listParams).enqueue(object : Callback<AuctionListResponse> {
                override fun onFailure(call: Call<AuctionListResponse>, t: Throwable) {

                }

                override fun onResponse(
                    call: Call<AuctionListResponse>,
                    response: Response<AuctionListResponse>
                ) {
                    when (response.code()) {
                        200 -> {
                            response.body()?.data?.let {

                                // Each successful reload replaces the adapter, so the list shows
                                // only the latest reply.
                                val adapter = AuctionListAdapter2(this@BeliNplActivity, it)
                                findViewById<NonScrollListView>(R.id.listView2).adapter = adapter

                                adapter.notifyDataSetChanged()

                                // The position i indexes the current adapter, so the stored
                                // auction is the row tapped in the most recent list.
                                findViewById<NonScrollListView>(R.id.listView2).setOnItemClickListener { _, _, i, _ ->

                                    this@BeliNplActivity.auction = adapter.getItem(i) as Auction

                                    showDialog()
                                }
                            }
                        }
                    }
                }
            })
        } else {
            Helpers.dialogNotifNoFinish(this@BeliNplActivity, "Mohon pilih Tipe Lelang")
        }
    }

    /**
     * The dialog cannot be cancelled by back or by touching outside, so only batal or beli close
     * it, and the type flags cannot change while it is open.
     */
    private fun showDialog() {

        val dialog = Dialog(this@BeliNplActivity)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_beli_npl)

        var title = dialog.findViewById<TextView>(R.id.title)

        val countSpinner = dialog.findViewById<Spinner>(R.id.jumlahnpl)

        var batal = dialog.findViewById<CircularProgressButton>(R.id.batal)
        var beli = dialog.findViewById<CircularProgressButton>(R.id.beli)

        var total = dialog.findViewById<TextView>(R.id.total)

        // jum and hargaTotal are changed by the spinner listener and read by the beli click
        // handler, so a click always uses the last selection.
        var jum : Int = 0
        var hargaTotal : Int = 0

        // Fills the spinner with the counts 1 to 20, so position p maps to a count of p + 1.
        val counts = ArrayList<Int>()
        counts.clear()
        var i = 1
        while (i<=20) {
            counts.add(i)
            i++
        }


        val dataAdapter = ArrayAdapter(this@BeliNplActivity, android.R.layout.simple_spinner_item, counts)

        batal.setOnClickListener {
            dialog.dismiss()
        }

        // The buy handler refuses while jum is still 0, and it passes the current tier into the
        // confirm dialog.
        beli.setOnClickListener {
            if (jum > 0) {
                showDialogConfirm(jum, hargaTotal, checkedtype)
                dialog.dismiss()
            } else {
                Toast.makeText(applicationContext, "Pilih jumlah terlebih dahulu!", Toast.LENGTH_SHORT).show()
            }
        }

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        countSpinner.adapter = dataAdapter

        dataAdapter.notifyDataSetChanged()

        countSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Clearing the selection sets jum back to 0, which blocks the buy button again.
                jum = 0
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                jum = counts[position]

                // The total is count times the cached price for the current kind and tier. For
                // example, a motorcycle, premium, at position 2 with a price of 50000 gives jum 3
                // and hargaTotal 150000. At most 20 NPLs keep the Int product in range while the
                // price stays at or below 107374182.
                if (checkedtypeLelang == 0) {
                    if (checkedtype == 0) {
                        hargaTotal = jum * hargareguler
                        total.text = "Rp. " + Helpers.formatter.format(hargaTotal)
                    } else {
                        hargaTotal = jum * hargapremium
                        total.text = "Rp. " + Helpers.formatter.format(hargaTotal)
                    }
                } else {
                    if (checkedtype == 0) {
                        hargaTotal = jum * hargaregulerMotor
                        total.text = "Rp. " + Helpers.formatter.format(hargaTotal)
                    } else {
                        hargaTotal = jum * hargapremiumMotor
                        total.text = "Rp. " + Helpers.formatter.format(hargaTotal)
                    }
                }
            }
        }

        // The title shows the price of one NPL read from the cache when the dialog opens. A car
        // with tier 0 uses hargareguler, and every other tier value uses the premium price.
        if (checkedtypeLelang == 0) {
            val reg = Helpers.formatter.format(hargareguler)
            val prem = Helpers.formatter.format(hargapremium)

            if (checkedtype == 0) {
                title.text = "Pembelian NPL Reguler Lelang Mobil" + "\nRp. " + reg + " /NPL"
            } else {
                title.text = "Pembelian NPL Premium Lelang Mobil" + "\nRp. " + prem + ",-/NPL"
            }
        } else {
            val reg = Helpers.formatter.format(hargaregulerMotor)
            val prem = Helpers.formatter.format(hargapremiumMotor)

            if (checkedtype == 0) {
                title.text = "Pembelian NPL Reguler Lelang Motor" + "\nRp. " + reg + ",-/NPL"
            } else {
                title.text = "Pembelian NPL Premium Lelang Motor" + "\nRp. " + prem + ",-/NPL"
            }
        }

        dialog.show()
    }


    /**
     * The checkedtype parameter hides the field and carries the tier chosen when beli was tapped,
     * so this dialog only shows values and sends the purchase.
     */
    private fun showDialogConfirm(jum: Int, tot: Int, checkedtype: Int) {

        val dialog = Dialog(this@BeliNplActivity)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_beli_confirm)

        val tipe = dialog.findViewById<TextView>(R.id.tipe)
        val jumlah = dialog.findViewById<TextView>(R.id.jumlahnpl2)
        val batal = dialog.findViewById<CircularProgressButton>(R.id.batal2)
        val beli = dialog.findViewById<CircularProgressButton>(R.id.beli2)
        val total = dialog.findViewById<TextView>(R.id.total2)


        batal.setOnClickListener {
            dialog.dismiss()
        }

        // Tier 0 calls the regular purchase and any other tier calls the premium one. The only
        // caller opens this dialog with jum above 0.
        beli.setOnClickListener {
            if (jum > 0) {
                if (checkedtype == 0) {
                    beliNplReg(jum, tot)
                } else {
                    beliNplPrem(jum, tot)
                }
                dialog.dismiss()
            }
        }

        if (checkedtype == 0) {
            jumlah.text = jum.toString()
            total.text = "Rp. " + Helpers.formatter.format(tot)
            tipe.text = "Reguler"
        } else {
            jumlah.text = jum.toString()
            total.text = "Rp. " + Helpers.formatter.format(tot)
            tipe.text = "Premium"
        }


        dialog.show()

    }

    /**
     * The request needs the signed-in user's id, the id of the stored auction and the count. Any
     * non-200 reply leaves the screen as it is with no message.
     */
    fun beliNplReg(jml : Int, total : Int) {
        val params: Map<String, String> = mapOf<String, String>(
            "user_id" to user?.id.toString(),
            "lelang_id" to auction.id.toString(),
            "jumlah_npl" to jml.toString()
        )

        // The kind is checked again when the request is sent, and it picks the car or motorcycle
        // service just as auctionList does.
        if (checkedtypeLelang != -1) {

            val services = if (checkedtypeLelang == 0) {
                MineRel(resources.openRawResource(R.raw.minerel)).services
            } else {
                MineRel(resources.openRawResource(R.raw.minerel)).servicesmotor
            }

            services.beliNplReg(params).enqueue(object : Callback<BeliNplRespnse> {
                override fun onFailure(call: Call<BeliNplRespnse>, t: Throwable) {
                    Helpers.dialogNotifNoFinish(this@BeliNplActivity, "Maaf terjadi kesalahan")
                }

                override fun onResponse(
                    call: Call<BeliNplRespnse>,
                    response: Response<BeliNplRespnse>
                ) {
                    when (response.code()) {
                        200 -> {
                            // Only rc "00" counts as success. Any other rc shows the server's msg,
                            // non-200 replies show nothing and failures show an error.
                            if (response.body()?.rc.equals("00")) {
                                val intent = Intent(this@BeliNplActivity,
                                    TrxSuccessActivity::class.java)
                                // The extras are all passed as strings: the total already shown to
                                // the user, and the venue id and cimb_auction value of the stored
                                // auction.
                                intent.putExtra("total", total.toString())
                                intent.putExtra("tempat_lelang", auction.tempat_lelang_id.toString())
                                intent.putExtra("cimb", auction.cimb_auction.toString())
                                startActivity(intent)
                                // The purchase screen closes after success, so going back does not
                                // return to it.
                                finish()
                            } else {
                                Helpers.dialogNotifNoFinish(this@BeliNplActivity, response.body()?.msg)
                            }
                        }
                    }
                }
            })
        } else {
            Helpers.dialogNotifNoFinish(this@BeliNplActivity, "Mohon pilih Tipe Lelang")
        }
    }

    /**
     * Works like beliNplReg but posts to the premium endpoint. Unlike the regular request, a null
     * auction id is put in the map as a null value, not the text "null".
     */
    fun beliNplPrem(jml : Int, total: Int) {
        val params: Map<String, String?> = mapOf<String, String?>(
            "user_id" to user?.id.toString(),
            "lelang_id" to auction.id?.toString(),
            "jumlah_npl" to jml.toString()
        )

        if (checkedtypeLelang != -1) {

            val services = if (checkedtypeLelang == 0) {
                MineRel(resources.openRawResource(R.raw.minerel)).services
            } else {
                MineRel(resources.openRawResource(R.raw.minerel)).servicesmotor
            }

            services.beliNplPrem(params).enqueue(object : Callback<BeliNplRespnse> {
                override fun onFailure(call: Call<BeliNplRespnse>, t: Throwable) {
                    Helpers.dialogNotifNoFinish(this@BeliNplActivity, "Maaf terjadi kesalahan")
                }

                override fun onResponse(
                    call: Call<BeliNplRespnse>,
                    response: Response<BeliNplRespnse>
                ) {
                    when (response.code()) {
                        200 -> {
                            // Success handling matches the regular purchase: rc "00" opens
                            // TrxSuccessActivity with the same extras, and any other rc shows the
                            // server's msg.
                            if (response.body()?.rc.equals("00")) {
                                val intent = Intent(this@BeliNplActivity,
                                    TrxSuccessActivity::class.java)
                                intent.putExtra("total", total.toString())
                                intent.putExtra("tempat_lelang", auction.tempat_lelang_id.toString())
                                intent.putExtra("cimb", auction.cimb_auction.toString())
                                startActivity(intent)
                                finish()
                            } else {
                                Helpers.dialogNotifNoFinish(this@BeliNplActivity, response.body()?.msg)
                            }
                        }
                    }
                }
            })
        } else {
            // Shown only when no auction kind is set when the request is sent, and no request is
            // made.
            Helpers.dialogNotifNoFinish(this@BeliNplActivity, "Mohon pilih Tipe Lelang")
        }
    }

}
