/*
 * Base ItemTouchHelper callback for left-swipe deletion of RecyclerView rows, leaving onSwiped to
 * subclasses. Dragging is refused, and a swipe must cover 70% of the row's width to count. Each
 * frame, onChildDraw clips to a rounded rectangle and paints the row's white base. It then either
 * restores the row background when a released row is back at rest, or paints a red strip and a
 * delete icon, and finally lets the superclass translate the row over them. While swipeEnabled is
 * false, nothing is drawn and the row is not translated.
 */
package app.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dalvitor.mediaportal.R

abstract class SwipeToDeleteCallback(
    context: Context
) : ItemTouchHelper.Callback() {

    /**
     * Starts false; it only gates drawing and leaves getMovementFlags unchanged.
     */
    var swipeEnabled = false

    private val deleteBackgroundColor = ContextCompat.getColor(context, R.color.red_700)
    private val rowBackgroundColor = ContextCompat.getColor(context, android.R.color.white)

    private val deleteBackground = GradientDrawable()
    private val rowBackground = GradientDrawable()

    /**
     * Corner radius of the clip path, taken from a margin dimension.
     */
    private val cornerRadius = context.resources.getDimension(R.dimen.margin_padding_default)
    private val clipPath = Path()
    private val itemBounds = RectF()

    private fun Canvas.clearRect(left: Float, top: Float, right: Float, bottom: Float) {
        drawRect(left, top, right, bottom, clearPaint)
    }

    /**
     * The CLEAR transfer mode makes drawRect erase pixels to transparent instead of painting them.
     */
    private val clearPaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    private val deleteIcon: Drawable? =
        ContextCompat.getDrawable(context, R.drawable.ic_delete_white)

    /**
     * Both sizes are 0 when the drawable is missing, so the icon bounds below collapse to zero
     * width and height.
     */
    private val iconWidth = deleteIcon?.intrinsicWidth ?: 0
    private val iconHeight = deleteIcon?.intrinsicHeight ?: 0

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float = 0.7f

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    /**
     * Allows no drag directions and only a leftward swipe.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder
    ): Int = makeMovementFlags(0, ItemTouchHelper.LEFT)

    /**
     * dX is negative while swiping left, so right + dX is the left edge of the revealed strip; a
     * 1000-px-wide row at dX = -300 reveals x 700 to 1000.
     */
    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        if (swipeEnabled) {
            val itemView = viewHolder.itemView
            val height = itemView.height

            itemBounds.set(
                itemView.left.toFloat(),
                itemView.top.toFloat(),
                itemView.right.toFloat(),
                itemView.bottom.toFloat()
            )
            // The path is reused every frame, so it is reset before the current bounds are added;
            // the clip then rounds the corners of everything drawn after it, including the
            // superclass's row.
            clipPath.reset()
            clipPath.addRoundRect(itemBounds, cornerRadius, cornerRadius, Path.Direction.CW)
            c.clipPath(clipPath)

            // Only a released row with no remaining offset counts as cancelled.
            val isCancelled = dX == 0f && !isCurrentlyActive

            // Always draw row background first (covers unswiped part)
            rowBackground.setColor(rowBackgroundColor)
            // Pulls the right edge in by the swipe distance, so the white base covers only the
            // part not yet revealed.
            rowBackground.setBounds(
                itemView.left,
                itemView.top,
                itemView.right + dX.toInt(),
                itemView.bottom
            )
            rowBackground.draw(c)


            if (isCancelled) {
                c.clearRect(
                    itemView.right + dX,
                    itemView.top.toFloat(),
                    itemView.right.toFloat(),
                    itemView.bottom.toFloat()
                )
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                // Gives the item view its ripple background again once it has settled without a
                // swipe.
                itemView.setBackgroundResource(R.drawable.bg_ripple_white_16radius)
                return
            }

            // Draw delete red background
            deleteBackground.setColor(deleteBackgroundColor)
            // The red strip spans exactly the revealed width, from right + dX to the row's right
            // edge.
            deleteBackground.setBounds(
                itemView.right + dX.toInt(),
                itemView.top,
                itemView.right,
                itemView.bottom
            )
            deleteBackground.draw(c)

            // Centres the icon vertically and makes its right margin equal to the vertical gap; a
            // row 120 px high with a 48-px icon gives a 36-px margin. The icon stays fixed at the
            // right end and comes into view as the row, drawn later, slides off it.
            val iconTop = itemView.top + (height - iconHeight) / 2
            val iconMargin = (height - iconHeight) / 2
            val iconLeft = itemView.right - iconMargin - iconWidth
            val iconRight = itemView.right - iconMargin
            val iconBottom = iconTop + iconHeight
            deleteIcon?.setBounds(iconLeft, iconTop, iconRight, iconBottom)
            deleteIcon?.draw(c)

            // Draw the dragged row on top
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }

}
