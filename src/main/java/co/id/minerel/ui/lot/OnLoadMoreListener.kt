/*
 * Declares one callback, onLoadMore, taking no arguments and returning nothing.
 */
package co.id.minerel.ui.lot

interface OnLoadMoreListener {
    fun onLoadMore()
}
