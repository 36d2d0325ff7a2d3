// Stand-in for the carousel's ImageListener (com.synnapps.carouselview): fills the ImageView of one
// page (stubs/, not the real library).
package com.synnapps.carouselview

import android.widget.ImageView

fun interface ImageListener {
    fun setImageForPosition(position: Int, imageView: ImageView)
}
