/*
 * Converts dp to pixels and makes a view's elevation rise as the content below it scrolls.
 */
package app.util

import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

/**
 * For example, 8f at a density of 2.0 gives 16 pixels.
 */
fun Float.dpToPx(displayMetrics: DisplayMetrics): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
    this, displayMetrics)

/**
 * Below a 12-pixel scroll offset, the elevation equals the offset in pixels. From 12 on it is
 * maxElevation. For example, with a maximum of 8, a scrollY of 5 gives 5 and a scrollY of 10 gives
 * 8.
 */
fun View?.applyScrollElevation(nestedScrollView: NestedScrollView?, maxElevation: Float) {
    this?.elevation = 0F
    nestedScrollView?.setOnScrollChangeListener { _: NestedScrollView, _:Int, scrollY:Int,
                                                  _: Int, _:Int->
        val elevation = when {
            scrollY < 12 -> scrollY.toFloat()
            else -> maxElevation
        }
        // Caps the value at maxElevation. The comparison uses maxElevation truncated to Int, so
        // with a maximum of 4.5, an offset of 4 gives 4.5.
        this?.elevation = if (elevation < maxElevation.toInt()) elevation else maxElevation
    }
}


fun View?.applyRecyclerElevation(rv : RecyclerView?, maxElevation: Float){
    this?.elevation = 0F
    // The listener is added, not replaced, so each call adds another one to the RecyclerView.
    rv?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // The offset is measured from the top of the list, which lets the elevation follow the
            // total scroll rather than each dy step.
            val scrollY = recyclerView.computeVerticalScrollOffset()
            val elevation = when {
                scrollY < 12 -> scrollY.toFloat()
                else -> maxElevation
            }
            this@applyRecyclerElevation?.elevation = if (elevation < maxElevation.toInt()) elevation else maxElevation
        }

    })

}
