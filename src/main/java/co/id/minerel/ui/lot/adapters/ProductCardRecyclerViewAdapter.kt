/*
 * Shows lots as cards in a RecyclerView, each with a title, an opening-bid price and an image that
 * Glide loads from a base URL. The adapter reads productList, which is shared with the caller and
 * grown by addData, and the view holder supplies the three views it fills. Tapping a card's image
 * serializes the adapter's single auction and that card's lot to JSON and opens LotDetailActivity
 * with both.
 */
package co.id.minerel.ui.lot.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.main.GlideApp
import co.id.minerel.services.apimodels.Auction
import co.id.minerel.services.apimodels.Lot
import co.id.minerel.ui.lot.LotDetailActivity
import com.google.gson.Gson

class ProductCardRecyclerViewAdapter(private val productList: ArrayList<Lot>, private val context: Context, private val auction: Auction) : RecyclerView.Adapter<ProductCardViewHolder>() {
    private val gson = Gson()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductCardViewHolder{
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.shr_product_card, parent, false)
        return ProductCardViewHolder(itemView)
    }

    /**
     * Appends instead of replacing. notifyDataSetChanged rebinds every row, even when lots is
     * empty.
     */
    fun addData(lots :ArrayList<Lot>){
        productList.addAll(lots)
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: ProductCardViewHolder, position: Int) {
        // A position at or past the list size leaves the holder showing whatever it last
        // displayed.
        if (position < productList.size){
            // The image URL is the base_url_image string resource, then "mobil/", then lot.image.
            val url_product = context.getString(R.string.base_url_image)+"mobil/"
            val lot = productList[position]
            // For example, no_lot 12 with description X gives the title "[LOT: 12] X".
            holder.productTitle.text = "[LOT: "+lot?.no_lot+"] "+lot?.description
            holder.productPrice.text = Helpers.formatter.format(lot?.harga_open_bid)
            GlideApp.with(holder.productImage.context).load(url_product+lot?.image).into(holder.productImage)
            holder.productImage.setOnClickListener(View.OnClickListener {
                var intent = Intent(context, LotDetailActivity::class.java)
                // Both objects go as JSON strings under the keys "auction" and "product", and the
                // lot is the one captured when the row was bound.
                intent.putExtra("auction", gson.toJson(auction))
                intent.putExtra("product", gson.toJson(lot))
                context.startActivity(intent)
            })
        }
    }

    override fun getItemCount(): Int {
        return productList.size
    }
}
