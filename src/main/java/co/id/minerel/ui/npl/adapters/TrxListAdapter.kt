package co.id.minerel.ui.npl.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.services.apimodels.NplTrx

/**
 * KonfirmasiActivity's rows of NPL purchases. type is the auction type the list was loaded for,
 * 0 = mobil, anything else = motor, and only labels the row. getItem gives the NplTrx.
 */
class TrxListAdapter(
    private val context: Activity,
    private val type: Int,
    private val trxList: List<NplTrx>
) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflater = context.layoutInflater
        // A new row is inflated on every call; convertView is not reused.
        val rowView = inflater.inflate(R.layout.list_trx, null)
        val trx = trxList[position]

        rowView.findViewById<TextView>(R.id.trx_no).text = "No. Transaksi : ${trx.trx_no ?: "-"}"
        rowView.findViewById<TextView>(R.id.jenis).text = if (type == 0) "NPL Mobil" else "NPL Motor"
        rowView.findViewById<TextView>(R.id.trx_date).text = trx.trx_date ?: "-"
        // formatter.format throws on null, so a missing amount shows as "-".
        rowView.findViewById<TextView>(R.id.amount).text =
            trx.amount?.let { "Rp. " + Helpers.formatter.format(it) } ?: "-"
        rowView.findViewById<TextView>(R.id.note).text = trx.note ?: "-"
        rowView.findViewById<TextView>(R.id.jadwal_lelang).text = trx.jadwal_lelang ?: "-"

        return rowView
    }

    override fun getItem(position: Int): NplTrx {
        return trxList[position]
    }

    override fun getItemId(position: Int): Long {
        // The row position serves as the id, so ids follow list order.
        return position.toLong()
    }

    override fun getCount(): Int {
        return trxList.size
    }
}
