package app.player

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.reports.AddToReportAdapter
import app.base.BaseFragment
import app.feed.report.FeedReportViewModel
import app.feed.report.FeedReportViewModel.ComplianceAction
import app.newsfeed.adapter.ReportsViewModel
import app.report3.ReportSharingViewModel
import app.feed.ReportResult
import app.topics.TopicLookup
import app.topics.TopicOrderState
import app.topics.TopicViewModel
import app.util.applyScrollElevation
import app.util.buildSourceName
import app.util.dpToPx as convertDpToPx
import app.util.createSimpleDialog
import app.util.dpToPx
import app.util.findAllIndices
import app.util.getColorCompat
import app.util.getDrawableCompat
import app.util.getRadioImageResId
import app.util.isBlog
import app.util.isBroadcast
import app.util.isFacebook
import app.util.isInstagram
import app.util.isOnlineNews
import app.util.isPrint
import app.util.isSocialNetworkEmbed
import app.util.isTwitter
import app.util.isYoutube
import app.util.loadImageWithFailureCallback
import app.util.lockToPortrait
import app.util.makeGone
import app.util.makeVisible
import app.util.observeEvents
import app.util.openHyperlink
import app.util.setLightStatusBar
import app.util.setVisibleOrGone
import app.util.showCopyrightDialog
import app.util.showLoadingDialog
import app.util.showSingleInputDialog
import app.util.startShareIntent
import app.util.stripControlChars
import app.util.unlockOrientation
import app.video.VideoFullScreenListener
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackPreparer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.Loader
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.button.MaterialButton
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.customUI.DateAndTimeTextView
import com.dalvitor.mediaportal.customUI.KeywordTextView
import com.dalvitor.mediaportal.customUI.NewsFeedTextView
import com.dalvitor.mediaportal.customUI.StatedAppBarLayout
import com.dalvitor.mediaportal.customWebView.SocialNetworkWebView
import com.dalvitor.mediaportal.customWebView.YoutubeWebView
import com.dalvitor.mediaportal.domain.models.FeedTile
import com.dalvitor.mediaportal.domain.models.Keyword
import com.dalvitor.mediaportal.domain.models.MediaType
import com.dalvitor.mediaportal.domain.models.NewReport
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.Sentiment
import com.dalvitor.mediaportal.domain.models.SimpleText
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.presentation.main.filter.AddToTopicDialogFragment
import com.dalvitor.mediaportal.presentation.main.filter.TopicFilterListener
import com.jakewharton.rxbinding3.view.clicks
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.TimerTask

/**
 * Implements the player preparer and the keyword, sentiment, topic and report callbacks, so the
 * adapters and bottom sheets it opens call straight back into it. Views are looked up by id at
 * each use rather than cached, so every method that calls requireView() needs the fragment view to
 * exist when it runs.
 */
