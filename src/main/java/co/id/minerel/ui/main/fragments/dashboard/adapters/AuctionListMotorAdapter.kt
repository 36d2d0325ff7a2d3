/*
 * Turns a list of auctions into plain rows with no timer or button. Each row shows the auction's
 * note and its schedule: the start alone, or start " sampai " end when an end time exists.
 */
package co.id.minerel.ui.main.fragments.dashboard.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import co.id.minerel.R
import co.id.minerel.services.apimodels.Auction

class AuctionListMotorAdapter(
    private val context: Activity,
    private val auctionList: List<Auction>
) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val layoutInflater = context.layoutInflater
        // Each call inflates a fresh list_auction row and doesn't reuse convertView; getItemId is
        // simply the position.
        val view = layoutInflater.inflate(R.layout.list_auction, null)

        view.findViewById<TextView>(R.id.location).text = auctionList[position].note
        view.findViewById<TextView>(R.id.tanggal).text =
            if (auctionList[position].jadwal_lelang_end != null)
                auctionList[position].jadwal_lelang + " sampai " + auctionList[position].jadwal_lelang_end
            else
                auctionList[position].jadwal_lelang

        return view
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
