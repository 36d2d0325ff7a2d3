package co.id.minerel.ui.motorauction.adapters

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the two-column product grid: the large padding on the outer sides, the small one between
 * the columns and below each card.
 */
class ProductGridItemDecoration(private val largePadding: Int, private val smallPadding: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.getChildAdapterPosition(view) % 2 == 0
        outRect.left = if (left) largePadding else smallPadding
        outRect.right = if (left) smallPadding else largePadding
        outRect.top = smallPadding
        outRect.bottom = smallPadding
    }
}
