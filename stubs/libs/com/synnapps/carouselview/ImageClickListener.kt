// Stand-in for the carousel's ImageClickListener (com.synnapps.carouselview): told the position of
// the tapped page (stubs/, not the real library).
package com.synnapps.carouselview

fun interface ImageClickListener {
    fun onClick(position: Int)
}
