package com.dalvitor.mediaportal.presentation.main

import android.content.Intent
import android.os.Bundle
import javax.inject.Inject
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import app.base.BaseActivity
import app.player.ChangeSentimentSheet
import app.player.SentimentCallback
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.feed.report.FeedReportViewModel
import app.login.BooleanFunctionAdapter
import app.navigation.directions.NewsFeedNavDirections
import app.topics.TopicViewModel
import app.util.getColorCompat
import app.util.makeVisible
import app.util.showToast
import app.newsfeed.adapter.ReportsViewModel
import app.reports.AddToReportAdapter
import app.reports.AddToReportBottomSheet
import com.google.android.material.snackbar.Snackbar
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.FeedTile
import com.dalvitor.mediaportal.domain.models.NewsFeed
import disposables.DisposableBag
import export.state.ExportReportState
import kotlinx.android.synthetic.main.activity_main.bottom_nav
import kotlinx.android.synthetic.main.activity_main.toolbar

/**
 * The main screen: the toolbar, the main navigation host with its graph (xml/main_nav_graph) and the
 * bottom navigation over the tabs. The screens it hosts reach it by casting their activity, for its
 * messages and for the subscriptions they hand to it.
 */
class MainActivity : BaseActivity() {

    override val layoutId: Int = R.layout.activity_main

    private lateinit var navController: NavController
    private lateinit var appBarConfiguration: AppBarConfiguration

    /**
     * Subscriptions of the sheets and lists that the hosted screens hand to this activity; cleared
     * when it is destroyed.
     */
    val compositeDisposable = DisposableBag()

    /**
     * The activity-scoped hub that the hosted screens share (activityViewModels).
     */
    private val feedReportViewModel: FeedReportViewModel by ViewModelLazy(
        FeedReportViewModel::class,
        MainActivityViewModelStoreOne(this)
    ) { viewModelFactory }

    /**
     * The activity-scoped topics: loaded here, so that the topic picker of any screen has them.
     */
    private val topicViewModel: TopicViewModel by ViewModelLazy(
        TopicViewModel::class,
        MainActivityViewModelStoreTwo(this)
    ) { viewModelFactory }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screens put their title (a feed's name) into the hub's pendingQuery.
        feedReportViewModel.pendingQuery.observe(this) { supportActionBar?.title = it }
        topicViewModel.loadTopics()
        // A start from a push notification brings its item along; a recreated activity has
        // already handled it.
        if (savedInstanceState == null) handlePushNotification(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handlePushNotification(intent)
    }

    /**
     * The tabs of the bottom navigation are the top-level destinations: they show no Up arrow. An
     * Up press that the graph cannot handle is not consumed.
     */
    override fun setupActionBar() {
        setSupportActionBar(toolbar)
        navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        appBarConfiguration = AppBarConfiguration.Builder(bottom_nav.menu)
            .setFallbackOnNavigateUpListener(BooleanFunctionAdapter(MainActivityFalseSupplier))
            .build()
        setupActionBarWithNavController(navController, appBarConfiguration)
        bottom_nav.setupWithNavController(navController)
        // The screens that hide the bars (report creation, the report preview) leave it to the
        // activity to show them again for the next screen.
        navController.addOnDestinationChangedListener { _, _, _ ->
            supportActionBar?.show()
            bottom_nav.makeVisible()
        }
    }

    override fun onSupportNavigateUp(): Boolean =
        navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }

    /**
     * Reads the extras a push notification puts on the intent (PushNotificationFactory, forwarded
     * by PushNotificationReceiver, SplashActivity and BiometricsActivity). popAllFragments takes
     * the user back to the first tab; the pushed item then opens in the item details, with the
     * feed tile of its saved search.
     */
    private fun handlePushNotification(intent: Intent?) {
        val extras = intent?.extras ?: return
        if (extras.getBoolean(EXTRA_POP_ALL_FRAGMENTS, false)) {
            navController.popBackStack(navController.graph.startDestination, false)
        }
        extras.getParcelable<NewsFeed>(EXTRA_NEWS_FEED)?.let { newsFeed ->
            navController.navigate(
                NewsFeedNavDirections.newsFeedDetails(0, null, extras.getParcelable<FeedTile>(EXTRA_FEED_TILE), newsFeed, null)
            )
        }
    }

    //<editor-fold desc="Messages">

