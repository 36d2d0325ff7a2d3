/*
 * Builds the same list_bid rows as BidListAdapter from a fixed list of Bid. The one difference is
 * that hargaTerbentuk is turned into a Double before it is formatted.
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

class BidListMotorAdapter(private val context: Activity, private val bids: List<Bid>) : BaseAdapter() {
    override fun getView(position: Int, view: View?, parent: ViewGroup?): View{
        val inflater = context.layoutInflater
        val rowView = inflater.inflate(R.layout.list_bid, null)
        rowView.findViewById<TextView>(R.id.nonpl).text = bids[position].npl
        rowView.findViewById<TextView>(R.id.tanggal).text = bids[position].createdDate
        rowView.findViewById<TextView>(R.id.source).text = bids[position].source
        // Exact, case-sensitive match: "Online BID" shows green; anything else shows red.
        if(bids[position].source.equals("Online BID")){
            rowView.findViewById<TextView>(R.id.source).setTextColor(Color.GREEN)
        }else{
            rowView.findViewById<TextView>(R.id.source).setTextColor(Color.RED)
        }
        rowView.findViewById<TextView>(R.id.hargaterbentuk).text = Helpers.formatter.format(bids[position].hargaTerbentuk.toString().toDouble())
        return rowView
    }

    override fun getItem(p0: Int): Any {
        return bids[p0]
    }

    /**
     * Position doubles as id, valid only while the list order is unchanged.
     */
    override fun getItemId(p0: Int): Long {
        return p0.toLong()
    }

    override fun getCount(): Int {
        return bids.count()
    }

}
