package app.base

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import app.util.RxEventBus
import com.dalvitor.mediaportal.presentation.base.webview.WebViewActivity
import disposables.DisposableBag
import injection.InjectableActivity
import javax.inject.Inject
import services.ServicesAvailability

/**
 * Base class all activities can use to inherit dependency injection, network error handling,
 * EventBus, and setting a toolbar as the support action bar.
 */
abstract class BaseActivity : InjectableActivity() {

    /**
     * When null, no content view is set here and the subclass must set one itself.
     */
    open val layoutId: Int? = null

    @Inject
    lateinit var rxEventBus: RxEventBus

    // Built on this activity, not the injected application context: its dialogs need a window.
    val errorComponent by lazy { ErrorHandler(this) }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private var dialog: AlertDialog? = null

    /**
     * stopDisposables is cleared on every onStop and destroyDisposables on onDestroy. Add
     * subscriptions to the bag matching their lifetime.
     */
    val stopDisposables = DisposableBag()
    val destroyDisposables = DisposableBag()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate restores the saved fragments
        supportFragmentManager.fragmentFactory = RestoredFragmentFactory()
        super.onCreate(savedInstanceState)

        // Initialize layout
        layoutId?.let { setContentView(it) }
        // Set the default toolbar if available
        setupActionBar()
        // Check services availability
        registerWithEventBus()

        // Draw KitKat with a translucent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Only on KitKat. On Lollipop and above the flag is cleared and the status bar made
            // transparent instead.
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true)
        }

        // Lollipop and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // clear FLAG_TRANSLUCENT_STATUS flag:
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
            // finally change the color
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Home finishes the activity, and the item is still passed to super.
                finish()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Setup the default action bar. This is called by {@link #onCreate}, and can be overridden by any
     * subclasses.
     */
    open fun setupActionBar() {
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // The services check runs in onCreate and again on every resume.
        registerWithEventBus()
    }

    override fun onStop() {
        super.onStop()
        stopDisposables.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyDisposables.clear()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    private fun registerWithEventBus() {
        // Offer a fix when the services check fails
        if (ServicesAvailability.getInstance().checkAvailability(this) != 0) {
            ServicesAvailability.getInstance().makeAvailable(this)
        }
    }

    fun openWebView() {
        val intent = Intent(this, WebViewActivity::class.java)
        startActivity(intent)
    }

    /**
     * Only the latest dialog is tracked. With dismiss false, the earlier one stays on screen and
     * dismissDialog no longer reaches it.
     */
    fun setDialog(alertDialog: AlertDialog, dismiss: Boolean) {
        if (dismiss)
            dismissDialog()

        dialog = alertDialog
    }

    fun dismissDialog() {
        dialog?.let {
            it.dismiss()
            dialog = null
        }
    }

    private fun setWindowFlag(bits: Int, on: Boolean) {
        val win = window
        val winParams = win.attributes
        if (on) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        // The attributes must be assigned back to the window before the flag change takes effect.
        win.attributes = winParams
    }
}
