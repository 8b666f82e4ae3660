/*
 * Pools bitmaps by allocation byte count. put files each bitmap under its size in keyPool and
 * bumps a per-size tally in sizeCounts. get picks the smallest pooled size at or above the
 * request, removes one bitmap of that size and reconfigures it to the requested width, height and
 * config. Both structures must stay in step, so each removal from get or removeLast decrements
 * that size's tally.
 */
package app.bitmappool

import android.graphics.Bitmap
import java.util.TreeMap
import app.collection.LinkedMultimap
import app.imageutil.BitmapSizes
import app.imageutil.Bitmaps

/**
 * A [PoolStrategy] for pooling [Bitmap]s by their in memory size in bytes.
 */
class SizeStrategy : PoolStrategy {
    companion object
    private val keyPool = LinkedMultimap<Int, Bitmap>()
    /**
     * Sorted so ceilingKey can find the next size up; a size whose tally reaches zero is removed
     * rather than kept at 0.
     */
    private val sizeCounts = TreeMap<Int, Int>()

    private fun decrementSize(
        size: Int
    ) {
        val current = sizeCounts.getValue(size)
        val newValue = current - 1
        if (newValue == 0) {
            sizeCounts.remove(size)
        } else {
            sizeCounts[size] = newValue
        }
    }

    override fun keyFor(
        width: Int,
        height: Int,
        config: Bitmap.Config
    ): String {
        val bitmapSize = BitmapSizes.calculateAllocationByteCount(width, height, config)
        return "[$bitmapSize]"
    }


    override fun put(
        bitmap: Bitmap
    ) {
        val size = Bitmaps.allocationByteCount(bitmap)
        keyPool.put(size, bitmap)
        val current = sizeCounts[size]
        val newValue = if (current == null) 1 else current + 1
        sizeCounts[size] = newValue
    }

    override fun describe(
        bitmap: Bitmap
    ): String {
        return "[" + Bitmaps.allocationByteCount(bitmap) + "]"
    }

    override fun get(
        width: Int,
        height: Int,
        config: Bitmap.Config
    ): Bitmap? {
        // Example: a 1000-byte request with pooled sizes 1200 and 5000 takes 1200. With only 5000
        // pooled, 5000 exceeds 4000, so bestSize stays 1000.
        val size = BitmapSizes.calculateAllocationByteCount(width, height, config)
        // Accept a larger pooled size, but at most four times the requested one.
        val bestSize = sizeCounts.ceilingKey(size)?.takeIf { it <= size * 4 } ?: size
        return keyPool.remove(bestSize)?.also {
            decrementSize(bestSize)
            it.reconfigure(width, height, config)
        }
    }

    override fun removeLast(): Bitmap? {
        return keyPool.removeLast()?.also {
            decrementSize(it.allocationByteCount)
        }
    }

    override fun toString(): String {
        return "SizeStrategy: entries=$keyPool, sizes=$sizeCounts"
    }
}
