/*
 * Declares one no-argument callback, onLoadMore, for implementers to provide.
 */
package co.id.minerel.ui.motorauction

interface OnLoadMoreListener {
     fun onLoadMore()
}
