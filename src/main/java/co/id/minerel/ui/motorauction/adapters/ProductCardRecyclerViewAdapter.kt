/*
 * Binds lot cards into a RecyclerView using ProductCardViewHolder from the lot package and the
 * shr_product_card layout. Each card shows the lot title, the opening bid and an image from the
 * "motor/" path under base_url_image. Tapping the image opens LotDetailActivity with the auction
 * and the lot passed as Gson JSON extras. addData appends lots to the shared list and refreshes
 * every card.
 */
package co.id.minerel.ui.motorauction.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.main.GlideApp
import co.id.minerel.services.apimodels.Auction
import co.id.minerel.services.apimodels.Lot
import co.id.minerel.ui.lot.adapters.ProductCardViewHolder
import co.id.minerel.ui.motorauction.LotDetailActivity

import com.google.gson.Gson

class ProductCardRecyclerViewAdapter : RecyclerView.Adapter<ProductCardViewHolder> {

    /**
     * This is the caller's list itself, which addData extends in place.
     */
    private val productList : ArrayList<Lot>
    private val context: Context
    private val auction: Auction
    private val gson: Gson


    constructor(productList: ArrayList<Lot>, context: Context, auction: Auction) : super() {
        this.productList = productList
        this.context = context
        this.auction = auction
        this.gson = Gson()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductCardViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.shr_product_card, parent, false)
        return ProductCardViewHolder(itemView)
    }
    fun addData(
        lots: ArrayList<Lot>
    ) {
        productList.addAll(lots)
        this.notifyDataSetChanged()
    }
    override fun onBindViewHolder(holder: ProductCardViewHolder, position: Int) {
        // Positions at or beyond the list size leave the holder's old content untouched.
        if (position < productList.size) {
            val baseUrl: String = "" + context.getString(R.string.base_url_image) +"motor/"
            var model = productList[position]
            holder.productTitle.text = "[LOT: " + model?.no_lot + "] " + model?.description
            holder.productPrice.text = Helpers.formatter.format(model?.harga_open_bid)
            GlideApp.with(holder.productImage.context)
                .load("$baseUrl${model?.image}")
                .into(holder.productImage)
            // The lot status is not checked here, so every card opens the detail screen.
            holder.productImage.setOnClickListener {
                val intent = Intent(context, LotDetailActivity::class.java)
                // Both extras are JSON strings under the keys "auction" and "product", which
                // LotDetailActivity must parse back.
                intent.putExtra("auction",gson.toJson(auction))
                intent.putExtra("product",gson.toJson(model))
                context.startActivity(intent)
            }
        }
    }

    override fun getItemCount(): Int {
        return productList.size
    }
}
