/*
 * Feeds a ListView with one row per Auction, showing its note and its schedule. getView inflates a
 * new row on every call and ignores convertView. Each item id is simply its position.
 */
package co.id.minerel.ui.motorauction.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import android.app.Activity

import co.id.minerel.R
import co.id.minerel.services.apimodels.Auction

class AuctionListAdapter2(private val context: Activity, private val auctionList: List<Auction>) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflater = context.layoutInflater
        val view = inflater.inflate(R.layout.list_auction, null)

        val titleText =view.findViewById<TextView>(R.id.location)
        titleText.text = auctionList[position].note

        val dateText = view.findViewById<TextView>(R.id.tanggal)
        // When an end time exists, the text is the start and the end joined by " sampai ".
        // Otherwise it is the start alone.
        dateText.text = if (auctionList[position].jadwal_lelang_end != null) {
            auctionList[position].jadwal_lelang + " sampai " + auctionList[position].jadwal_lelang_end
        } else {
            auctionList[position].jadwal_lelang
        }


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
