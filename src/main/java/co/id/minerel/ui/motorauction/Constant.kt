/*
 * Holds two integer view-type codes: 0 for an item row, 1 for a loading row.
 */
package co.id.minerel.ui.motorauction

object Constant {

    const val VIEW_TYPE_ITEM = 0
    const val VIEW_TYPE_LOADING = 1


}
