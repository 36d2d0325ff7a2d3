/*
 * Binds the motor lot cards of one auction into a RecyclerView. Each card shows a title, the
 * opening bid, an image loaded with Glide, and a sold or unsold badge chosen by status. A blinking
 * label appears when any string in nplList matches an entry in the lot's npl_list. Tapping the
 * image of a lot that is still open starts AuctionMotorActivity with the auction and the lot as
 * Gson JSON extras; sold or finished lots get a dialog instead. addData appends further lots and
 * redraws the whole list.
 */
package co.id.minerel.ui.motorauction.adapters

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.main.GlideApp
import co.id.minerel.services.apimodels.Auction
import co.id.minerel.services.apimodels.Lot
import co.id.minerel.ui.auction.AuctionMotorActivity

import com.google.gson.Gson

class ProductCardMotorRecyclerViewAdapter : RecyclerView.Adapter<ProductCardMotorViewHolder> {

    /**
     * Holds the caller's list itself, so the lots that addData appends also show up in the
     * caller's reference.
     */
    private val productList : ArrayList<Lot>
    private val context: Context
    /**
     * Each string is compared whole against the comma-separated entries of every lot's npl_list.
     */
    private val nplList : ArrayList<String>
    private val auction: Auction
    private val gson: Gson


    constructor(productList: ArrayList<Lot>, nplList: ArrayList<String>, context: Context, auction: Auction) : super() {
        this.productList = productList
        this.context = context
        this.nplList = nplList
        this.auction = auction
        this.gson = Gson()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductCardMotorViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.shr_product_card_motor, parent, false)
        return ProductCardMotorViewHolder(itemView)
    }

    /**
     * Cycles the text colour white, red, white over 1500 ms. It reverses and repeats forever. Each
     * call starts a new animator on the view and ends the one that an earlier bind started.
     */
    private fun manageBlinkEffect(txt: TextView) {
        (txt.tag as? ValueAnimator)?.cancel()
        val anim = ObjectAnimator.ofInt(txt, "textColor", Color.WHITE, Color.RED, Color.WHITE)
        // The view's tag slot is where the next bind looks for the animator to cancel, so anything
        // else stored in this TextView's tag is replaced.
        txt.tag = anim
        anim.duration = 1500
        // Without ArgbEvaluator, the colour ints would be interpolated as plain numbers and pass
        // through unrelated colours.
        anim.setEvaluator(ArgbEvaluator())
        anim.repeatMode = ValueAnimator.REVERSE
        anim.repeatCount = ValueAnimator.INFINITE
        anim.start()
    }
    fun addData(
        lots: ArrayList<Lot>
    ) {
        productList.addAll(lots)
        // Rebinds every visible card, not just the appended range.
        this.notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ProductCardMotorViewHolder, position: Int) {
        if (position < productList.size) {
            // An image named "a.jpg" loads from base_url_image followed by "motor/a.jpg".
            val baseUrl: String = "" + context.getString(R.string.base_url_image) +"motor/"
            var model = productList[position]

            // Lot 12 described as "Honda" reads "[LOT: 12] Honda".
            holder.productTitle.text = "[LOT: " + model?.no_lot + "] " + model?.description
            holder.productPrice.text = Helpers.formatter.format(model?.harga_open_bid)
            GlideApp.with(holder.productImage.context)
                .load("$baseUrl${model?.image}")
                .into(holder.productImage)
            // Status 3 shows the sold badge and status 4 the unsold badge over the product image;
            // any other status hides the badge.
            if (model?.status == 3 ){
                holder.productSold.visibility = View.VISIBLE
                GlideApp.with(holder.productSold.context).load( context.resources.getDrawable(R.drawable.sold,context.theme)).into(holder.productSold)
            } else if (model?.status == 4){
                holder.productSold.visibility = View.VISIBLE
                GlideApp.with(holder.productSold.context).load( context.resources.getDrawable(R.drawable.unsold,context.theme)).into(holder.productSold)
            } else {
                holder.productSold.visibility = View.GONE
            }
            manageBlinkEffect(holder.bidded)
            // Hiding first is needed because holders are recycled; without this, the label of an
            // earlier lot would stay visible on a lot without a match.
            holder.bidded.visibility = View.GONE
            // With npl_list "101, 205" and nplList holding "205", the split gives " 205", which
            // trims to a match. A null npl_list becomes the text "null".
            nplList.forEach {
                // npl_list is the lot's bidding NPLs joined by commas; each is compared whole.
                if (model?.npl_list.toString().split(",").any { npl -> npl.trim() == it }){
                    holder.bidded.visibility = View.VISIBLE
                }
            }
            holder.productImage.setOnClickListener {
                if (model?.status == 3 || model?.status == 4 ){
                    // Status 3 and status 4 each get their own message, and the early return keeps
                    // the auction screen from opening.
                    val message = if (model?.status == 3){ "Maaf item ini sudah laku"} else {"Maaf lelang untuk item ini sudah selesai"}
                    Helpers.dialogNotifNoFinish(context,message)
                    return@setOnClickListener
                }
                val intent = Intent(context, AuctionMotorActivity::class.java)
                // The receiving screen must read the extras under the keys "auction" and "product"
                // and parse them back from JSON.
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
