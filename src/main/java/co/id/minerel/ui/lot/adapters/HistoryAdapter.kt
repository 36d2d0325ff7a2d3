/*
 * Fills the history list with won lots and starts a settlement flow for the eligible ones. getView
 * inflates a new list_history row on each call and copies lot fields into its text views. Prices
 * are formatted by Helpers.formatter and prefixed with "Rp. ". It also decides whether the
 * settlement button shows. A click packs the lot's identifiers, names and the adapter's unit value
 * as string extras and starts PelunasanActivity from the hosting HistoryActivity.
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
import co.id.minerel.services.apimodels.WinnerLot
import co.id.minerel.ui.lot.HistoryActivity
import co.id.minerel.ui.lot.PelunasanActivity
import java.util.ArrayList

/**
 * unit is passed through unchanged as the unit_type extra of every row's settlement intent.
 */
class HistoryAdapter(
    private val context: HistoryActivity,
    private val auctionList: ArrayList<WinnerLot>, private val unit: Int
) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val layoutInflater = context.layoutInflater
        val rowView = layoutInflater.inflate(R.layout.list_history, null)
        // The ?. only guards a null element in the list. An index at or past the list size still
        // throws.
        rowView.findViewById<TextView>(R.id.description).text = auctionList[position]?.description
        rowView.findViewById<TextView>(R.id.tgllelang).text = auctionList[position]?.jadwal_lelang
        rowView.findViewById<TextView>(R.id.hargadasar).text = "Rp. " + Helpers.formatter.format(auctionList[position]?.harga_dasar)
        rowView.findViewById<TextView>(R.id.hargaterbentuk).text = "Rp. " + Helpers.formatter.format(auctionList[position]?.harga_terbentuk)
        // A missing lot number is shown as the text "null" by toString.
        rowView.findViewById<TextView>(R.id.nolot).text = auctionList[position]?.no_lot.toString()
        rowView.findViewById<TextView>(R.id.nopol).text = auctionList[position]?.expedisi
        rowView.findViewById<TextView>(R.id.tahun).text = auctionList[position]?.tahun_produksi

        rowView.findViewById<TextView>(R.id.odometer).text = auctionList[position]?.odometer
        rowView.findViewById<TextView>(R.id.warna).text = auctionList[position]?.warna
        rowView.findViewById<TextView>(R.id.pemilik).text = auctionList[position]?.pemilik

        rowView.findViewById<TextView>(R.id.lokasi).text = auctionList[position]?.lokasi_unit

        // The settlement button shows only for lots without a payment status that are CIMB auctions
        if(auctionList[position]?.pstatus != null){
            rowView.findViewById<CircularProgressButton>(R.id.pelunasan).visibility = View.GONE
        }else{
            // Only the exact value 1 shows the button. For example, cimb_auction 0 or null hides
            // it.
            if(auctionList[position]?.cimb_auction == 1){
                rowView.findViewById<CircularProgressButton>(R.id.pelunasan).visibility = View.VISIBLE
            }else{
                rowView.findViewById<CircularProgressButton>(R.id.pelunasan).visibility = View.GONE
            }
        }



        // The listener is attached on every row, but a button set to GONE cannot be clicked, so
        // only eligible lots start settlement.
        rowView.findViewById<CircularProgressButton>(R.id.pelunasan).setOnClickListener {
            // position is captured per row, so the intent describes the lot that sat at this index
            // when the row was built.
            val selectedItem = auctionList[position]
            val intent = Intent(context, PelunasanActivity::class.java)
            // Ids are sent as strings, and a null id arrives as "null".
            intent.putExtra("lelang_id", selectedItem?.lelang_id.toString())
            intent.putExtra("lelang_detail_id", selectedItem?.lelang_detail_id.toString())
            intent.putExtra("no_lot", selectedItem?.no_lot.toString())
            intent.putExtra("item_id", selectedItem?.item_id.toString())
            intent.putExtra("user_id", selectedItem?.user_id.toString())
            // name is the only extra not converted with toString, so the receiver may get null
            // here.
            intent.putExtra("nama_peserta", selectedItem?.name)
            intent.putExtra("lokasi", selectedItem?.tempat_lelang.toString())
            intent.putExtra("lokasi_name", selectedItem?.lokasi_unit.toString())
            intent.putExtra("nama_unit", selectedItem?.nama_unit.toString())
            intent.putExtra("unit_type", unit.toString())
            // context is an activity, so starting another activity from it needs no new-task flag.
            context.startActivity(intent)
        }

        return rowView
    }

    /**
     * Narrows the base return type to WinnerLot?, since list elements may be null.
     */
    override fun getItem(position: Int): WinnerLot? {
        return auctionList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return auctionList.size
    }
}
