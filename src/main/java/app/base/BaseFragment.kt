/*
 * Base for fragments that inflate `layoutId`, get injected event bus, factory, permission builder
 * and clipboard, and build error and loader helpers on first use. Subclasses add subscriptions to
 * three bags, which `onPause`, `onStop` and `onDestroy` empty, so a bag's subscriptions last until
 * that callback. Each `onStart` passes `enabled` to `setBackNavigation`. The rest are helpers for
 * colors, drawables, the action bar height and margins.
 */
package app.base

import android.content.ClipboardManager
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.util.RxEventBus
import app.util.getColorStateListCompat
import app.util.getDrawableCompat
import app.util.setBackNavigation
import app.util.setMargins
import com.google.android.material.appbar.AppBarLayout
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.presentation.login.LoginActivity
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.karumi.dexter.DexterBuilder
import disposables.DisposableBag
import injection.InjectableFragment
import javax.inject.Inject

/**
 * Base class all fragments can use to inherit dependency injection.
 */
abstract class BaseFragment : InjectableFragment() {

    // Built on the host activity, not the injected application context: their dialogs need a window.
    val errorComponent by lazy { ErrorHandler(requireActivity()) }

    /**
     * Built on first access; `requireActivity` throws if the fragment is not attached, so the
     * first use must come while attached.
     */
    val loaderComponent by lazy { ProgressDialogHelper(requireActivity()) }

    @Inject
    lateinit var eventBus: RxEventBus

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var permission: DexterBuilder.Permission

    @Inject
    lateinit var clipboardManager: ClipboardManager

    val transitionDuration: Int = 300
    abstract val layoutId: Int
    open val enabled: Boolean = true

    protected val pauseDisposables = DisposableBag()
    protected val stopDisposables = DisposableBag()
    protected val destroyDisposables = DisposableBag()

    /**
     * Resolved from the theme on every read; returns 0 when the theme has no `actionBarSize`, e.g.
     * 56dp at density 3 gives 168 pixels.
     */
    val actionBarHeight: Int
        get() {
            val tv = TypedValue()
            return if (requireActivity().theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
            } else {
                0
            }
        }

    /**
     * Throws if the fragment has no activity or is hosted by another activity type; the same holds
     * for `mainActivity`.
     */
    val loginActivity: LoginActivity
        get() = activity as LoginActivity

    val mainActivity: MainActivity
        get() = activity as MainActivity

    /**
     * `attachToRoot` is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(layoutId, container, false)

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the back navigation state is applied again when the fragment
        // returns to the screen.
        this.setBackNavigation(enabled)
    }

    override fun onPause() {
        super.onPause()
        pauseDisposables.clear()
    }

    override fun onStop() {
        super.onStop()
        stopDisposables.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyDisposables.clear()
    }

    fun getTextColor(active: Boolean): ColorStateList {
        return if (active) {
            resources.getColorStateListCompat(R.color.white)
        } else {
            resources.getColorStateListCompat(R.color.neutral_900)
        }
    }

    fun getChevronDrawable(active: Boolean): Drawable {
        return if (active) {
            resources.getDrawableCompat(R.drawable.ic_chevron_down_grey_active_18_selected)
        } else {
            resources.getDrawableCompat(R.drawable.ic_chevron_down_grey_active_18)
        }
    }

    /**
     * Adds a top margin of the status bar height to the app bar.
     */
    open fun applyStatusBarInset() {
        // `getIdentifier` returns 0 when the platform has no such dimension, so the height falls
        // back to 0 and nothing changes.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        val height = if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0

        // Make adjustments only if status bar height is valid
        if (height > 0) {
            // `view` is null before `onCreateView` or after the view is destroyed, and a layout
            // may lack `appBarLayout`; either case is a no-op.
            val toolbar = view?.findViewById<AppBarLayout>(R.id.appBarLayout)

            // Make adjustments only if toolbar exist
            toolbar?.let {
                // Set top margin to view
                it.setMargins(0, height, 0, 0)
            }
        }
    }

    /**
     * Sets the bottom margin to `bottomMarginDp` as given, with no unit conversion, and forces
     * left, top and right to 0; does nothing when the layout params carry no margins.
     */
    fun setBottomMargin(view: View, bottomMarginDp: Int) {
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            // Unchanged margins ask for no new layout: callers in onGlobalLayout would otherwise
            // lay the screen out again on every frame.
            if (params.leftMargin == 0 && params.topMargin == 0 && params.rightMargin == 0 && params.bottomMargin == bottomMarginDp) return
            params.setMargins(0, 0, 0, bottomMarginDp)
            view.requestLayout()
        }
    }
}
