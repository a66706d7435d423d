/*
 * Adds swipe-to-reveal rows to a RecyclerView. A row that is a ViewGroup with more than one child
 * slides its last child, the cover, left by up to the width of its first child, the menu.
 * onInterceptTouchEvent records the down point and claims the gesture once it is clearly
 * horizontal. onTouchEvent then moves the cover and snaps it open or shut on release. openRow
 * keeps at most one row open, because a down anywhere else closes it.
 */
package com.belvatia.video.production.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class SlideRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    private val slop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var startTx = 0f
    private var row: ViewGroup? = null
    private var openRow: ViewGroup? = null
    private var dragging = false

    private fun cover(r: ViewGroup): View = r.getChildAt(r.childCount - 1)

    private fun menuWidth(r: ViewGroup) = r.getChildAt(0).width.toFloat()

    private fun snap(r: ViewGroup, open: Boolean) {
        cover(r).translationX = if (open) -menuWidth(r) else 0f
        // Closing clears openRow only when that open row is this one.
        openRow = if (open) r else if (openRow === r) null else openRow
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
                dragging = false
                row = (findChildViewUnder(e.x, e.y) as? ViewGroup)?.takeIf { it.childCount > 1 }
                openRow?.let { if (it !== row) snap(it, false) }
                // Starting from the current offset lets an open row be dragged shut from
                // -menuWidth.
                row?.let { startTx = cover(it).translationX }
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = e.x - downX
                // The horizontal distance must exceed both the slop and twice the vertical
                // distance. With slop 16, dx 20 and dy 9 start a drag, but dy 11 does not.
                if (row != null && abs(dx) > slop && abs(dx) > abs(e.y - downY) * 2) {
                    dragging = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                    return true
                }
            }
        }
        return super.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        val r = row
        // Without a claimed horizontal drag, touches fall through to normal list scrolling.
        if (!dragging || r == null) return super.onTouchEvent(e)
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE ->
                cover(r).translationX = (startTx + e.x - downX).coerceIn(-menuWidth(r), 0f)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The row opens if released past half the menu width. With a 200 px menu, release
                // at -120 opens and release at -80 closes.
                snap(r, cover(r).translationX < -menuWidth(r) / 2)
                dragging = false
            }
        }
        return true
    }
}
