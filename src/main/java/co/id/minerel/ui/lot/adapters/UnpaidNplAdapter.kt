/*
 * Builds one row per unpaid NPL transaction for UnpaidListActivity, showing the transaction
 * number, the auction schedule and place, the quantity, the type and the amount. Two payment
 * buttons start VaActivity with the same extras apart from "bank". This mirrors UnpaidAdapter, but
 * the payer name comes from the profile passed in rather than from the row.
 */
package co.id.minerel.ui.lot.adapters

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton
import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.services.apimodels.DataDiri
import co.id.minerel.services.apimodels.NplUnpaid
import co.id.minerel.ui.lot.UnpaidListActivity
import co.id.minerel.ui.lot.VaActivity

/**
 * profile may be null, and both handlers then send a null nama through the safe calls.
 */
class UnpaidNplAdapter(private val context: UnpaidListActivity, private val auctionList: ArrayList<NplUnpaid>, private val profile: DataDiri?): BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflater = context.getLayoutInflater()
        // Each call inflates a new row and convertView is not reused.
        val rowView = inflater.inflate(R.layout.list_unpaid_npl, null)

        val no_trx = rowView.findViewById(R.id.trx_no) as TextView
        no_trx.text = auctionList[position]?.trx_no

        val schedule = rowView.findViewById(R.id.tgl_lelang) as TextView
        schedule.text = auctionList[position]?.jadwal_lelang

        val lelang_location = rowView.findViewById(R.id.lelang_location) as TextView
        lelang_location.text = auctionList[position]?.nama_tempat

        val total = rowView.findViewById(R.id.total_npl) as TextView
        // qty is stringified, so a null value shows as "null".
        total.text = (auctionList[position]?.qty).toString()

        val jenis = rowView.findViewById(R.id.jenis) as TextView
        jenis.text = auctionList[position]?.tipe

        val amount = rowView.findViewById(R.id.amount) as TextView
        // Only the amount gets the "Rp. " prefix and the formatter; the other fields are shown as
        // received.
        amount.text = "Rp. "+Helpers.formatter.format(auctionList[position]?.amount)

        // Each payment button opens the virtual account screen for its bank
        rowView.findViewById<CircularProgressButton>(R.id.pelunasan).setOnClickListener(View.OnClickListener {
            // The row is looked up at click time with the position captured when the view was
            // built.
            val auction = auctionList[position]
            var intent = Intent(context, VaActivity::class.java)
            // Here invoice_no carries trx_no and info carries nama_tempat, while UnpaidAdapter
            // sends no_penjualan and deskripsi under the same keys.
            intent.putExtra("invoice_no", (auction?.trx_no).toString())
            intent.putExtra("no_va",  (auction?.va_number).toString())
            intent.putExtra("nama", profile?.profile?.name)
            intent.putExtra("amount", (auction?.amount).toString())
            intent.putExtra("info", (auction?.nama_tempat).toString())
            intent.putExtra("vtpe", (auction?.tipe).toString())
            intent.putExtra("bank", "mandiri")
            context.startActivity(intent)
        })

        rowView.findViewById<CircularProgressButton>(R.id.pelunasanbca).setOnClickListener(View.OnClickListener {
            val auction = auctionList[position]
            var intent = Intent(context, VaActivity::class.java)
            intent.putExtra("invoice_no", (auction?.trx_no).toString())
            intent.putExtra("no_va",  (auction?.va_number).toString())
            intent.putExtra("nama", profile?.profile?.name)
            intent.putExtra("amount", (auction?.amount).toString())
            intent.putExtra("info", (auction?.nama_tempat).toString())
            intent.putExtra("vtpe", (auction?.tipe).toString())
            // Apart from this "bca" value, the handler matches the one on the first button.
            intent.putExtra("bank", "bca")
            context.startActivity(intent)
        })

        return rowView
    }
    override fun getItem(p0: Int): NplUnpaid? {
        return auctionList[p0]
    }

    /**
     * Item ids equal positions, as in UnpaidAdapter.
     */
    override fun getItemId(p0: Int): Long {
        return p0.toLong()
    }

    override fun getCount(): Int {
        return auctionList.size
    }

}