class NewsFeedDetailsFragment : BaseFragment(),
    VideoFullScreenListener,
    PlaybackPreparer,
    KeywordAdapter.OnShowMoreListener, SentimentCallback, TopicFilterListener,
    AddToReportAdapter.OnAddToReportListener {


    /** Adapters */
    private val metadataAdapter = MetaDataAdapter()
    /**
     * Receives either the collapsed keyword list from getKeywordsToShow (up to six entries plus a
     * show-more entry) or, after onShowMore, the full keyword list.
     */
    private val keywordAdapter = KeywordAdapter()

    /**
     * Taken from the rvKeywords RecyclerView in onViewCreated, so it must not be read before that
     * point. The cast throws if the layout gives that list a different layout manager.
     */
    private lateinit var flexBoxLayoutManager: FlexboxLayoutManager
    /**
     * Starts true and is flipped to false once, by the first non-loading player callback in
     * updatePlayerVisibility, which then shows the play overlay. After that, further callbacks
     * only enable the player controller.
     */
    private var thumbnailShown = true
    /**
     * Non-daemon timer used by startProgressTimer; every onResume schedules one task on it.
     * onDestroy cancels it, and java.util.Timer rejects any schedule after cancel with
     * IllegalStateException.
     */
    private val delayTimer = Timer("delay", false)
    private var retryRequested = false
    /**
     * Holds the sentiment last picked in the sentiment sheet. onSentimentState copies it into
     * newsFeed and the shared feed list only when the update reports Idle, so if Idle arrives
     * before any pick, the initial NOT_SCORED is what gets copied.
     */
    private var sentiment: Sentiment = Sentiment.NOT_SCORED
    /**
     * True from showSkeletonsForState until hideSkeletons runs at the end of updateHeader. While
     * it is true, onContentRightClick ignores taps.
     */
    private var skeletonVisible = false
    /**
     * Local copy of the displayed item, set by updateKeywords and seeded by updateCopyrightLayout
     * when still null. All three sentiment-button styling methods read its sentiment, and
     * onShowMore and onReportSelected use it as well.
     */
    private var newsFeed: NewsFeed? = null
    /**
     * Captured in onCreateOptionsMenu and returned by getOptionsMenu; it stays null until the menu
     * has been inflated.
     */
    private var optionsMenu: Menu? = null
    /**
     * Ensures the PLAY compliance log is sent only on the first transition to playing during this
     * fragment instance. Later pause/play cycles do not log again.
     */
    private var mediaPlaying: Boolean = false
    /********************************************************************************************
     * Fragment initialization
     *******************************************************************************************/
    override val layoutId get() = R.layout.fragment_news_feed_details

    /**
     * feedViewModel and videoViewModel are scoped to this fragment. The report, topic and
     * feed-report view models are activity-scoped, so their state such as allNewsFeeds,
     * reloadTriggerFeed and reportResult is shared with other screens of the activity.
     */
    private val feedViewModel: NewsFeedDetailViewModel by viewModels { viewModelFactory }
    private val mediaActionsViewModel: FeedReportViewModel by activityViewModels { viewModelFactory }
    private val videoViewModel: PlayerViewModel by viewModels { viewModelFactory }
    private val topicViewModel: TopicViewModel by activityViewModels { viewModelFactory }
    private val reportViewModel: ReportsViewModel by activityViewModels { viewModelFactory }

    /********************************************************************************************
     * Activity Composition
     *******************************************************************************************/

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        requireActivity().setLightStatusBar(true)
        // The argument keys must match those written in newInstance. A missing key yields null,
        // and the view model receives that null as-is.
        feedViewModel.setNewsFeed(arguments?.getParcelable("feed.newsFeedDetails.newsFeed"))
        feedViewModel.setFeedTile(arguments?.getParcelable("feed.newsFeedDetails.feedTile"))
        feedViewModel.setSearchText(arguments?.getString("feed.newsFeedDetails.searchText"))
        feedViewModel.setTopicId(arguments?.getString("feed.newsFeedDetails.topicId"))
        // LiveData hands its latest value to each new observer. Clearing it here, before
        // observeShareMessage attaches, keeps a share left over in a surviving view model from
        // relaunching the share sheet when the fragment is recreated.
        feedViewModel.shareMessage.value = null

        // These observers use the fragment lifecycle and are registered before any view exists.
        // LiveData delivers only while the owner is at least started, which happens after
        // onViewCreated, so the handlers' requireView() calls find a view at that point.
        feedViewModel.connectionState.observe(this, ::onSentimentState)
        feedViewModel.topicUpdateState.observe(this, ::handleBottomSheetAction)
        // Despite their names, these observe the view model's hlsUrl, broadcastUrl and license
        // image and notice streams; see each method.
        observeSearchQuery()
        observeTopicName()
        observeLexisNexisLogo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a returning request code of 10000 while sharing is still enabled counts as a
        // cancelled share. The result code and data are not checked, so any return with that code
        // is tracked. The ShareApp event and onStop both turn sharing off, which suppresses this
        // tracking.
        if (requestCode == 10000 && feedViewModel.isSharingEnabled()) {

            feedViewModel.trackShareCancelled()
        }
    }
    /********************************************************************************************
     * View Observers & Behaviour
     *******************************************************************************************/
    @SuppressLint("FragmentLiveDataObserve")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Skeletons are shown first so placeholders cover the content until viewState delivers.
        // The skeleton chosen depends on the feedTile and searchText already set in onCreate.
        super.onViewCreated(view, savedInstanceState)
        /** Set initial views and observe state changes */

        showSkeletonsForState()

        observeShareMessage()

        // The app bar belongs to the activity, so its elevation is tied to this fragment's scroll
        // view through the activity's view tree.
        requireActivity().findViewById<StatedAppBarLayout>(R.id.appBarLayout)
            .applyScrollElevation(
                requireView().findViewById<NestedScrollView>(R.id.mainScrollView),
                resources.getDimension(R.dimen.app_bar_elevation)
            )

        requireView().findViewById<RecyclerView>(R.id.rvBottomMetaData).adapter = metadataAdapter
        // Row direction with start justification makes keyword chips wrap left-aligned across
        // lines.
        flexBoxLayoutManager = requireView().findViewById<RecyclerView>(R.id.rvKeywords).layoutManager as FlexboxLayoutManager
        flexBoxLayoutManager.apply {
            flexDirection = FlexDirection.ROW
            justifyContent = JustifyContent.FLEX_START
        }

        requireView().findViewById<RecyclerView>(R.id.rvKeywords).adapter = keywordAdapter

        // Loading and the VIEW compliance log happen only when a feed came in the arguments; with
        // no feed, no load starts and viewState has nothing to render. The log is sent once per
        // view creation, so it is sent again when the view is recreated.
        feedViewModel.newsFeed?.let {
            feedViewModel.loadMediaItem()
            mediaActionsViewModel.sendComplianceLog(
                it,
                ComplianceAction.VIEW
            )
        }

        // Success renders the item. FailureWithOldData renders the stale item and adds an error
        // plus a retry icon. Failure shows the error and navigates back once it is acknowledged.
        // Idle only hides the empty layout.
        feedViewModel.viewState.observe(this@NewsFeedDetailsFragment) {
            when (it) {
                is NewsFeedState.Idle -> hideEmptyLayout()
                is NewsFeedState.FailureWithOldData -> {
                    updateHeader(it.oldData)
                    // Keeps the start, top and right padding, and replaces only the bottom padding
                    // with the text_size_xxxlarge dimension converted to pixels.
                    requireView().findViewById<TextView>(R.id.tvContent).setPadding(
                        requireView().findViewById<TextView>(R.id.tvContent).paddingStart, requireView().findViewById<TextView>(R.id.tvContent).paddingTop, requireView().findViewById<TextView>(
                            R.id.tvContent
                        ).paddingRight, resources.getDimensionPixelOffset(
                            R.dimen.text_size_xxxlarge
                        )
                    )

                    errorComponent.showError(it.exception)
                    this.view?.findViewById<ProgressBar>(R.id.progressBar)?.makeGone()
                    requireView().findViewById<ImageView>(R.id.ivRetry).makeVisible()
                    // Retry reloads only while the view model still holds a feed. The icon stays
                    // visible until a later state or a player callback hides it.
                    requireView().findViewById<ImageView>(R.id.ivRetry).setOnClickListener {
                        if (feedViewModel.newsFeed != null) {
                            feedViewModel.loadMediaItem()
                        }
                    }
                }
                is NewsFeedState.Failure -> {
                    errorComponent.showError(it.exception, callback = {
                        findNavController().navigateUp()
                    })

                }

                is NewsFeedState.Success -> updateHeader(it.data)
                else -> {
                }
            }
        }


        // The same collapsed feedback flows are wired here: view-model events, the share-app bus
        // event, media availability and report results.
        observeViewModelEvents(this@NewsFeedDetailsFragment)
        observeSubscription()
        observeRelatedSections()
        observeReportResult()
        requireView().findViewById<Button>(R.id.sentimentButton).setOnClickListener {
            onSentimentClick(this@NewsFeedDetailsFragment, it)
        }
        // onResume sets saveState from isDatabaseSaved on every resume, so applySavedState runs
        // again each time the screen comes back.
        feedViewModel.saveState.observe(this@NewsFeedDetailsFragment, ::applySavedState)
        // Restrictions are applied here from the argument feed, before any load result arrives.
        // updateHeader applies them again after rendering, so anything its section updates showed
        // is hidden again.
        updateCopyrightLayout()
        updateContentRightState()
        setContentRightLayout()
    }

    /**
     * A null value means there is nothing to share and is skipped; the intent is built only from
     * non-null share content.
     */
    private fun observeShareMessage() {
        feedViewModel.shareMessage.observe(viewLifecycleOwner) { shareContent ->
            if (shareContent != null) {
                startShareIntent(shareContent.title, shareContent.subject, shareContent.text)
            }
        }
    }

    private fun observeViewModelEvents(fragment: NewsFeedDetailsFragment) {
        fragment.feedViewModel.feedEvents.observeEvents(fragment) {

            when (it) {
                FeedEvent.Dismiss -> feedViewModel.newsFeed?.let { feed ->
                    fragment.context?.showCopyrightDialog {
                        feedViewModel.shareNewsFeed(
                            feed,
                            mediaActionsViewModel.isMediaStreamVisible(feed),
                            requireView().findViewById<NewsFeedTextView>(R.id.tvAuthor).text.toString(),
                            getString(R.string.sharing_content_right_message)
                        )
                    }
                }
                FeedEvent.Back -> feedViewModel.newsFeed?.let { feed ->
                    feedViewModel.shareNewsFeed(
                        feed,
                        mediaActionsViewModel.isMediaStreamVisible(feed),
                        requireView().findViewById<NewsFeedTextView>(R.id.tvAuthor)
                            .text.toString(),
                        getString(R.string.sharing_content_right_message)
                    )
                }
                else -> {
                }
            }
        }
    }

    /**
     * A ShareApp event on the bus turns sharing off, which stops onActivityResult from recording a
     * cancelled share. The subscription lives until destroy.
     */
    private fun observeSubscription() {
        eventBus.observeEvents(FeedEvent.ShareApp::class.java)
            .subscribe({
                feedViewModel.setSharingEnabled(false)
            }, { it.printStackTrace() })
            .let { destroyDisposables.add(it) }
    }

    private fun observeRelatedSections() {
        feedViewModel.mediaAvailability.observe(this) { isMediaAvailable ->
            if (isMediaAvailable
                && !isCopyrightRestricted()
                && !isContentRightsRestricted()
            ) {
                requireView().findViewById<MaterialButton>(R.id.btnViewOriginal)
                    .makeVisible()
            } else {
                requireView().findViewById<MaterialButton>(R.id.btnViewOriginal)
                    .makeGone()
                feedViewModel.newsFeed?.let { feed ->
                    if (feed.skyNewsRestricted() && isMediaAvailable) {
                        requireView().findViewById<MaterialButton>(R.id.btnViewOriginal)
                            .makeVisible()
                    }
                }

            }

        }
    }

    /**
     * contentIfNotHandled returns the payload once, so a result is acted on a single time even if
     * the observer is re-attached. On success, the shared report state is reset before the message
     * is shown, and the plural form is chosen by the number of items added.
     */
    private fun observeReportResult() {
        reportViewModel.reportResult.observe(viewLifecycleOwner) {
            when (val result = it.contentIfNotHandled) {
                is ReportResult.ReportSuccess -> {
                    reportViewModel.resetReportState()
                    val successMessage =
                        resources.getQuantityString(R.plurals.adding_miv_1_topic, result.noOfItems,
                            result.noOfItems, result.reportName)
                    mainActivity.showSuccessMessage(successMessage, true)
                }
                is ReportResult.ReportFailure -> errorComponent.showError(result.exception)
                else -> {
                }
            }
        }
    }

    private fun isContentRightsRestricted(): Boolean {
        val feed = feedViewModel.newsFeed
        // Without a feed this reports unrestricted; with one, the view model's rule decides.
        if (feed != null) return feedViewModel.isRestricted(feed)
        return false
    }

    private fun isCopyrightRestricted(): Boolean {
        // A null feed or a null flag both count as not restricted.
        return feedViewModel.newsFeed?.isCopyRightRestricted ?: false
    }

    /********************************************************************************************
     * Views
     *******************************************************************************************/
    private fun showSkeletonsForState() {
        // One of four skeletons is picked by two tests: whether sentiments apply (shown, or paging
        // is still loading) and whether feedTile and searchText are both null, which selects the
        // saved* variants. For example, sentiments hidden with a tile present shows
        // noSentimentsSkeleton. All four are hidden again by hideSkeletons.
        skeletonVisible = true
        if (mediaActionsViewModel.showSentiments || (mediaActionsViewModel.isPagingLoadingResult.value == true)) {
            if (feedViewModel.feedTile == null && feedViewModel.searchText == null) {
                requireView().findViewById<View>(R.id.savedWithSentimentsSkeleton).makeVisible()
            } else {
                requireView().findViewById<View>(R.id.withSentimentsSkeleton).makeVisible()
            }
        } else {
            requireView().findViewById<View>(R.id.withSentimentsSkeleton).makeGone()
            if (feedViewModel.feedTile == null && feedViewModel.searchText == null) {
                requireView().findViewById<View>(R.id.savedNoSentimentsSkeleton).makeVisible()
            } else {
                requireView().findViewById<View>(R.id.noSentimentsSkeleton).makeVisible()
            }
        }
    }

    private fun setSentimentButtonState() {
        // Visibility follows showSentiments, but while a paging load is running the button is
        // forced visible and disabled whatever that flag says.
        requireView().findViewById<Button>(R.id.sentimentButton)
            .setVisibleOrGone(mediaActionsViewModel.showSentiments)
        if ((mediaActionsViewModel.isPagingLoadingResult.value == true)) {
            requireView().findViewById<Button>(R.id.sentimentButton).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.sentimentButton).isEnabled = false
        }
    }

    private fun updateHeader(feedItem: NewsFeed) {
        // An absent feed tile gives an empty title. If the view model's title is empty after
        // updateTitle, both the title and its spacer are removed.
        requireView().findViewById<TextView>(R.id.feedTileTitle).text = feedViewModel.feedTile?.title ?: ""
        feedViewModel.updateTitle(requireView().findViewById<TextView>(R.id.feedTileTitle).text.toString())
        if (feedViewModel.title.isEmpty()) {
            requireView().findViewById<View>(R.id.title_extra_space).makeGone()
            requireView().findViewById<TextView>(R.id.feedTileTitle).makeGone()
        }
        // Sections are filled in a fixed order: embeds, icon, author line, timestamp, sentiment
        // state, keywords, description, image, related lists, metadata, player, sentiment button,
        // then the headline. Restrictions are re-applied last so they can hide what the earlier
        // steps made visible.
        setupYoutubeAndSocial(feedItem)

        with(requireView().findViewById<ImageView>(R.id.ivMediaIcon)) {
            setImageDrawable(requireContext().getDrawableCompat(feedItem.mediaIcon))
        }

        val feedTextView =
            requireView().findViewById<NewsFeedTextView>(R.id.tvAuthor).apply {

                authors = feedItem.author
                preposition = getString(feedItem.preposition)
                sourceName = feedItem.buildSourceName()

                // The page number is set only for print items; other types keep whatever page
                // number the view already had.
                if (feedItem.isPrint()) {
                    findViewById<NewsFeedTextView>(R.id.tvAuthor).pageNumber = feedItem.pageNum
                }
            }

        // Builds the author line from the authors, preposition, source name and page number set
        // just above, so it must run after those fields are set.
        feedTextView.buildNewsFeedText()

        // The delivered time ("dd MMM yyyy · hh:mm a" from the details) is split on "·" into date and time. split always
        // returns at least one element, so the date is always set; "A·B" gives date "A" and time "B".
        val dateAndTime = feedItem.deliveredTime.split("·")

        requireView().findViewById<DateAndTimeTextView>(R.id.tvTimestamp).apply {
            if (dateAndTime.isNotEmpty()) {
                date = dateAndTime[0]
            }
            if (dateAndTime.size > 1) {
                time = dateAndTime[1]
            }
            updateText()
        }

        setSentimentButtonState()

        updateKeywords(feedItem)
        updateDescription(feedItem)
        observeMediaImage(feedItem)
        updateRelatedSections(feedItem)
        updateMetadata(feedItem)
        setupMediaPlayer(feedItem)

        updateSentimentButton()

        requireView().findViewById<TextView>(R.id.tvHeadLine).text = feedItem.headline
        // Posted so the headline has been laid out and its lineCount and layout are available.
        // More than four lines shows the more link. Otherwise, if the last two characters trim to
        // an ellipsis, those two characters are cut and the link is placed at the x offset of the
        // text's end minus 180 pixels. Example: "Rates rise …" becomes "Rates rise" with the link
        // shown. Any other headline is shown whole with the link INVISIBLE, which keeps its space.
        // Headlines of one character or fewer leave the link as it was.
        requireView().findViewById<TextView>(R.id.tvHeadLine).post {
            if (view?.findViewById<TextView>(R.id.tvHeadLine) != null) {
                requireView().findViewById<LinearLayout>(R.id.ll_tvMore).apply {
                    val params = layoutParams
                    params.width =
                        convertDpToPx(requireContext(), width.toFloat()).toInt()
                    layoutParams = params
                }

                requireView().findViewById<TextView>(R.id.tvHeadLine).let {
                    if (it.lineCount > 4) {
                        requireView().findViewById<LinearLayout>(R.id.ll_tvMore).visibility = View.VISIBLE
                    } else if (feedItem.headline.length > 1) {
                        // Only the last two characters are checked for a trailing ellipsis.
                        val lastElipseIndex =
                            feedItem.headline.substring(
                                feedItem.headline.length - 2,
                                feedItem.headline.length
                            )

                        if (lastElipseIndex.trim() == "…") {
                            requireView().findViewById<TextView>(R.id.tvHeadLine).text = feedItem.headline.removeRange(
                                    feedItem.headline.length - 2,
                                    feedItem.headline.length
                                )
                            val pixel = requireView().findViewById<TextView>(R.id.tvHeadLine).layout.getPrimaryHorizontal(
                                    requireView().findViewById<TextView>(
                                        R.id.tvHeadLine
                                    ).text.length
                                )
                            requireView().findViewById<LinearLayout>(R.id.ll_tvMore).x =
                                pixel - 180

                            requireView().findViewById<LinearLayout>(R.id.ll_tvMore).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<TextView>(R.id.tvHeadLine).text =
                                feedItem.headline
                            requireView().findViewById<LinearLayout>(R.id.ll_tvMore).visibility = View.INVISIBLE
                        }
                    }
                }
            }
        }

        // Skeletons come down only after all sections are populated, which also clears
        // skeletonVisible and so unblocks the content-rights tap.
        hideSkeletons()
        updateCopyrightLayout()
        updateContentRightState()
    }

    @SuppressLint("FragmentLiveDataObserve")
    private fun observeMediaImage(feedItem: NewsFeed) {
        feedViewModel.newsFeedImageUrl.observe(this) { url ->
            requireView().findViewById<ImageView>(R.id.mediaImage).also { imageView ->
                val hasUrl = url != null && !url.isBlank()
                imageView.setVisibleOrGone(hasUrl && (feedItem.isOnlineNews() || feedItem.isBlog()))
                if (hasUrl) {
                    imageView.loadImageWithFailureCallback(url!!) {
                        requireView().findViewById<ImageView>(R.id.mediaImage).makeGone()
                    }
                }
            }
        }
        // A visible image takes the divider's place, so the line under the sentiment button is
        // removed.
        if (requireView().findViewById<ImageView>(R.id.mediaImage).visibility == View.VISIBLE) {
            requireView().findViewById<View>(R.id.lineBelowSentimentButton).visibility = View.GONE
        }
    }

    /**
     * Shows the upgrade banner and spacer, and disables the headline, only when the item is
     * restricted and the current subscription status is false. A disabled headline no longer
     * delivers the clicks subscribed in onResume. Without a feed nothing changes.
     */
    private fun updateContentRightState(){
        feedViewModel.newsFeed?.let { feed ->
            val status = feedViewModel.subscriptionStatus.value
            if (feedViewModel.isRestricted(feed) && !status ){
                view?.findViewById<LinearLayout>(R.id.contentRightLayoutMIV)?.makeVisible()
                view?.findViewById<View>(R.id.content_right_extra_space)?.makeVisible()
                requireView().findViewById<TextView>(R.id.tvHeadLine).isEnabled = false
            } else {
                view?.findViewById<LinearLayout>(R.id.contentRightLayoutMIV)?.makeGone()
                view?.findViewById<View>(R.id.content_right_extra_space)?.makeGone()
                requireView().findViewById<TextView>(R.id.tvHeadLine).isEnabled = true

            }
        }

    }

    private fun setContentRightLayout() {
        // Collected in the fragment's lifecycleScope, so it reacts to every subscription change
        // for the life of the fragment. A new subscription on a restricted item with content
        // rights removes the banner, re-enables the headline and reloads the media item.
        feedViewModel.subscriptionStatus.onEach { isSubscribed ->
            val feed = feedViewModel.newsFeed
            if (isSubscribed) {
                if (feed?.contentRights != null && feedViewModel.isRestricted(feed)) {
                    view?.findViewById<LinearLayout>(R.id.contentRightLayoutMIV)?.makeGone()
                    view?.findViewById<View>(R.id.content_right_extra_space)?.makeGone()
                    view?.findViewById<TextView>(R.id.tvHeadLine)?.isEnabled = true
                    feedViewModel.loadMediaItem()
                }
            } else if (feed?.contentRights != null && !feedViewModel.isRestricted(feed)) {
                view?.findViewById<LinearLayout>(R.id.contentRightLayoutMIV)?.makeVisible()
                view?.findViewById<View>(R.id.content_right_extra_space)?.makeVisible()
                view?.findViewById<TextView>(R.id.tvHeadLine)?.isEnabled = false
                feedViewModel.loadMediaItem()
            }
        }.launchIn(lifecycleScope)
        // Taps on the banner open the email verification flow through onContentRightClick.
        requireView().findViewById<LinearLayout>(R.id.contentRightLayoutMIV).setOnClickListener {
            onContentRightClick(this@NewsFeedDetailsFragment, it)
        }
    }

    private fun observeLexisNexisLogo() {
        // peekContent reads the event payload without consuming it, so the logo is loaded into
        // ivLexisNexis with Glide and shown again on each delivery with a non-null URL.
        feedViewModel.licenseImageUrl.observe(this) {
            it.peekContent()?.let {
                Glide.with(requireContext())
                    .load(it)
                    .into(requireView().findViewById<ImageView>(R.id.ivLexisNexis))

                requireView().findViewById<ImageView>(R.id.ivLexisNexis)
                    .makeVisible()
            }
        }

        // Any notice emission hides the logo, whatever its value.
        feedViewModel.licenseNotice.observe(this) {
            requireView().findViewById<ImageView>(R.id.ivLexisNexis)
                .makeGone()
        }
    }

    @SuppressLint("FragmentLiveDataObserve")
    private fun setupMediaPlayer(feedItem: NewsFeed) {

        if (feedItem.isBroadcast() && mediaActionsViewModel.isMediaStreamVisible(feedItem) && !isCopyrightRestricted() && !feedItem.skyNewsRestricted()) {

            view?.findViewById<PlayerView>(R.id.playerView)?.makeVisible()
            view?.findViewById<ProgressBar>(R.id.progressBar)?.makeVisible()
            view?.findViewById<ImageView>(R.id.ivRetry)?.makeGone()
            view?.findViewById<ImageView>(R.id.ivPlay)?.makeGone()
            // Player errors are turned into on-screen text by PlayerErrorMapper.
            view?.findViewById<PlayerView>(R.id.playerView)?.setErrorMessageProvider(PlayerErrorMapper(requireContext()))
            view?.findViewById<PlayerView>(R.id.playerView)?.requestFocus()
            // Non-TV broadcasts are treated as audio: fullscreen is disabled, the player shrinks
            // to the audio height, and the shutter shows the item's radio image.
            // setAudioOnlyLayout applies the same layout after certain HTTP errors.
            if (feedItem.mediaType != MediaType.ID_MEDIA_TV) {
                view?.findViewById<ImageButton>(R.id.exo_fullscreen)?.isEnabled = false
                val layoutParams =
                    view?.findViewById<PlayerView>(R.id.playerView)?.layoutParams
                layoutParams?.apply {
                    height =
                        resources.getDimensionPixelSize(R.dimen.news_feed_media_audio_height)
                }
                view?.findViewById<PlayerView>(R.id.playerView)?.layoutParams =
                    layoutParams
                requireView().findViewById<View>(R.id.exo_shutter)
                    .setBackgroundResource(feedItem.getRadioImageResId())
            } else {
                view?.findViewById<ImageButton>(R.id.exo_fullscreen)?.isEnabled = true
            }

            val playerView = view?.findViewById<PlayerView>(R.id.playerView)
            // A visible player replaces the divider under the sentiment button, as a visible image
            // or embed does elsewhere.
            if (playerView != null && playerView.visibility == View.VISIBLE) {
                requireView().findViewById<View>(R.id.lineBelowSentimentButton).visibility = View.GONE
            }
        }
    }

    override fun onEnterFullScreen(customView: View) {

        // The custom view from the YouTube web view moves into the activity's fullscreen
        // container. reloadTriggerFeed records that state, so onResume keeps the orientation
        // unlocked while it is set.
        mediaActionsViewModel.reloadTriggerFeed = true
        activity?.findViewById<FrameLayout>(R.id.fullscreenVideoContainer)?.makeVisible()
        activity?.findViewById<FrameLayout>(R.id.fullscreenVideoContainer)?.addView(customView)
        requireView().findViewById<YoutubeWebView>(R.id.youtubeWebView).makeGone()
        activity?.unlockOrientation()
    }

    override fun onExitFullScreen() {

        // Reverses onEnterFullScreen: empties and hides the container, brings back the inline web
        // view, resumes it, and locks the screen to portrait again.
        mediaActionsViewModel.reloadTriggerFeed = false

        activity?.findViewById<FrameLayout>(R.id.fullscreenVideoContainer)?.removeAllViews()
        activity?.findViewById<FrameLayout>(R.id.fullscreenVideoContainer)?.makeGone()
        requireView().findViewById<YoutubeWebView>(R.id.youtubeWebView).makeVisible()
        requireView().findViewById<YoutubeWebView>(R.id.youtubeWebView).onResume()

        activity?.lockToPortrait()

    }

    override fun onSentimentSelected(sentiment: Sentiment) {
        // The button shows loading icons on both sides, grey text, a disabled state and a spinner
        // until onSentimentState reports Idle or Empty. The chosen value is kept in the sentiment
        // field so that Idle can apply it.
        this.sentiment = sentiment
        mainActivity.dismissBottomSheet()

        feedViewModel.updateSentiment(sentiment.value)
        requireView().findViewById<Button>(R.id.sentimentButton)
            .setCompoundDrawablesWithIntrinsicBounds(
                context?.let {
                    ContextCompat.getDrawable(
                        it,
                        R.drawable.ic_enabled_loading_18
                    )
                },
                null,
                context?.let {
                    ContextCompat.getDrawable(
                        it,
                        R.drawable.ic_enabled_loading_18
                    )
                },
                null
            )
        requireView().findViewById<Button>(R.id.sentimentButton).setTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.neutral_50,
                null
            )
        )
        requireView().findViewById<Button>(R.id.sentimentButton).isEnabled = false
        requireView().findViewById<ProgressBar>(R.id.circularProgressBar).visibility = View.VISIBLE
    }

    private fun onSentimentClick(it: NewsFeedDetailsFragment, clickedView: View?) {
        // The pressed styling is applied before the sheet opens. onSentimentSelected or onCancel
        // later replaces it.
        feedViewModel.trackSentimentTap()
        updateSentimentButtonPressed()
        mainActivity.showChangeSentiment(it)
    }


    @SuppressLint("FragmentLiveDataObserve")
    private fun setupYoutubeAndSocial(feedItem: NewsFeed) {
        // At most one embed is visible, decided by the item type. The YouTube view is reset, bound
        // to the fragment lifecycle and given this fragment as its fullscreen listener. The load
        // listener lambda returns the item's hyperlink.
        requireView().findViewById<YoutubeWebView>(R.id.youtubeWebView).setVisibleOrGone(feedItem.isYoutube())
        requireView().findViewById<SocialNetworkWebView>(R.id.socialNetworkWebView).setVisibleOrGone(
            feedItem.isSocialNetworkEmbed())
        if (feedItem.isYoutube()) {
            requireView().findViewById<YoutubeWebView>(R.id.youtubeWebView).reset()
            lifecycle.addObserver(requireView().findViewById<YoutubeWebView>(R.id.youtubeWebView))
            requireView().findViewById<YoutubeWebView>(R.id.youtubeWebView).setVideoFullScreenListener(this)
            requireView().findViewById<YoutubeWebView>(R.id.youtubeWebView).setLoadListener { feedItem.hyperlink }

            if (requireView().findViewById<YoutubeWebView>(R.id.youtubeWebView).visibility == View.VISIBLE) {
                requireView().findViewById<View>(R.id.lineBelowSentimentButton).visibility = View.GONE
            }

        } else if (feedItem.isSocialNetworkEmbed()) {

            // The base URL passed with the embed HTML depends on the social platform; unknown
            // platforms get an empty base.
            val baseUrl = when {
                feedItem.isInstagram() -> "https://www.instagram.com"
                feedItem.isFacebook() -> "https://apps.facebook.com"
                feedItem.isTwitter() -> "https://www.twitter.com"
                else -> ""
            }

            // Each HTML emission sets up the web view again and loads the embed. Once setup calls
            // back, the divider under the sentiment button is removed.
            feedViewModel.socialEmbedHtml.observe(this) { htmlEmbed ->

                with(requireView().findViewById<SocialNetworkWebView>(R.id.socialNetworkWebView)) {
                    this.setupWebView {
                        requireView().findViewById<View>(R.id.lineBelowSentimentButton).visibility = View.GONE
                    }
                    this@NewsFeedDetailsFragment.lifecycle.addObserver(this)
                    loadHtmlContent(
                        baseUrl, htmlEmbed, feedItem.isFacebook()
                    )
                }

            }
        }
    }

    /********************************************************************************************
     * Video Playback Behaviour
     *******************************************************************************************/

    private fun setupPlayerCallbacks() {
        // Runs each time an HLS or broadcast URL arrives: binds the shared player to the inline
        // view, makes this fragment its preparer, and registers the loading, state, error and
        // is-playing listeners.
        view?.findViewById<PlayerView>(R.id.playerView)?.player = videoViewModel.exoPlayer
        view?.findViewById<PlayerView>(R.id.playerView)?.setPlaybackPreparer(this)

        videoViewModel.addPlayerStateListener { loading ->
            updatePlayerVisibility(loading)
        }

        videoViewModel.addPlaybackStateListener { state ->
            handlePlayerError(state)
        }

        videoViewModel.addPlayerErrorListener { exception ->
            handlePlaybackError(exception)
        }

        videoViewModel.addIsPlayingListener { playing ->
            if (playing && !mediaPlaying) {
                feedViewModel.newsFeed?.let {
                    mediaActionsViewModel.sendComplianceLog(it, ComplianceAction.PLAY)
                }
                mediaPlaying = true
            }
        }

        // Tapping the player hides the controller only for TV items; audio items keep it on touch.
        view?.findViewById<PlayerView>(R.id.playerView)?.controllerHideOnTouch = feedViewModel.newsFeed?.mediaType == MediaType.ID_MEDIA_TV

    }

    private fun setPlayerFullscreen(it: Boolean) {
        // Acts only for broadcast items. switchTargetView moves playback between the inline and
        // the activity's fullscreen PlayerView without stopping it, and reloadTriggerFeed then
        // drives which view is visible. Entering also unlocks orientation; leaving locks portrait.
        mediaActionsViewModel.reloadTriggerFeed = it
        val activity = activity
        if (feedViewModel.newsFeed.isBroadcast()) {
            if (it) {
                activity?.unlockOrientation()
                videoViewModel.exoPlayer.let { it2 ->
                    PlayerView.switchTargetView(
                        it2,
                        view?.findViewById<PlayerView>(R.id.playerView),
                        activity?.findViewById(R.id.fullscreenPlayerView)
                    )
                }
                activity?.findViewById<PlayerView>(R.id.fullscreenPlayerView)?.showController()
            } else {
                activity?.lockToPortrait()
                videoViewModel.exoPlayer.let { it2 ->
                    PlayerView.switchTargetView(
                        it2,
                        activity?.findViewById(R.id.fullscreenPlayerView),
                        view?.findViewById<PlayerView>(R.id.playerView)
                    )
                }
            }

            activity?.findViewById<PlayerView>(R.id.fullscreenPlayerView)?.setVisibleOrGone(
                mediaActionsViewModel.reloadTriggerFeed
            )
            view?.findViewById<PlayerView>(R.id.playerView)?.setVisibleOrGone(!mediaActionsViewModel.reloadTriggerFeed)
            view?.findViewById<PlayerView>(R.id.playerView)?.showController()
        }
    }

    private fun onThumbnailPlayClicked(it: NewsFeedDetailsFragment, clickedView: View) {
        // The controller is enabled and shown, and the controller's own play button is clicked
        // programmatically, so playback starts through the same path as a manual tap.
        feedViewModel.trackStreamTap()

        view?.findViewById<PlayerView>(R.id.playerView)?.useController = true
        view?.findViewById<ImageView>(R.id.ivPlay)?.makeGone()
        view?.findViewById<PlayerView>(R.id.playerView)?.showController()
        requireView().findViewById<ImageButton>(R.id.exo_play).performClick()
    }

    private fun handlePlaybackError(it: ExoPlaybackException) {

        // Handles only source errors. An HTTP error whose message contains "500" reloads media
        // through showPlaybackError, and any other HTTP error shows retry. For example, a message
        // "Response code: 404" shows the retry button. File errors show retry. Stuck playlists and
        // unexpected loader errors are left to handlePlayerError.
        if (it.type == ExoPlaybackException.TYPE_SOURCE) {
            when (it.sourceException) {
                is HttpDataSource.HttpDataSourceException -> {
                    if (it.sourceException.message?.contains("500") == true) {
                        showPlaybackError()
                    } else {
                        showRetryButton()
                    }
                }
                is HlsPlaylistTracker.PlaylistStuckException -> {

                }
                is FileDataSource.FileDataSourceException -> {
                    showRetryButton()
                }
                is Loader.UnexpectedLoaderException -> {

                }
            }
        }
    }

    private fun handlePlayerError(it: Int) {
        // Runs on playback state changes. In IDLE with a source error: HTTP errors hide play, then
        // show retry unless the message is null or contains "500", in which case the audio-only
        // layout is applied. A stuck playlist restarts from 0 with repeat-one. A file error shows
        // retry. An unexpected loader error reloads media. READY hides retry and the shutter.
        when (it) {
            Player.STATE_IDLE -> {
                val playerError = videoViewModel.exoPlayer.playerError
                if (playerError != null && playerError.type == ExoPlaybackException.TYPE_SOURCE) {
                    when (videoViewModel.exoPlayer.playerError?.sourceException) {
                        is HttpDataSource.HttpDataSourceException -> {
                            view?.findViewById<ImageView>(R.id.ivPlay)?.makeGone()
                            val message = videoViewModel.exoPlayer.playerError?.sourceException?.message
                            if (message != null && !message.contains("500")) {
                                view?.findViewById<ImageView>(R.id.ivRetry)?.makeVisible()
                            } else {
                                setAudioOnlyLayout()
                            }
                        }
                        is HlsPlaylistTracker.PlaylistStuckException -> {
                            view?.findViewById<PlayerView>(R.id.playerView)?.player?.seekTo(0L)
                            view?.findViewById<PlayerView>(R.id.playerView)?.player?.repeatMode =
                                Player.REPEAT_MODE_ONE
                        }
                        is FileDataSource.FileDataSourceException -> {
                            view?.findViewById<ImageView>(R.id.ivRetry)?.makeVisible()
                            view?.findViewById<ImageView>(R.id.ivPlay)?.makeGone()
                        }
                        is Loader.UnexpectedLoaderException -> showPlaybackError()
                    }
                }
            }
            Player.STATE_READY -> {
                view?.findViewById<ImageView>(R.id.ivRetry)?.makeGone()
                view?.findViewById<View>(R.id.exo_shutter)?.makeGone()
            }
        }
    }

    private fun updatePlayerVisibility(loading: Boolean) {
        // Precedence is applied in order: the first non-loading callback shows the play overlay; a
        // visible retry then hides play; a visible progress bar then hides retry. Example:
        // loading=true leaves thumbnailShown true and shows progress; a later loading=false flips
        // thumbnailShown, hides the controller and shows play.
        if (thumbnailShown && !loading) {
            thumbnailShown = false
            view?.findViewById<PlayerView>(R.id.playerView)?.hideController()
            view?.findViewById<ImageView>(R.id.ivRetry)?.makeGone()
            view?.findViewById<ImageView>(R.id.ivPlay)?.makeVisible()
            view?.findViewById<ImageView>(R.id.ivPlay)?.setOnClickListener {
                onThumbnailPlayClicked(this@NewsFeedDetailsFragment, it)
            }
        } else if (!thumbnailShown) {
            view?.findViewById<PlayerView>(R.id.playerView)?.useController = true
        }
        if (view?.findViewById<ImageView>(R.id.ivRetry)?.visibility == View.VISIBLE) {
            view?.findViewById<ImageView>(R.id.ivPlay)?.makeGone()
        }
        view?.findViewById<ProgressBar>(R.id.progressBar)?.let {
            it.setVisibleOrGone(loading)
            if (it.visibility == View.VISIBLE) {
                view?.findViewById<ImageView>(R.id.ivRetry)?.makeGone()
            }
        }
    }

    private fun showVerifyDialog() {
        // All three dialogs are built before the email prompt. On submit, a coroutine in
        // lifecycleScope verifies the email, dismisses the loading dialog, and shows success or
        // retry. Retry calls this method again, building a fresh set of dialogs.
        val loadingDialog = requireActivity().showLoadingDialog(message = getString(R.string.verifying_loading))

        val successDialog = requireActivity().createSimpleDialog(
            getString(R.string.connected),
            getString(R.string.afr_success_message),
            getString(R.string.great),
            onPositiveCallback = {
                feedViewModel.trackConnectSuccess()
            }
        )

        val retryDialog =
            requireActivity().createSimpleDialog(
                getString(R.string.email_address_label),
                getString(R.string.no_subscription),
                getString(R.string.try_again),
                onPositiveCallback = { showVerifyDialog() })

        requireActivity().showSingleInputDialog(getString(R.string.email_address_label),
            getString(R.string.enter_email_afr_label),
            getString(R.string.email_address_label),
            positiveAction = { email ->

                lifecycleScope.launch {
                    val verified = feedViewModel.verifyEmail(email)
                    loadingDialog.dismiss()
                    if (verified) {
                        successDialog.show()
                    } else {
                        retryDialog.show()
                    }
                }
            })
    }

    /**
     * Requires the view to exist because of requireView(). The retry icon's click listener is
     * replaced each time this runs.
     */
    private fun showRetryButton() {
        requireView().findViewById<ImageView>(R.id.ivPlay).makeGone()
        requireView().findViewById<ImageView>(R.id.ivRetry).makeVisible()
        view?.findViewById<ProgressBar>(R.id.progressBar)?.makeGone()
        requireView().findViewById<ImageView>(R.id.ivRetry).setOnClickListener {
            onPlaybackRetry(this@NewsFeedDetailsFragment, it)
        }
    }

    @SuppressLint("FragmentLiveDataObserve")
    private fun showPlaybackError() {
        // Shows the player and progress with both overlays hidden, then reloads media only if the
        // current state is Success. In any other state the progress stays up with no reload
        // started.
        view?.findViewById<PlayerView>(R.id.playerView)?.makeVisible()
        view?.findViewById<ProgressBar>(R.id.progressBar)?.makeVisible()
        view?.findViewById<ImageView>(R.id.ivRetry)?.makeGone()
        view?.findViewById<ImageView>(R.id.ivPlay)?.makeGone()

        val state = feedViewModel.viewState.value
        if (state is NewsFeedState.Success) {
            feedViewModel.reloadMedia(state.data)
        }
    }

    /**
     * ExoPlayer's PlaybackPreparer hook, used when the controller asks to prepare playback; it
     * delegates to the same retry as the retry icon.
     */
    override fun preparePlayback() {
        videoViewModel.retry()
    }

    private fun onPlaybackRetry(it: NewsFeedDetailsFragment, clickedView: View) {

        // Both overlays are hidden before retrying, so the next loading or state callback decides
        // what shows.
        retryRequested = true
        view?.findViewById<ImageView>(R.id.ivPlay)?.makeGone()
        view?.findViewById<ImageView>(R.id.ivRetry)?.makeGone()
        videoViewModel.retry()
    }
    /*********************************************************************************************
     * User Interaction
     ********************************************************************************************/

    private fun onContentRightClick(it: NewsFeedDetailsFragment, clickedView: View) {
        // Ignored while skeletons are up, so the verify dialog cannot open before the item has
        // rendered.
        if (skeletonVisible.not()) {
            feedViewModel.trackUpgradeTap()
            showVerifyDialog()
        }
    }

    private fun updateMetadata(feed: NewsFeed) {
        // An empty metadata list hides the list and leaves the adapter's previous data in place.
        val metaData = feed.metadata
        requireView().findViewById<RecyclerView>(R.id.rvBottomMetaData).setVisibleOrGone(metaData.isNotEmpty())
        if (metaData.isEmpty()) return
        metadataAdapter.setMetaData(metaData)
    }

    private fun updateKeywords(newsFeed: NewsFeed) {
        // Stores the rendered item as the local newsFeed, then overwrites its sentiment with the
        // one from the argument copy when present. The sentiment button therefore starts from the
        // value the caller passed, not the loaded one.
        this.newsFeed = newsFeed
        val argumentFeed = arguments?.getParcelable<NewsFeed>("feed.newsFeedDetails.newsFeed")
        if (argumentFeed != null) {
            this.newsFeed?.sentiment = argumentFeed.sentiment
        }
        val keywords = newsFeed.keywords
        requireView().findViewById<RecyclerView>(R.id.rvKeywords).setVisibleOrGone(keywords.isNotEmpty())
        if (keywords.isEmpty()) return
        // Starts collapsed; onShowMore switches to the full list.
        keywordAdapter.setData(getKeywordsToShow(newsFeed, false), this)
    }

    private fun updateDescription(newsFeed: NewsFeed) {
        // Social embeds and blank descriptions hide the summary and its container entirely.
        val hideSummary =
            newsFeed.isSocialNetworkEmbed() || newsFeed.description.isNullOrBlank()
        requireView().findViewById<TextView>(R.id.tvContent).setVisibleOrGone(!hideSummary)
        if (hideSummary) {
            requireView().findViewById<RelativeLayout>(R.id.ll_tvContent).makeGone()
            return
        }

        with(newsFeed) {
            val text = SpannableString(description)
            // Every keyword with a positive count is highlighted at each start index
            // findAllIndices returns, covering [index, index + keyword length). Example: index 10
            // with keyword "rates" highlights characters 10 to 14. Keywords with count zero are
            // not highlighted.
            newsFeed.keywords.forEach { entity ->

                if (entity.count > 0) {
                    val indices = newsFeed.description?.let { findAllIndices(it, entity.keyword) }

                    indices?.forEach {
                        text.setSpan(
                            BackgroundColorSpan(
                                requireContext().getColorCompat(R.color.teal_100)
                            ),
                            it,
                            entity.keyword.length + it,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }


                }
            }
            requireView().findViewById<TextView>(R.id.tvContent).text = text
        }
    }

    private fun updateInterviewees(newsFeed: NewsFeed) {
        // Hidden when empty. Otherwise a label entry is prepended before the names, and the row is
        // built by populateKeywordRow; the mentions and visuals methods below follow the same
        // pattern.
        val hideInterviewees = newsFeed.interviewees.isEmpty()
        requireView().findViewById<KeywordTextView>(R.id.tvInterviewees).setVisibleOrGone(!hideInterviewees)
        if (hideInterviewees) return

        mutableListOf<SimpleText>().also { list ->
            list.add(SimpleText(getString(R.string.interviewees)))
            list.addAll(newsFeed.interviewees)
        }.apply {
            requireView().findViewById<KeywordTextView>(R.id.tvInterviewees).populateKeywordRow(this)
        }
    }

    private fun updateMentions(newsFeed: NewsFeed) {
        val hideMentions = newsFeed.mentions.isEmpty()
        requireView().findViewById<KeywordTextView>(R.id.tvMentions).setVisibleOrGone(!hideMentions)
        if (hideMentions) return
        mutableListOf<SimpleText>().also { list ->
            list.add(SimpleText(getString(R.string.mentions)))
            list.addAll(newsFeed.mentions)
        }.apply {
            requireView().findViewById<KeywordTextView>(R.id.tvMentions).populateKeywordRow(this)
        }
    }

    private fun KeywordTextView.populateKeywordRow(list: MutableList<SimpleText>) {
        // Only index 0, the label, is bold and clears the view, and a dot follows every entry
        // except the last. For example, [label, A, B] builds a bold, cleared label with a dot,
        // then A with a dot, then B without one. Null names become empty strings before control
        // characters are stripped.
        list.forEachIndexed { index, simpleText ->
            keyword = (simpleText.name ?: "").stripControlChars()
            showDot = index != list.size - 1
            buildText(isBold = index == 0, isClear = index == 0)
        }
    }

    private fun updateVisuals(newsFeed: NewsFeed) {
        val hideVisuals = newsFeed.visuals.isEmpty()
        requireView().findViewById<KeywordTextView>(R.id.tvVisuals).setVisibleOrGone(!hideVisuals)
        if (hideVisuals) return
        mutableListOf<SimpleText>().also { list ->
            list.add(SimpleText(getString(R.string.visuals)))
            list.addAll(newsFeed.visuals)
        }.apply {
            requireView().findViewById<KeywordTextView>(R.id.tvVisuals).populateKeywordRow(this)
        }
    }

    private fun updateRelatedSections(feedItem: NewsFeed) {
        // The container is hidden only when all three lists are empty; otherwise each sub-view
        // hides itself if its own list is empty.
        val hideRelatedSections = feedItem.interviewees.isEmpty() && feedItem.mentions.isEmpty() && feedItem.visuals.isEmpty()

        requireView().findViewById<ConstraintLayout>(R.id.container).setVisibleOrGone(!hideRelatedSections)
        if (hideRelatedSections) return
        updateInterviewees(feedItem)
        updateMentions(feedItem)
        updateVisuals(feedItem)
    }

    private fun hideEmptyLayout() {
        requireView().findViewById<ConstraintLayout>(R.id.emptyLayout).makeGone()
    }

    /**
     * All four skeleton variants are hidden, whichever was shown, and the content-rights tap is
     * re-enabled.
     */
    private fun hideSkeletons() {
        requireView().findViewById<View>(R.id.withSentimentsSkeleton).makeGone()
        requireView().findViewById<View>(R.id.noSentimentsSkeleton).makeGone()
        requireView().findViewById<View>(R.id.savedWithSentimentsSkeleton).makeGone()
        requireView().findViewById<View>(R.id.savedNoSentimentsSkeleton).makeGone()
        skeletonVisible = false
    }

    private fun openReportMenu() {
        (requireActivity() as MainActivity).showAddToReport(this) {}
    }

    private fun handleBottomSheetAction(action: ShareAction) {
        // The outcome of a topic update: one selected topic produces a message naming that topic,
        // and more topics produce a message using their count. Failures go to the shared error
        // component.
        when (action) {
            is ShareAction.SelectionSaved -> {
                val successMessage = if (action.selectedTopic.size == 1) {
                    resources.getQuantityString(
                        R.plurals.adding_miv_1_topic, 1, 1,
                        (action.selectedTopic[0] as Topic).topicName
                    )
                } else {
                    resources.getQuantityString(R.plurals.adding_more_miv_more_topic, 1, 1, action.selectedTopic.size)
                }
                mainActivity.showSuccessMessage(successMessage, true)
            }
            is ShareAction.Failure -> {
                errorComponent.showError(action.exception)
            }
            else -> {

            }
        }
    }

    private fun observeSearchQuery() {
        // Starts HLS playback and then wires the player callbacks for every non-null URL emitted.
        feedViewModel.hlsUrl.observe(this) {
            it?.also { url ->
                videoViewModel.playHls(url)
                setupPlayerCallbacks()
            }
        }
    }

    private fun observeTopicName() {
        // Same as observeSearchQuery, but for broadcast URLs through playBroadcast.
        feedViewModel.broadcastUrl.observe(this) {
            it?.also { url ->
                videoViewModel.playBroadcast(url)
                setupPlayerCallbacks()
            }
        }
    }

    private fun hideRestrictedContent(newsFeedItem: NewsFeed) {

        // Keeps the local copy's sentiment in line with the restricted item before styling the
        // button.
        if (newsFeed != null) {
            newsFeed?.sentiment = newsFeedItem.sentiment
        }

        // The button is enabled only when the feed's own restriction override applies; otherwise
        // it gets the disabled styling. The media, embeds, keywords, related lists, syndication
        // and view-original views are then all removed.
        requireView().findViewById<Button>(R.id.sentimentButton).isEnabled = false
        if (newsFeedItem.skyNewsRestricted()) {
            requireView().findViewById<Button>(R.id.sentimentButton).isEnabled = true
        } else {
            updateSentimentButtonDisabled()
        }

        requireView().findViewById<View>(R.id.lineBelowSentimentButton).makeGone()
        requireView().findViewById<RelativeLayout>(R.id.btnSyndication).makeGone()
        requireView().findViewById<ImageView>(R.id.mediaImage).makeGone()
        view?.findViewById<PlayerView>(R.id.playerView)?.makeGone()
        requireView().findViewById<Barrier>(R.id.mediaViewBarrier).makeGone()
        requireView().findViewById<RecyclerView>(R.id.rvKeywords).makeGone()
        requireView().findViewById<YoutubeWebView>(R.id.youtubeWebView).makeGone()
        requireView().findViewById<SocialNetworkWebView>(R.id.socialNetworkWebView).makeGone()
        requireView().findViewById<Barrier>(R.id.webviewBarrier).makeGone()
        requireView().findViewById<MaterialButton>(R.id.btnViewOriginal).makeGone()
        requireView().findViewById<ConstraintLayout>(R.id.container).makeGone()
    }

    private fun updateSentimentButtonDisabled() {
        // Disabled background and grey text, with a grey chevron on the right. The left icon is
        // chosen from the local sentiment; a null newsFeed, null sentiment or unlisted value falls
        // to the verified-negative icon.
        val drawable: Drawable? = context?.let {
            ContextCompat.getDrawable(
                it,
                R.drawable.ic_chevron_down_grey_disabled
            )
        }
        requireView().findViewById<Button>(R.id.sentimentButton).also {
            it.setBackgroundResource(R.drawable.sentiment_button_disabled)
            it.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.neutral_400,
                    null
                )
            )

            val arrow = when (newsFeed?.sentiment) {
                Sentiment.NOT_SCORED -> R.drawable.ic_sentiment_not_scored_grey_active
                Sentiment.POSITIVE -> R.drawable.ic_sentiment_positive_green_active_18
                Sentiment.POSITIVE_VERIFIED -> R.drawable.ic_sentiment_positive_verified_green_active
                Sentiment.NEUTRAL -> R.drawable.ic_sentiment_neutral_yellow_active_18
                Sentiment.NEUTRAL_VERIFIED -> R.drawable.ic_sentiment_verified_neutral_yellow_active
                Sentiment.NEGATIVE -> R.drawable.ic_sentiment_negative_red_active_18
                else -> R.drawable.ic_sentiment_verified_negative_red_active
            }

            it.setCompoundDrawablesWithIntrinsicBounds(
                context?.let { it1 ->
                    ContextCompat.getDrawable(
                        it1,
                        arrow
                    )
                }, null, drawable, null
            )
        }
    }

    private fun updateSentimentButton() {
        // Label and left icon follow the local sentiment; verified variants share the label of the
        // plain value but use their own icon. The background is not set here; onCancel restores
        // it. While paging is loading, the disabled styling replaces all of this.
        val drawable: Drawable? = context?.let {
            ContextCompat.getDrawable(
                it,
                R.drawable.ic_chevron_down_grey_active
            )
        }
        requireView().findViewById<Button>(R.id.sentimentButton).also {
            it.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.neutral_900,
                    null
                )
            )

            when (newsFeed?.sentiment) {
                Sentiment.NOT_SCORED -> {
                    it.text = getString(R.string.not_scored)
                    it.setCompoundDrawablesWithIntrinsicBounds(
                        context?.let { it1 ->
                            ContextCompat.getDrawable(
                                it1,
                                R.drawable.ic_sentiment_not_scored_grey_active
                            )
                        },
                        null, drawable, null
                    )
                }
                Sentiment.POSITIVE -> {
                    it.text = getString(R.string.positive)
                    it.setCompoundDrawablesWithIntrinsicBounds(
                        context?.let { it1 ->
                            ContextCompat.getDrawable(
                                it1,
                                R.drawable.ic_sentiment_positive_green_active_18
                            )
                        },
                        null, drawable, null
                    )
                }
                Sentiment.POSITIVE_VERIFIED -> {
                    it.text = getString(R.string.positive)
                    it.setCompoundDrawablesWithIntrinsicBounds(
                        context?.let { it1 ->
                            ContextCompat.getDrawable(
                                it1,
                                R.drawable.ic_sentiment_positive_verified_green_active
                            )
                        },
                        null, drawable, null
                    )
                }
                Sentiment.NEUTRAL -> {
                    it.text = getString(R.string.neutral)
                    it.setCompoundDrawablesWithIntrinsicBounds(
                        context?.let { it1 ->
                            ContextCompat.getDrawable(
                                it1,
                                R.drawable.ic_sentiment_neutral_yellow_active_18
                            )
                        },
                        null, drawable, null
                    )
                }
                Sentiment.NEUTRAL_VERIFIED -> {
                    it.text = getString(R.string.neutral)
                    it.setCompoundDrawablesWithIntrinsicBounds(
                        context?.let { it1 ->
                            ContextCompat.getDrawable(
                                it1,
                                R.drawable.ic_sentiment_verified_neutral_yellow_active
                            )
                        },
                        null, drawable, null
                    )
                }
                Sentiment.NEGATIVE -> {
                    it.text = getString(R.string.negative)
                    it.setCompoundDrawablesWithIntrinsicBounds(
                        context?.let { it1 ->
                            ContextCompat.getDrawable(
                                it1,
                                R.drawable.ic_sentiment_negative_red_active_18
                            )
                        },
                        null, drawable, null
                    )
                }
                else -> {
                    it.text = getString(R.string.negative)
                    it.setCompoundDrawablesWithIntrinsicBounds(
                        context?.let { it1 ->
                            ContextCompat.getDrawable(
                                it1,
                                R.drawable.ic_sentiment_verified_negative_red_active
                            )
                        },
                        null, drawable, null
                    )
                }
            }
        }
        if ((mediaActionsViewModel.isPagingLoadingResult.value == true)) {
            updateSentimentButtonDisabled()
        }
    }

    private fun updateSentimentButtonPressed() {
        // Pressed background and white icons; the sentiment mapping matches
        // updateSentimentButtonDisabled, including the verified-negative fallback.
        val drawable: Drawable? = context?.let {
            ContextCompat.getDrawable(
                it,
                R.drawable.ic_chevron_down_white_pressed
            )
        }
        requireView().findViewById<Button>(R.id.sentimentButton).also {
            it.setBackgroundResource(R.drawable.sentiment_button_pressed)
            it.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.neutral_0_a84,
                    null
                )
            )

            val arrow = when (newsFeed?.sentiment) {
                Sentiment.NOT_SCORED -> R.drawable.ic_sentiment_not_scored_white_pressed
                Sentiment.POSITIVE -> R.drawable.ic_sentiment_positive_white_pressed
                Sentiment.POSITIVE_VERIFIED -> R.drawable.ic_sentiment_positive_verified_white_pressed
                Sentiment.NEUTRAL -> R.drawable.ic_sentiment_neutral_white_pressed
                Sentiment.NEUTRAL_VERIFIED -> R.drawable.ic_sentiment_verified_neutral_white_pressed
                Sentiment.NEGATIVE -> R.drawable.ic_sentiment_negative_white_pressed
                else -> R.drawable.ic_sentiment_verified_negative_white_pressed
            }

            it.setCompoundDrawablesWithIntrinsicBounds(
                context?.let { it1 ->
                    ContextCompat.getDrawable(
                        it1,
                        arrow
                    )
                }, null, drawable, null
            )
        }
    }

    private fun onSentimentState(it: SimpleState) {
        // Idle applies the picked sentiment to the local copy and to every shared feed with the
        // same mediaItemId, marks emptyState, and restores the button. Empty only restores the
        // button from the existing sentiment. Other states leave the spinner running.
        when (it) {
            SimpleState.Idle -> {
                newsFeed?.sentiment = sentiment
                requireView().findViewById<ProgressBar>(R.id.circularProgressBar).visibility =
                    View.INVISIBLE

                updateSentimentButton()
                requireView().findViewById<Button>(R.id.sentimentButton).isEnabled = true

                mediaActionsViewModel.emptyState.value = true
                if (mediaActionsViewModel.allNewsFeeds.isNotEmpty()) {
                    for (feedItem in mediaActionsViewModel.allNewsFeeds.listIterator()) {
                        if (feedItem.mediaItemId == newsFeed?.mediaItemId) {
                            feedItem.sentiment = sentiment
                        }
                    }
                }
            }
            SimpleState.Empty -> {
                updateSentimentButton()
                requireView().findViewById<ProgressBar>(R.id.circularProgressBar).visibility =
                    View.INVISIBLE
                requireView().findViewById<Button>(R.id.sentimentButton).isEnabled = true
            }
            else -> {
            }
        }
    }

    /*********************************************************************************************
     * Toolbar Configuration
     ********************************************************************************************/

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns the base result, so menu selection handling also continues past this fragment.
        when (item.itemId) {
            R.id.add_to_report_menu -> openReportMenu()
            R.id.add_to_topic -> {
                // Adding to a topic needs the filtered topics in Content2 form and a non-null
                // topic list; otherwise the tap does nothing. The topic state is reset right after
                // the dialog is shown.
                val filteredTopicList = topicViewModel.filteredAllTopics.value
                if (filteredTopicList is TopicOrderState.Content2) {
                    val topicLookup = object : TopicLookup {
                        override fun getTopicsByIds(topicIds: List<Int>): List<Topic> =
                            topicViewModel.getTopicsByIds(topicIds)
                    }
                    // An empty topic id or the string "null" means no current topic. Any other
                    // value is parsed with toInt, which throws NumberFormatException on
                    // non-numeric text.
                    val topicId =
                        if (!feedViewModel.topicId.isNullOrEmpty() && feedViewModel.topicId != "null") {
                            feedViewModel.topicId?.toInt()
                        } else {
                            null
                        }
                    val currentTopic = topicViewModel.topicsList.value
                    if (currentTopic != null) {
                        AddToTopicDialogFragment.show(
                            childFragmentManager,
                            filteredTopicList,
                            currentTopic,
                            this,
                            topicId,
                            topicLookup
                        )

                        topicViewModel.resetTopicState()
                    }
                }


            }
            R.id.share_menu -> {
                // Logs the SHARE compliance action and asks the view model to check media
                // availability; nothing else happens here for sharing.
                feedViewModel.newsFeed?.let {
                    mediaActionsViewModel.sendComplianceLog(it, ComplianceAction.SHARE)
                }
                feedViewModel.checkMediaAvailability()


            }

        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.media_item_menu, menu)
        optionsMenu = menu
        super.onCreateOptionsMenu(menu, inflater)

    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // The share item is forced visible on every prepare pass.
        optionsMenu?.findItem(R.id.share_menu)?.isVisible = true

        when (feedViewModel.saveState.value) {
            ReportSharingViewModel.SaveState.SAVED -> {
            }
            ReportSharingViewModel.SaveState.UNSAVED -> {

            }
            else -> {

            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-enables rotation when returning while the player was fullscreen, since entering
        // fullscreen unlocked it.
        if (mediaActionsViewModel.reloadTriggerFeed) {
            activity?.unlockOrientation()
        }
        // Re-derives the save state from the item's database flag, which re-runs applySavedState,
        // and refreshes the menu.
        if (feedViewModel.newsFeed?.isDatabaseSaved == true) {
            feedViewModel.saveState.value = ReportSharingViewModel.SaveState.SAVED
        } else {
            feedViewModel.saveState.value = ReportSharingViewModel.SaveState.UNSAVED
        }
        activity?.invalidateOptionsMenu()
        setMenuVisibility(true)

        // Sharing is enabled on resume and disabled in onStop, so onActivityResult tracks
        // cancellation only while visible.
        feedViewModel.setSharingEnabled(true)
        if (feedViewModel.newsFeed.isBroadcast()) {
            videoViewModel.restorePlayWhenReady()
        }

        // A Retry bus event pauses the YouTube embed and brings the broadcast player out of
        // fullscreen.
        eventBus.observeEvents(FeedEvent::class.java)
            .subscribe({
                when (it) {
                    is FeedEvent.Retry -> {
                        requireView().findViewById<YoutubeWebView>(R.id.youtubeWebView).pauseVideo()
                        setPlayerFullscreen(false)
                    }
                    else -> {
                    }
                }
            }, { it.printStackTrace() })
            .let { pauseDisposables.add(it) }

        // Null-safe because the fullscreen button exists only inside the player layout; each tap
        // switches the player to fullscreen.
        view?.findViewById<ImageButton>(R.id.exo_fullscreen)?.clicks()
            ?.subscribe({

                setPlayerFullscreen(true)
            }, { it.printStackTrace() })?.let { pauseDisposables.add(it) }

        // Opens the feedback screen for the current item; nothing happens without a feed.
        requireView().findViewById<AppCompatTextView>(R.id.fnfd_feedback_label).clicks().subscribe({

            feedViewModel.newsFeed?.let { feedItem ->
                findNavController().navigate(
                    NewsFeedDirections.navigateToMediaItemFeedback(feedItem)
                )
            }
        }, { it.printStackTrace() }).let { pauseDisposables.add(it) }


        requireView().findViewById<MaterialButton>(R.id.btnViewOriginal).clicks()
            .subscribe({
                // Print items open the PDF screen; every other type opens its hyperlink.
                feedViewModel.newsFeed?.let { feedItem ->
                    feedViewModel.viewOriginal()
                    if (feedItem.isPrint()) {
                        findNavController().navigate(
                            NewsFeedDirections.navigateToPdfFragment(
                                feedItem
                            )
                        )
                    } else {
                        context?.also { it1 ->
                            it1.openHyperlink(feedItem.hyperlink)
                        }
                    }

                }
            }, { it.printStackTrace() }).let { pauseDisposables.add(it) }

        requireView().findViewById<TextView>(R.id.tvHeadLine).clicks()
            .subscribe({
                feedViewModel.newsFeed?.let { feedItem ->

                    if (!feedItem.isBroadcast() && !isCopyrightRestricted() && !feedViewModel.isRestricted(
                            feedItem
                        )
                    ) {
                        feedViewModel.headlineTap()

                        if (feedItem.isPrint()) {
                            findNavController().navigate(
                                NewsFeedDirections.navigateToPdfFragment(
                                    feedItem
                                )
                            )
                        } else {
                            context?.also { it1 ->
                                it1.openHyperlink(feedItem.hyperlink)
                            }
                        }
                    }
                }
            }, { it.printStackTrace() }).let { pauseDisposables.add(it) }


        // Schedules a menu refresh shortly after resume.
        startProgressTimer()
    }

    override fun onPause() {
        super.onPause()
        // Broadcast playback is paused with its state saved; onResume restores it with
        // restorePlayWhenReady.
        if (feedViewModel.newsFeed.isBroadcast()) {
            videoViewModel.pauseAndSaveState()
        }
    }

    override fun onStop() {
        super.onStop()
        feedViewModel.setSharingEnabled(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released only for broadcasts, matching the pause and restore calls. The
        // timer is cancelled so no menu refresh fires after destroy.
        if (feedViewModel.newsFeed.isBroadcast()) {
            videoViewModel.release()
        }
        delayTimer.cancel()
        feedViewModel.onScreenDestroyed()
    }

    fun getOptionsMenu() = optionsMenu

    private fun setAudioOnlyLayout() {
        // Applies the audio layout only to a non-TV feed: fullscreen disabled, audio height, and
        // the radio image on the shutter. TV items keep their video layout.
        val feed = feedViewModel.newsFeed
        if (feed != null && feed.mediaType != MediaType.ID_MEDIA_TV) {
            view?.findViewById<ImageButton>(R.id.exo_fullscreen)?.isEnabled = false
            val layoutParams =
                view?.findViewById<PlayerView>(R.id.playerView)?.layoutParams
            layoutParams?.also {
                it.height =
                    resources.getDimensionPixelSize(R.dimen.news_feed_media_audio_height)
            }
            view?.findViewById<PlayerView>(R.id.playerView)?.layoutParams =
                layoutParams
            requireView().findViewById<View>(R.id.exo_shutter)
                .setBackgroundResource(feed.getRadioImageResId())
        }
    }

    private fun updateCopyrightLayout() {
        feedViewModel.newsFeed?.also { item ->
            if (newsFeed == null) {
                newsFeed = item
            }

            item.isCopyRightRestricted?.also { restricted ->
                if (restricted) {
                    requireView().findViewById<LinearLayout>(R.id.copyrightLayoutMIVMessage).makeVisible()
                    requireView().findViewById<LinearLayout>(R.id.copyrightLayout).makeVisible()
                    requireView().findViewById<View>(R.id.copyright_extra_space).makeVisible()

                    hideRestrictedContent(item)
                } else {
                    requireView().findViewById<LinearLayout>(R.id.copyrightLayout)
                        .makeGone()
                    requireView().findViewById<LinearLayout>(R.id.copyrightLayoutMIVMessage)
                        .makeGone()
                    requireView().findViewById<View>(R.id.copyright_extra_space).makeGone()
                }
            }
        }
    }

    private fun startProgressTimer() {

        // TimerTask runs on the timer's background thread, so the menu refresh is posted to the
        // main looper after a 200 ms delay. It does nothing if the activity is gone by then.
        delayTimer.schedule(object : TimerTask() {
            override fun run() {
                Handler(Looper.getMainLooper()).post { activity?.invalidateOptionsMenu() }
            }
        }, 200)
    }

    private fun applySavedState(state: ReportSharingViewModel.SaveState) {
        // SAVED and UNSAVED update access and the shared feed list at the pager position taken
        // from the arguments (getInt gives 0 when the key is absent), then mirror the result into
        // isDatabaseSaved. INITIAL changes nothing.
        when (state) {
            ReportSharingViewModel.SaveState.SAVED -> {
                mediaActionsViewModel.onAccessChanged(true)
                mediaActionsViewModel.updateFeedSavedState(
                    requireArguments().getInt("feed.newsFeedDetails.pager.position"),
                    state
                )
                feedViewModel.newsFeed?.isDatabaseSaved = true
            }
            ReportSharingViewModel.SaveState.UNSAVED -> {

                mediaActionsViewModel.onAccessChanged(false)
                mediaActionsViewModel.updateFeedSavedState(
                    requireArguments().getInt("feed.newsFeedDetails.pager.position"),
                    state
                )

                feedViewModel.newsFeed?.isDatabaseSaved = false
            }
            ReportSharingViewModel.SaveState.INITIAL -> {
            }
        }
    }

    private fun getKeywordsToShow(newsFeed: NewsFeed, showMore: Boolean): List<Keyword> {
        // Six or fewer keywords are returned as they are. Longer lists are cut to the first six
        // and get a show-more entry with id 0, so nine keywords yield seven entries. The cut works
        // on a copy, so the item's own list is unchanged.
        if (showMore) {
            return newsFeed.keywords
        } else {
            return when {
                newsFeed.keywords.size <= 6 -> newsFeed.keywords
                else -> newsFeed.keywords.toMutableList().subList(0, 6)
                    .also { it.add(Keyword(0, getString(R.string.show_more))) }
            }
        }
    }

    override fun onShowMore() {
        // Shows the full keyword list of the local copy. An empty list hides the view and returns,
        // and a null newsFeed does nothing.
        newsFeed?.keywords?.isEmpty()?.also {
            requireView().findViewById<RecyclerView>(R.id.rvKeywords).setVisibleOrGone(!it)
            if (it) return
        }
        if (newsFeed?.keywords != null) {
            keywordAdapter.setData(newsFeed?.keywords ?: emptyList(), this)
        }
    }

    override fun onTopicsChanged(topics: List<Topic>, userTopic: List<Topic>) {
        // An empty topic selection is ignored and never reaches the view model.
        if (topics.isEmpty()) return
        feedViewModel.updateTopics(topics, userTopic)
    }

    override fun onReportSelected(report: NewReport) {
        // Creates a report from the local item only; the sheet is dismissed whether or not an item
        // exists, and the outcome arrives through observeReportResult.
        newsFeed?.also { selectedFeed ->
            reportViewModel.createReportsFromNewsFeeds(listOf(selectedFeed), listOf(report))
        }

        (requireActivity() as MainActivity).dismissAddToReport()
    }

    override fun onCancel() {
        // Cancelling the sheet restores the normal label, icon, enabled background and dark text
        // that the pressed styling replaced.
        mainActivity.dismissBottomSheet()
        updateSentimentButton()
        requireView().findViewById<Button>(R.id.sentimentButton)
            .setBackgroundResource(R.drawable.sentiment_button_enabled)
        requireView().findViewById<Button>(R.id.sentimentButton).setTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.neutral_900,
                null
            )
        )
    }

    companion object {
        /**
         * Writes the argument keys that onCreate, updateKeywords and applySavedState read back.
         * The position is read only by applySavedState.
         */
        fun newInstance(
            newsFeed: NewsFeed?,
            feedTile: FeedTile?,
            searchText: String?,
            position: Int,
            topicId: String?
        ): NewsFeedDetailsFragment {
            val fragment = NewsFeedDetailsFragment()
            val bundle = Bundle()
            bundle.putParcelable("feed.newsFeedDetails.newsFeed", newsFeed)
            bundle.putParcelable("feed.newsFeedDetails.feedTile", feedTile)
            bundle.putString("feed.newsFeedDetails.searchText", searchText)
            bundle.putInt("feed.newsFeedDetails.pager.position", position)
            bundle.putString("feed.newsFeedDetails.topicId", topicId)
            fragment.arguments = bundle
            return fragment
        }
    }

}
