/*
 * View helpers for margins, visibility, a press-scale animation and inflation into a parent group.
 * setMargins treats 0 as "keep the current margin", so it cannot set a margin to zero, and it does
 * nothing when the layout params carry no margins.
 */
package app.util

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

fun View.setMargins(
    left: Int,
    top: Int,
    right: Int,
    bottom: Int
) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.setMargins(
            if (left == 0) it.leftMargin else left,
            if (top == 0) it.topMargin else top,
            if (right == 0) it.rightMargin else right,
            if (bottom == 0) it.bottomMargin else bottom
        )
        requestLayout()
    }
}

fun View.makeVisible() {
    visibility = View.VISIBLE
}

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

fun View.makeGone() {
    visibility = View.GONE
}

fun View.setVisibleOrGone(visible: Boolean) {
    if (visible) makeVisible() else makeGone()
}

@SuppressLint("ClickableViewAccessibility")
fun View.onScaleTouch(event: MotionEvent): Boolean {
    return when (event.action) {
        MotionEvent.ACTION_DOWN -> {
            animate().scaleX(0.95f).scaleY(0.95f).setStartDelay(0).setDuration(100).start()
            false
        }
        MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
            animate().scaleX(1.0f).scaleY(1.0f).setStartDelay(100).setDuration(100).start()
            false
        }

        else -> {
            // The event is never consumed
            false
        }
    }
}

/**
 * With attachToRoot false, the view gets this group's layout params but is not added to it.
 */
fun ViewGroup.inflate(
    layoutId: Int,
    attachToRoot: Boolean = false
): View =
    LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)
