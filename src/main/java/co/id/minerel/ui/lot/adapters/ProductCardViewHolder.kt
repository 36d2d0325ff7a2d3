/*
 * Holds the image, title and price views of one product card, found once by id so that
 * ProductCardRecyclerViewAdapter can set them on each bind.
 */
package co.id.minerel.ui.lot.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.id.minerel.R

class ProductCardViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
    var productImage: ImageView = itemView.findViewById(R.id.product_image)
    var productTitle: TextView = itemView.findViewById(R.id.product_title)
    var productPrice: TextView = itemView.findViewById(R.id.product_price)
}
