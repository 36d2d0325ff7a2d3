/*
 * Shows auction venues in a list. Each row reuses the list_auction layout, putting the venue name
 * in the location view and its address in the tanggal view. A fresh row is inflated on every
 * getView call, and item ids are simply positions.
 */
package co.id.minerel.ui.lot.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import co.id.minerel.R
import co.id.minerel.services.apimodels.TempatLelang
import co.id.minerel.ui.lot.LocationListActivity
import java.util.ArrayList

class LocationListAdapter(
    private val context: LocationListActivity,
    private val auctionList: ArrayList<TempatLelang>
) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val layoutInflater = context.layoutInflater
        val rowView = layoutInflater.inflate(R.layout.list_auction, null)
        rowView.findViewById<TextView>(R.id.location).text = auctionList[position]?.nama
        rowView.findViewById<TextView>(R.id.tanggal).text = auctionList[position]?.alamat

        return rowView
    }

    /**
     * Returns the venue at this index typed as TempatLelang?, matching the null-safe reads in
     * getView.
     */
    override fun getItem(position: Int): TempatLelang? {
        return auctionList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return auctionList.size
    }
}
