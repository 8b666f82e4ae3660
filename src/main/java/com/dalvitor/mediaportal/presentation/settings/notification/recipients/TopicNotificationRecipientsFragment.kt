/*
 * Lists the recipients of a topic's notification alert, lets the user remove one through a bottom
 * sheet, and opens the add-recipient screen from a floating button. The settings live on a
 * TopicViewModel held in the activity's view-model store, so they outlive this fragment and are
 * shared with other fragments that request it there. A copy taken in onCreate is compared with the
 * live settings on back press, and submitTopicAlert runs only when they differ. After each
 * removal, loadRecipients copies the live list into the adapter again.
 */
package com.dalvitor.mediaportal.presentation.settings.notification.recipients

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.createViewModelLazy
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.Recipient
import com.dalvitor.mediaportal.domain.models.TopicNotificationSettings
import com.dalvitor.mediaportal.presentation.main.MainActivity
import app.base.BaseFragment
import app.navigation.directions.RecipientDirections
import app.topics.TopicViewModel
import app.topics.ui.RemoveRecipientBottomSheet
import app.util.navigate
import app.util.makeGone
import app.util.makeVisible

class TopicNotificationRecipientsFragment : BaseFragment() {
    private lateinit var recipientsAdapter: RecipientsAdapter
    /**
     * Scoped to the activity rather than the fragment, so edits made on the add-recipient screen
     * are visible here when navigating back.
     */
    private val viewModel by createViewModelLazy(TopicViewModel::class, { requireActivity().viewModelStore }, { viewModelFactory })
    /**
     * Assigned in onCreate, which runs before the back callback is registered in onViewCreated, so
     * the callback can always read it.
     */
    private lateinit var settingsBeforeValue: TopicNotificationSettings

    private val appCompatActivity by lazy {
        activity as AppCompatActivity
    }

