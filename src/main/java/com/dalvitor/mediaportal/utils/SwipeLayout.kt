package com.dalvitor.mediaportal.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * A feed row that the user swipes to the left: the last child (the row's content) follows the
 * finger and uncovers the first child (the row's action, e.g. save). Released past a third of the
 * width, the swipe counts as completed; the content then slides back. Only one row of a list swipes
 * at a time: a row does not start while the listener reports another row's position as selected.
 */
class SwipeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface SwipeListener {
        fun onSwipeClosed()
        fun getSelectedPosition(): Int?
        /** [rightSwiped] is 1 for a swipe that uncovered the action; [sentiment] is true when it passed the threshold. */
        fun onSwipeCompleted(rightSwiped: Int, sentiment: Boolean)
        fun onSwipeStarted()
        /** [adapterPosition] carries the content's offset: negative while it is swiped to the left. */
        fun onSwipeMoved(direction: Int, adapterPosition: Int, notifyCount: Int)
    }

    private var listener: SwipeListener? = null
    private var adapterPosition = RecyclerView.NO_POSITION
    private var enabledSwipe = true
    private var downX = 0f
    private var swiping = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    fun setAdapterPosition(position: Int) {
        adapterPosition = position
    }

    fun setSwipeListener(swipeListener: SwipeListener) {
        listener = swipeListener
    }

    fun setEnabledSwipe(enabled: Boolean) {
        enabledSwipe = enabled
    }

    /** Puts the content back over the action at once. */
    fun resetSwipe() {
        post { content()?.translationX = 0f }
    }

    private fun content() = if (childCount > 1) getChildAt(childCount - 1) else null

    private fun mayStart(): Boolean {
        val selected = listener?.getSelectedPosition() ?: RecyclerView.NO_POSITION
        return enabledSwipe && (selected == RecyclerView.NO_POSITION || selected == adapterPosition)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downX = ev.x
            MotionEvent.ACTION_MOVE -> if (!swiping && downX - ev.x > touchSlop && mayStart()) {
                swiping = true
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onSwipeStarted()
            }
        }
        return swiping
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!swiping) return super.onTouchEvent(event)
        val content = content() ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                content.translationX = (event.x - downX).coerceIn(-width.toFloat(), 0f)
                listener?.onSwipeMoved(-1, content.translationX.toInt(), 0)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                swiping = false
                val completed = event.actionMasked == MotionEvent.ACTION_UP && abs(content.translationX) > width / 3f
                if (completed) listener?.onSwipeCompleted(1, true)
                content.animate().translationX(0f).withEndAction { listener?.onSwipeClosed() }.start()
            }
        }
        return true
    }
}
