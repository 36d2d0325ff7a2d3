// Stand-in for CarouselView (com.synnapps.carouselview): a FrameLayout holding one ImageView per
// page, the current one shown; a horizontal swipe moves to the next or previous page (wrapping
// round), and a tap on a page reports its position. Setting pageCount rebuilds the pages and asks
// the image listener to fill each (stubs/, not the real library).
package com.synnapps.carouselview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import kotlin.math.abs

class CarouselView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var imageListener: ImageListener? = null
    private var clickListener: ImageClickListener? = null
    private val pages = mutableListOf<ImageView>()
    private var current = 0
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var dragging = false

    /** Number of pages; setting it rebuilds the pages (and fills them if a listener is set). */
    var pageCount: Int = 0
        @JvmName("changePageCount")
        set(value) {
            field = maxOf(0, value)
            buildPages()
        }

    fun setPageCount(count: Int) {
        pageCount = count
    }

    fun setImageListener(listener: ImageListener) {
        imageListener = listener
    }

    fun setImageClickListener(listener: ImageClickListener) {
        clickListener = listener
    }

    private fun buildPages() {
        removeAllViews()
        pages.clear()
        for (position in 0 until pageCount) {
            val page = ImageView(context)
            page.setOnClickListener { clickListener?.onClick(position) }
            addView(page, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            pages.add(page)
        }
        current = if (pageCount == 0) 0 else minOf(current, pageCount - 1)
        showPage(current)
        fillPages()
    }

    private fun fillPages() {
        val listener = imageListener ?: return
        pages.forEachIndexed { position, page -> listener.setImageForPosition(position, page) }
    }

    private fun showPage(position: Int) {
        if (pages.isEmpty()) return
        current = (position % pages.size + pages.size) % pages.size
        pages.forEachIndexed { i, page -> page.visibility = if (i == current) VISIBLE else INVISIBLE }
    }

    // A horizontal drag past the touch slop is taken from the page (no tap) and turns the page.
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (abs(ev.x - downX) > touchSlop) dragging = true
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downX = ev.x
            MotionEvent.ACTION_UP -> {
                val dx = ev.x - downX
                if (abs(dx) > touchSlop) showPage(if (dx < 0) current + 1 else current - 1)
                dragging = false
            }
            MotionEvent.ACTION_CANCEL -> dragging = false
        }
        return true
    }
}
