/*
 * Builds one list row per Bid: each getView call inflates a fresh list_bid layout and fills it
 * with the bid's npl, created date, source and formatted hargaTerbentuk. getCount, getItem and
 * getItemId all read the list given to the constructor.
 */
package co.id.minerel.ui.auction.adapters

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.services.apimodels.Bid

class BidListAdapter(private val context: Activity, private val bids: List<Bid>) : BaseAdapter() {
    override fun getView(position: Int, view: View?, parent: ViewGroup?): View{
        val inflater = context.layoutInflater
        val rowView = inflater.inflate(R.layout.list_bid, null)
        rowView.findViewById<TextView>(R.id.nonpl).text = bids[position].npl
        rowView.findViewById<TextView>(R.id.tanggal).text = bids[position].createdDate
        rowView.findViewById<TextView>(R.id.source).text = bids[position].source
        // Only an exact, case-sensitive match of "Online BID" colours the source green; any other
        // text, including other casing, is shown red.
        if(bids[position].source.equals("Online BID")){
            rowView.findViewById<TextView>(R.id.source).setTextColor(Color.GREEN)
        }else{
            rowView.findViewById<TextView>(R.id.source).setTextColor(Color.RED)
        }

        // hargaTerbentuk is passed to the formatter as is, with no conversion.
        rowView.findViewById<TextView>(R.id.hargaterbentuk).text = Helpers.formatter.format(bids[position].hargaTerbentuk)
        return rowView
    }

    override fun getItem(p0: Int): Any {
        return bids[p0]
    }

    /**
     * The id is the row position, so it only identifies a bid while the list order stays the same.
     */
    override fun getItemId(p0: Int): Long {
        return p0.toLong()
    }

    override fun getCount(): Int {
        return bids.count()
    }

}
