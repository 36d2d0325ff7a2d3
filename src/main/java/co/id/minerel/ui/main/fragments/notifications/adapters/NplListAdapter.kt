/*
 * Adapts a list of Npl records to an adapter view, one row per record. Each row shows the record's
 * number and type, its note and its auction schedule. Count, item and id all come straight from
 * the list by position.
 */
package co.id.minerel.ui.main.fragments.notifications.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import co.id.minerel.R
import co.id.minerel.services.apimodels.Npl

class NplListAdapter(private val context: FragmentActivity,
                     private val auctionList: List<Npl>) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val inflater = context.layoutInflater
        // A new row is inflated on each call, and convertView is not reused.
        val rowView = inflater.inflate(R.layout.list_npl, null)

        val nonpl_val = rowView.findViewById(R.id.nonpl) as TextView
        val tanggal_val = rowView.findViewById(R.id.tanggal) as TextView
        val location_val = rowView.findViewById(R.id.location) as TextView
        // For example, no_npl 12 with tipe_npl A reads as "No. NPL : 12(A)", with no space before
        // the bracket.
        nonpl_val.text = "No. NPL : ${auctionList[position].no_npl}(${auctionList[position].tipe_npl})"
        location_val.text = auctionList[position].note
        tanggal_val.text = auctionList[position].jadwal_lelang

        return rowView
    }

    override fun getItem(position: Int): Any {
        return auctionList[position]
    }

    override fun getItemId(position: Int): Long {
        // The position doubles as the item id, so an id points to a different record if the list
        // is reordered.
        return position.toLong()
    }

    override fun getCount(): Int {
        return auctionList.size
    }
}
