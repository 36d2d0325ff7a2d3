package co.id.minerel.helpers

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Items never scroll vertically; horizontal scrolling keeps the default behaviour.
 */
class CustomLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun canScrollVertically(): Boolean {
        //Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
        return false
    }

}
