/*
 * Asks a listener for more items when a downward scroll brings the last visible position within a
 * threshold of the end of the adapter's data. Each constructor stores one kind of layout manager,
 * and the grid kinds scale the threshold by span count. onScrolled then reads the last visible
 * position in the way that suits the stored kind. isLoading is set after each request and cleared
 * by setLoaded. setOnLoadMoreListener must be called before the first downward scroll, because
 * reading the unset lateinit listener throws.
 */
package co.id.minerel.ui.motorauction

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class RecyclerViewLoadMoreScroll : RecyclerView.OnScrollListener {
    private lateinit var mOnLoadMoreListener: OnLoadMoreListener
    private var isLoading: Boolean = false
    /**
     * Counts positions, not rows. A grid with 3 spans raises it to 24, which is still eight rows.
     */
    private var visibleThreshold = 8
    private var lastVisibleItem: Int = 0
    private var totalItemCount: Int = 0
    private lateinit var mLayoutManager: RecyclerView.LayoutManager
    private var dylast: Int = 0

    constructor(layoutManager: GridLayoutManager) {
        this.mLayoutManager = layoutManager
        visibleThreshold *= layoutManager.spanCount
    }

    constructor(layoutManager: LinearLayoutManager) {
        this.mLayoutManager = layoutManager
    }

    constructor(layoutManager: StaggeredGridLayoutManager) {
        this.mLayoutManager = layoutManager
        visibleThreshold *= layoutManager.spanCount
    }

    fun setLoaded() {
        isLoading = false
    }

    fun getLoaded(): Boolean {
        return isLoading
    }

    fun setOnLoadMoreListener(mOnLoadMoreListener: OnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener
    }
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        dylast = dy
        if (dy > 0) {
            totalItemCount = mLayoutManager.itemCount

            // StaggeredGridLayoutManager is not a LinearLayoutManager, so it needs its own branch
            // that reads one last position per span.
            when (mLayoutManager) {
                is StaggeredGridLayoutManager -> {
                    val lastVisibleItemPositions = (mLayoutManager as StaggeredGridLayoutManager).findLastVisibleItemPositions(null)
                    lastVisibleItem = getLastVisibleItem(lastVisibleItemPositions)
                }
                is GridLayoutManager -> {
                    lastVisibleItem = (mLayoutManager as GridLayoutManager).findLastVisibleItemPosition()
                }
                is LinearLayoutManager -> {
                    lastVisibleItem = (mLayoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                }
            }
            // With 40 items and a threshold of 8, a last visible position of 31 gives 40 <= 39, so
            // nothing happens. Position 32 gives 40 <= 40, which fires onLoadMore.
            if (totalItemCount <= lastVisibleItem + visibleThreshold && dy >= dylast) {
                mOnLoadMoreListener.onLoadMore()
                isLoading = true
            }
        }
    }
    // Highest position among the last visible items of all spans.
    private fun getLastVisibleItem(lastVisibleItemPositions: IntArray): Int {
        // An empty array returns 0. Otherwise the first entry seeds the maximum, so negative
        // entries still compare correctly: [5, 7, 6] gives 7.
        var maxSize = 0
        var index = 0
        while (index < lastVisibleItemPositions.size) {
            if (index == 0) {
                maxSize = lastVisibleItemPositions[index]
            } else if (lastVisibleItemPositions[index] > maxSize) {
                maxSize = lastVisibleItemPositions[index]
            }
            index++
        }
        return maxSize
    }
}