    /**
     * A snackbar on a green background, or a toast when [isSnack] is false. [textSize] is in sp.
     */
    fun showSuccessMessage(message: String, isSnack: Boolean = false, textSize: Float? = null) {
        if (isSnack) showSnack(message, R.color.green_700, textSize) else showToast(message)
    }

    /**
     * A snackbar on a red background, or a toast when [isSnack] is false.
     */
    fun showErrorMessage(message: String, isSnack: Boolean = false) {
        if (isSnack) showSnack(message, R.color.red_700) else showToast(message)
    }

    /**
     * A snackbar on a grey background; a null message shows nothing.
     */
    fun showErrorMessageWithGreyBackground(message: String?) {
        message?.let { showSnack(it, R.color.neutral_700_base) }
    }

    /**
     * A plain snackbar, or a toast when [isSnack] is false.
     */
    fun showMessage(message: String, isSnack: Boolean = false) {
        if (isSnack) showSnack(message, R.color.neutral_900) else showToast(message)
    }

    /**
     * A snackbar, on a green background when it reports a success.
     */
    fun showSnackbar(message: String, isSuccess: Boolean = false) {
        showSnack(message, if (isSuccess) R.color.green_700 else R.color.neutral_900)
    }

    fun showToast(message: String) {
        showToast(message, Toast.LENGTH_SHORT)
    }