    /**
     * Becomes true only after the lateinit sheet field has been assigned, so dismissing the
     * previous sheet never reads an unset field.
     */
    private var isRemoveSheetShowing = false
    private lateinit var recipientRemoveBottomSheetDialog: RemoveRecipientBottomSheet

    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Disabled first so a further back event during navigation is not handled by this
            // callback again.
            isEnabled = false
            // For example, after a recipient is removed the live list is shorter than the copy's
            // list, so the alert is submitted before leaving.
            if (settingsBeforeValue != viewModel.notificationSettings)
                viewModel.submitTopicAlert()
            findNavController().navigateUp()
        }
    }

    override val layoutId get() = R.layout.fragment_topic_notification_recipients

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Deep copy of the settings, compared on back press to detect changes
        val objectString = Gson().toJson(viewModel.notificationSettings)
        // The JSON round trip builds new objects, so removals from the live recipients list do not
        // change this copy's list.
        settingsBeforeValue = Gson().fromJson(objectString, TopicNotificationSettings::class.java)
    }

    override fun onStart() {
        super.onStart()
        // The screen supplies its own toolbar, so the activity's action bar is hidden while it is
        // started.
        appCompatActivity.supportActionBar?.hide()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyStatusBarInset()
        setupRecipients()
        setupEmptyState()
        setupFab()

        // Bound to the view lifecycle so the callback is removed with the view; the toolbar's
        // navigation icon routes through onBackPressed to reach the same handler.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
    }

    private fun loadRecipients() {
        // If the settings, alert details or recipients list is null, neither the adapter nor the
        // empty layout is touched.
        viewModel.notificationSettings?.alertDetails?.recipients?.let {
            recipientsAdapter.updateRecipients(it)
            val emptyLayout = requireView().findViewById<ConstraintLayout>(R.id.emptyLayout)
            if (it.isNotEmpty())
                emptyLayout.makeGone()
            else
                emptyLayout.makeVisible()
        }
    }

    private fun setupFab() {
        val addToList = requireView().findViewById<FloatingActionButton>(R.id.addRecipientFab)
        addToList.setOnClickListener {
            navigate(findNavController(), RecipientDirections.toAddRecipient())
        }
    }

    private fun setupEmptyState() {
        requireView().findViewById<ImageView>(R.id.emptyIcon).setImageResource(R.drawable.ic_mail)
        requireView().findViewById<TextView>(R.id.emptyTitle).setText(R.string.label_no_recipients)
        requireView().findViewById<TextView>(R.id.emptyDescription).setText(R.string.description_no_recipients)
    }

    private fun setupRecipients() {
        val recipientSelectListener = object : RecipientSelectListener {
            override fun onRecipientSelected(position: Int) {
                showRemoveRecipientSheet(position)
            }
        }
        // Starts empty; loadRecipients fills it from the view model at the end of this method.
        recipientsAdapter = RecipientsAdapter(mutableListOf(), recipientSelectListener)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = recipientsAdapter
            itemAnimator = null
        }

        val decoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // If there is no context or the drawable cannot be loaded, the decoration keeps its
        // default divider.
        context?.let { ContextCompat.getDrawable(it, R.drawable.item_divider) }?.let {
            decoration.setDrawable(it)
        }
        recyclerView.addItemDecoration(decoration)
        loadRecipients()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun showRemoveRecipientSheet(position: Int) {
        val topic = viewModel.selectedTopic.value
        // Only a topic known to be non-administrated stops here; a null topic still lets the sheet
        // open.
        if (topic?.isAdministrator == false) return

        if (isRemoveSheetShowing)
            recipientRemoveBottomSheetDialog.dismiss()

        recipientRemoveBottomSheetDialog = RemoveRecipientBottomSheet().setOnRemoveListener {
            // The position is captured when the sheet is built and looked up in the live list on
            // confirm; with recipients [a, b, c] and position 1, b is removed and the list becomes
            // [a, c].
            val recipient = viewModel.notificationSettings!!.alertDetails!!.recipients!![position]
            viewModel.notificationSettings!!.alertDetails!!.recipients!!.remove(recipient)
            // The message names the email for external recipients and the display name otherwise,
            // falling back to an empty string when that is null.
            val message = (if (recipient.isExternal) recipient.email else recipient.deliveryUser?.displayName) ?: ""
            (requireActivity() as MainActivity).showSuccessMessage("$message has been removed", true, 16F)
            loadRecipients()
        }
        recipientRemoveBottomSheetDialog.show(requireActivity().supportFragmentManager, "RecipientRemoveBottomSheetDialog")
        isRemoveSheetShowing = true
    }

    /**
     * Declared inner so row binding can read the fragment's view model for the administrator
     * check.
     */
    inner class RecipientsAdapter(private val recipients: MutableList<Recipient>, private val onRecipientSelectListener: RecipientSelectListener) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        @SuppressLint("NotifyDataSetChanged")
        fun updateRecipients(selectedRecipients: List<Recipient>) {
            recipients.clear()
            recipients.addAll(selectedRecipients)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = recipients.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
            (holder as RecipientViewHolder).bind(recipients[position], position)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_recipient, parent, false)
            return RecipientViewHolder(itemView)
        }

        inner class RecipientViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(recipient: Recipient, position: Int) {
                itemView.findViewById<TextView>(R.id.recipientName).text =
                    if (recipient.isExternal) recipient.email?.trim() else recipient.deliveryUser?.displayName?.trim()

                // Rows are recycled, so the action icon is hidden first and shown again only for
                // administrators.
                itemView.findViewById<ImageView>(R.id.actionItemView).makeGone()

                if (viewModel.selectedTopic.value?.isAdministrator == true)
                    itemView.findViewById<ImageView>(R.id.actionItemView).makeVisible()

                itemView.setOnClickListener {
                    // The bound position is reported; because every change calls
                    // notifyDataSetChanged, all rows are rebound and positions stay in step with
                    // the list.
                    onRecipientSelectListener.onRecipientSelected(position)

                }
            }

        }
    }

    /**
     * Implemented in setupRecipients, where a row tap opens the remove sheet for that position.
     */
    interface RecipientSelectListener {
        fun onRecipientSelected(position: Int)
    }
}
