/*
 * Supplies list rows for auctions, each showing the auction's note and schedule in the
 * list_auction layout. Every getView call inflates a fresh row and does not reuse convertView.
 * Item ids are positions, so getItemId returns the index itself.
 */
package co.id.minerel.ui.lot.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import co.id.minerel.R
import co.id.minerel.services.apimodels.Auction

class AuctionListAdapter2(
    private val context: FragmentActivity,
    private val auctionList: List<Auction>
) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val layoutInflater = context.layoutInflater
        val rowView = layoutInflater.inflate(R.layout.list_auction, null)
        rowView.findViewById<TextView>(R.id.location).text = auctionList[position].note
        rowView.findViewById<TextView>(R.id.tanggal).text = auctionList[position].jadwal_lelang

        return rowView
    }

    override fun getItem(position: Int): Any {
        return auctionList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return auctionList.size
    }
}
