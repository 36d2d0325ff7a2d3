/*
 * Finds the five views of a motor lot card by id once, when the holder is created, so each bind
 * reuses them. Because the properties are non-null, a layout that lacks one of these ids fails at
 * creation time.
 */
package co.id.minerel.ui.motorauction.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.id.minerel.R

class ProductCardMotorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var productImage : ImageView = itemView.findViewById(R.id.product_image)
    var productTitle: TextView = itemView.findViewById(R.id.product_title)
    var productPrice: TextView = itemView.findViewById(R.id.product_price)
    /**
     * One badge view serves both states; the adapter loads either the sold or the unsold drawable
     * into it.
     */
    var productSold: ImageView = itemView.findViewById(R.id.sold)
    var bidded: TextView = itemView.findViewById(R.id.bidded)
}
