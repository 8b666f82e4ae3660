/*
 * Detects the soft keyboard opening and closing by watching where the layout's bottom edge sits on
 * screen, and reports this through a KeyboardCallback. The constructor makes the watcher the focus
 * listener of every EditText in the layout's tree and starts a background MonitorThread. When a
 * field first gains focus, onFocusChange records the bottom and wakes the thread. The thread polls
 * until the bottom moves (onShow) and then until it returns (onHide), and then asks the handler to
 * clear the field's focus. The thread quits once the layout is detached from its window.
 */
package app.util

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * @param layout the layout to watch
 * @param im the InputMethodManager from the Activity. Can be null.
 */
class KeyboardFocusWatcher(layout: ViewGroup, im: InputMethodManager?) : View.OnFocusChangeListener {

    interface KeyboardCallback {
        fun onShow()
        fun onHide()
    }

    /**
     * Watches the bottom of the layout to detect the keyboard being shown and hidden.
     */
    private inner class MonitorThread : Thread() {

        private val running: AtomicBoolean = AtomicBoolean(true)
        private val lock = Object()

        private var callback: KeyboardCallback? = null

        fun signal() {
            synchronized(lock) {
                lock.notify()
            }
        }

        fun setCallback(callback: KeyboardCallback) {
            this.callback = callback
        }

        /**
         * The interrupt breaks a pending lock.wait with InterruptedException, which run catches
         * before it rechecks running.
         */
        fun quit() {
            running.set(false)
            interrupt()
        }

        override fun run() {
            while (running.get()) {
                synchronized(lock) {
                    try {
                        lock.wait()
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }

                // Compared with lastBottom, which onFocusChange captured just before signalling: a
                // top at y 100 and a height of 1700 give 1800, and if the keyboard shrinks the
                // height to 900 the bottom becomes 1000 and the first loop ends.
                var b = computeLayoutBottom()

                // 1. wait for layout change
                while (b == lastBottom && running.get()) {
                    b = computeLayoutBottom()
                }

                // if we get here now, this means we've detected a Keyboard.
                if (running.get()) {
                    callback!!.onShow()
                }

                // 2. now, wait for return to small.
                while (b >= lastBottom && running.get()) {
                    b = computeLayoutBottom()
                }

                // 3. now wait until the layout is back to its original bottom.
                while (b != lastBottom && running.get()) {
                    synchronized(lock) {
                        try {
                            // Unlike the first two loops, this one waits in 500 ms steps instead
                            // of spinning, until the bottom equals lastBottom again.
                            lock.wait(500)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    }

                    b = computeLayoutBottom()
                }

                // if we get here now, this means we've detected no Keyboard.
                if (running.get()) {
                    callback!!.onHide()
                }

                // Resetting lets the next focus gain capture a fresh bottom and signal again.
                if (focusHandled && running.get()) {
                    focusHandled = false
                }


                // clear the focus on the handler's thread
                if (running.get()) {
                    // Message 0 is the only code the handler acts on, so clearFocus runs on the
                    // handler's thread rather than on the monitor thread.
                    handler.obtainMessage(0).sendToTarget()
                }

            }
        }

    }

    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * runs the constructor, and that thread must have one.
     */
    @SuppressLint("HandlerLeak")
    private val handler: Handler

    private val monitor: MonitorThread

    private val layout: ViewGroup
    private val inputMethodManager:InputMethodManager?
    private var editTexts: MutableList<EditText>? = null
    private val screenCoords = IntArray(2)
    private var lastBottom: Int = 0
    private var focusedView: View? = null
    /**
     * Stays true from the first focus gain until the monitor sees the keyboard hide, so moving
     * focus between fields in that span does not signal again.
     */
    private var focusHandled = false

    init {
        this.layout = layout
        this.inputMethodManager = im

        makeFocusable()
        collectEditTexts(layout)
        monitor = MonitorThread()
        monitor.start()
        // The monitor ends when the layout leaves its window, which happens when its screen closes.
        layout.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = Unit
            override fun onViewDetachedFromWindow(v: View) = monitor.quit()
        })

        handler = object : Handler() {
            override fun handleMessage(m: Message) {
                val f = focusedView
                val what = m.what

                if (what == 0) {
                    if (f != null) {
                        f.clearFocus()
                        focusedView = null
                    }
                }

            }
        }

    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            // The latest focused view is recorded even during a running cycle, so the final
            // clearFocus targets that view.
            focusedView = v
            if (!focusHandled) {
                lastBottom = computeLayoutBottom()
                monitor.signal()
                focusHandled = true
            }
        }
    }

    private fun computeLayoutBottom(): Int {
        layout.getLocationOnScreen(screenCoords)
        return screenCoords[1] + layout.height
    }

    /**
     * Recurses depth-first into nested ViewGroups; editTexts is created on the first call and
     * collects every EditText found.
     */
    private fun collectEditTexts(group: ViewGroup) {

        if (editTexts == null) {
            editTexts = ArrayList()
        }

        val childCount = group.childCount
        for (i in 0..childCount - 1) {
            val v = group.getChildAt(i)
            if (v is ViewGroup) {
                collectEditTexts(v)
            }

            if (v is EditText) {
                val j = v
                j.onFocusChangeListener = this
                v.isCursorVisible = true

                editTexts!!.add(v)
            }
        }
    }

    private fun makeFocusable() {
        layout.isFocusable = true
        layout.isFocusableInTouchMode = true
    }

    /**
     * Must be called before any field gains focus, because run dereferences the callback with !!.
     */
    fun setCallback(mCallback: KeyboardCallback) {
        monitor.setCallback(mCallback)
    }

}
