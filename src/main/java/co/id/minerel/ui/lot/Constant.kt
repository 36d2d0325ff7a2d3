/*
 * Two view-type codes: 0 marks an item row, 1 a loading row.
 */
package co.id.minerel.ui.lot

object Constant {
    const val VIEW_TYPE_ITEM = 0
    const val VIEW_TYPE_LOADING = 1
}