    /**
     * Shows over the bottom navigation while that is on screen.
     */
    private fun showSnack(message: String, @ColorRes background: Int, textSize: Float? = null) {
        Snackbar.make(findViewById(R.id.nav_host_fragment), message, Snackbar.LENGTH_LONG).apply {
            if (bottom_nav.visibility == View.VISIBLE) anchorView = bottom_nav
            view.setBackgroundColor(getColorCompat(background))
            textSize?.let { view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).textSize = it }
        }.show()
    }

    //</editor-fold>

    // reports: the add-to-report sheet of the feed screens
    private var addToReportSheet: AddToReportBottomSheet? = null

    /**
     * Shows the user's reports; a tap hands the report to [listener], "add and create report" runs
     * [onAddAndCreate]. The sheet shares the activity's ReportsViewModel with the report screens.
     */
    fun showAddToReport(listener: AddToReportAdapter.OnAddToReportListener, onAddAndCreate: () -> Unit) {
        dismissAddToReport()
        val reportsViewModel = ViewModelProvider(this, viewModelFactory)[ReportsViewModel::class.java]
        addToReportSheet = AddToReportBottomSheet(resources.displayMetrics.heightPixels / 2, reportsViewModel, listener, onAddAndCreate)
            .also { it.show(supportFragmentManager, "AddToReportBottomSheet") }
    }

    fun showReportOptions(listener: AddToReportAdapter.OnAddToReportListener, onAddAndCreate: () -> Unit) =
        showAddToReport(listener, onAddAndCreate)

    fun dismissAddToReport() {
        addToReportSheet?.takeIf { it.isAdded }?.dismiss()
        addToReportSheet = null
    }

    /** Feed items went into a report: the sheet closes. */
    fun onReportAdded() = dismissAddToReport()
    //<editor-fold desc="Feedback">

    /**
     * The app feedback of the settings; its progress arrives as the hub's export state.
     */
    fun submitFeedback(feedback: String) {
        feedReportViewModel.sendFeedback(feedback)
    }

    /**
     * Reports an issue with a news item to the account team; [item] shows the progress.
     */
    fun sendFeedback(feedback: String, newsFeed: NewsFeed, item: MenuItem?) {
        feedReportViewModel.sendIssueReport(feedback, newsFeed, item)
    }

    fun resetFeedbackState() {
        feedReportViewModel.postExportState(ExportReportState.Idle)
    }

    //</editor-fold>

    //<editor-fold desc="Item details sheets">

    private var bottomSheet: BottomSheetDialogFragment? = null

    /** The sentiment choices for the item on screen; [callback] hears the choice or the dismissal. */
    fun showChangeSentiment(callback: SentimentCallback) {
        dismissBottomSheet()
        bottomSheet = ChangeSentimentSheet(callback).also { it.show(supportFragmentManager, "ChangeSentimentSheet") }
    }

    fun dismissBottomSheet() {
        val sheet = bottomSheet ?: return
        bottomSheet = null
        if (sheet.isAdded) sheet.dismiss()
    }

    /**
     * Called as the item feedback closes. No feature-discovery tips exist in the app, so there is
     * nothing to show again.
     */
    fun showFeatureDiscoveries() = Unit

    //</editor-fold>
    // feeds: the filter sheet of the feed lists
    private var filterSheet: com.dalvitor.mediaportal.presentation.main.filter.FilterBottomSheet? = null

    /**
     * Shows the choices of one filter of a feed list: [listener] hears an applied filter
     * (onItemDeselected) and the sheet's dismissal (onItemSelected). The coverage filter lists the
     * user's feed tiles.
     */
    fun showFilterSheet(
        listener: com.dalvitor.mediaportal.presentation.main.filter.SelectionListener,
        filterOption: com.dalvitor.mediaportal.presentation.main.filter.FilterOption,
        isNewsFeedScreen: Boolean,
        isAllTopics: Boolean = false
    ) {
        dismissFilterSheet()
        val feedTiles = ViewModelProvider(this, viewModelFactory)[app.feed.report.FeedReportViewModel::class.java].feeds
        filterSheet = com.dalvitor.mediaportal.presentation.main.filter.FilterBottomSheet(compositeDisposable, this, listener, filterOption, feedTiles,
            resources.displayMetrics.heightPixels / 2, isNewsFeedScreen, isAllTopics)
            .also { it.show(supportFragmentManager, "FilterBottomSheet") }
    }

    fun dismissFilterSheet() {
        filterSheet?.takeIf { it.isAdded }?.dismiss()
        filterSheet = null
    }

    // sort: the sort sheet of the feed lists, the search and the export
    /**
     * Shows the sort field and direction of a feed list ([isFromFeed]), the search or the export
     * ([isExport]); [sortListener] hears Apply.
     */
    fun showSortSheet(
        isExport: Boolean,
        isFromFeed: Boolean = false,
        sortListener: com.dalvitor.mediaportal.presentation.main.search.sort.SortFragment.OnApplySortListener
    ) {
        com.dalvitor.mediaportal.presentation.main.search.sort.SortFragment(isExport, isFromFeed, sortListener)
            .show(supportFragmentManager, "SortFragment")
    }

    fun showSortDialog(
        isExport: Boolean,
        listener: com.dalvitor.mediaportal.presentation.main.search.sort.SortFragment.OnApplySortListener
    ) = showSortSheet(isExport, sortListener = listener)

    /** Raises the app bar while a sort list is scrolled to its top, flat otherwise. */
    fun setAppBarElevated(elevated: Boolean) {
        findViewById<android.view.View>(R.id.appBarLayout)?.elevation =
            if (elevated) resources.getDimension(R.dimen.app_bar_elevation) else 0f
    }

    // export: the group and format sheets of the feed-item export dialog
    @Inject
    lateinit var userSessionStore: app.domain.repository.UserSessionStore
    private var groupSheet: ui.groupby.GroupByBottomSheet? = null

    /** The grouping choices of the export dialog, [groupByOption] ticked; [listener] hears a choice. */
    fun showGroupByOptions(listener: ui.groupby.GroupByBottomSheet.OnGroupSelectListener, groupByOption: ui.groupby.GroupByOption) {
        dismissGroupSheet()
        groupSheet = ui.groupby.GroupByBottomSheet(compositeDisposable, this, resources.displayMetrics.heightPixels / 2, groupByOption, listener)
            .also { it.show(supportFragmentManager, "GroupByBottomSheet") }
    }

    fun dismissGroupSheet() {
        groupSheet?.takeIf { it.isAdded }?.dismiss()
        groupSheet = null
    }

    /** The export formats, PDF and/or an e-mail to the user's own address; [listener] hears the choice. */
    fun showExportOptions(listener: export.state.ReportPickerListener) {
        export.state.EmailExportBottomSheet(this, userSessionStore.getUserProfile()?.email.orEmpty(),
            feedReportViewModel.tabReportAction.value, listener).show(supportFragmentManager, "EmailExportBottomSheet")
    }

    companion object {
        const val EXTRA_NEWS_FEED = "com.dalvitor.mediaportal.pushNotification.newsFeed"
        const val EXTRA_FEED_TILE = "com.dalvitor.mediaportal.pushNotification.feedTile"
        const val EXTRA_POP_ALL_FRAGMENTS = "com.dalvitor.mediaportal.pushNotification.popAllFragments"
    }
}
