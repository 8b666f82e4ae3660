/*
 * Shows the users a topic is shared with, opens a bottom sheet to make a user admin or viewer or
 * remove them, and opens an add-member screen from the floating button. Data flows in a loop: each
 * emission of the activity-scoped TopicViewModel's dataLoading reloads loadSharedUsers into the
 * adapter's list. Each sheet action edits that same list in place and hands it back through
 * setShareUsers. In edit mode a pending query string is posted to the FeedReportViewModel, and a
 * true value on saveEnabled2 acts as a one-shot tap on the add button.
 */
package com.dalvitor.mediaportal.presentation.main.topics.create.shareduser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputLayout
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.models.DeliveryUser
import com.dalvitor.mediaportal.data.network.models.DeliveryUserPermission
import listeners.SharedUserSelectionListener
import app.feed.report.FeedReportViewModel
import app.topics.ui.SharePermissionSheet
import app.topics.TopicViewModel
import app.util.makeGone
import app.util.makeVisible

/**
 * The fragment acts as the adapter's SharedUserSelectionListener, so each row's tap opens the
 * fragment's permission sheet.
 */
class TopicCreateShareFragment : BaseFragment(), SharedUserSelectionListener {

    override val layoutId: Int = R.layout.fragment_create_topic_share
    lateinit var sharedUserAdapter: ShareUserAdapter
    private lateinit var userSharePermissionBottomSheetDialog: SharePermissionSheet
    /**
     * Records that userSharePermissionBottomSheetDialog has been assigned, because dismissing the
     * lateinit field before its first assignment would throw. It is never set back to false.
     */
    private var permissionDialogShown = false
    /**
     * activityViewModels gives one instance per activity, so the add-member screen and this
     * fragment see the same shared-user state.
     */
    private val topicCreateViewModel by activityViewModels<TopicViewModel> { viewModelFactory }
    private val shareViewModel by activityViewModels<FeedReportViewModel> { viewModelFactory }

    /**
     * Reuses the delete-topic dialog layout with its text input hidden. The confirm button runs
     * the removal callback and then dismisses the dialog.
     */
    private fun showRemoveConfirmDialog(onRemoveResponse: () -> Unit) {
        val builder = AlertDialog.Builder(requireContext())
        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.dialog_delete_topic, null)
        val inputLayout = dialogLayout.findViewById<TextInputLayout>(R.id.deleteTextInputLayout)
        inputLayout.makeGone()
        val okButton = dialogLayout.findViewById<TextView>(R.id.buttonDelete)
        val cancelButton = dialogLayout.findViewById<TextView>(R.id.buttonCancel)
        okButton.text = getString(R.string.yes_remove)
        builder.setTitle(getString(R.string.remove_team_member_title))
        builder.setMessage(getString(R.string.remove_team_member_message))
        builder.setView(dialogLayout)
        val alertDialog = builder.create()
        alertDialog.show()
        okButton.setOnClickListener { onRemoveConfirmed(onRemoveResponse, alertDialog) }
        cancelButton.setOnClickListener { onRemoveCancelled(alertDialog) }
    }

    private fun onRemoveConfirmed(onRemoveResponse: () -> Unit, alertDialog: AlertDialog) {
        onRemoveResponse()
        alertDialog.dismiss()
    }

    private fun onRemoveCancelled(alertDialog: AlertDialog) {
        alertDialog.dismiss()
    }

    /**
     * Does nothing when the fragment has no activity. Otherwise, any sheet from an earlier tap is
     * dismissed before a new one is built, so only the latest sheet stays open.
     */
    override fun showPermissionDialog(
        onAdminResponse: () -> Unit,
        onViewerResponse: () -> Unit,
        onRemoveResponse: () -> Unit,
        deliverUser: DeliveryUser
    ) {
        activity?.let {
            if (permissionDialogShown) userSharePermissionBottomSheetDialog.dismiss()
            userSharePermissionBottomSheetDialog =
                SharePermissionSheet().setPrimaryAction(
                    onAdminResponse
                ).setSecondaryAction(onViewerResponse).setTertiaryAction {
                    // Users that were already saved need a confirmation before removal
                    if (!deliverUser.isNew) showRemoveConfirmDialog(onRemoveResponse) else onRemoveResponse()
                }
            userSharePermissionBottomSheetDialog.show(
                it.supportFragmentManager,
                "UserSharePermissionBottomSheetDialog"
            )
            permissionDialogShown = true
        }
    }

    /**
     * Holds a mutable list that the row callbacks change in place and pass whole to the view
     * model. A null list counts as zero rows.
     */
    inner class ShareUserAdapter(
        private val viewModel: TopicViewModel,
        private val users: MutableList<DeliveryUser>?,
        private val onSharedUserItemSelectedListener: SharedUserSelectionListener
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = users?.size ?: 0

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_topic_share_user, parent, false)
            return ShareUserViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // With a null list the item is null, and bind then shows no title and the viewer
            // label.
            val item = users?.get(position)
            (holder as ShareUserViewHolder).bind(item, position, itemCount)
        }

        inner class ShareUserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Each callback uses the position captured at bind time. The size check only keeps the
             * index inside the list's current bounds; for example, with 3 users, position 3 is
             * skipped.
             */
            private fun onRowClicked(user: DeliveryUser?, adapter: ShareUserAdapter, position: Int) {
                user?.let {
                    adapter.onSharedUserItemSelectedListener.showPermissionDialog({
                        adapter.users?.let {
                            if (it.size > position) {
                                it[position].permission = DeliveryUserPermission.ADMIN.title
                                // The adapter isn't notified here; the edited list is handed to
                                // the view model, and the rows are redrawn when the fragment's
                                // dataLoading observer reloads them.
                                adapter.viewModel.setShareUsers(adapter.users)
                            }
                        }
                    }, {
                        adapter.users?.let {
                            if (it.size > position) {
                                it[position].permission = DeliveryUserPermission.VIEWER.title
                                adapter.viewModel.setShareUsers(adapter.users)
                            }
                        }
                    }, {
                        adapter.users?.let {
                            if (it.size > position) {
                                // Removing shifts every later user down by one, so positions
                                // captured before this point refer to the next user.
                                it.removeAt(position)
                                adapter.viewModel.setShareUsers(adapter.users)
                            }
                        }
                    }, user)
                }
            }

            /**
             * Setting the click listener on every bind replaces the one from the row's previous
             * position when the view is recycled.
             */
            fun bind(user: DeliveryUser?, position: Int, count: Int) {
                itemView.findViewById<TextView>(R.id.titleTextView).text =
                    user?.displayName?.trim()
                // A user without a permission is labelled as a viewer. Only the label changes; the
                // stored value stays null.
                itemView.findViewById<TextView>(R.id.subTitleTextView).text =
                    user?.permission ?: DeliveryUserPermission.VIEWER.title
                itemView.setOnClickListener { onRowClicked(user, this@ShareUserAdapter, position) }
            }
        }

        /**
         * Replaces the contents in place rather than the list reference, so the list the row
         * callbacks edit stays the one shown. With a null list nothing is copied, but the adapter
         * still redraws.
         */
        fun updateItems(topicsList: List<DeliveryUser>) {
            this.users?.clear()
            this.users?.addAll(topicsList)
            notifyDataSetChanged()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if( topicCreateViewModel.isEditMode()) shareViewModel.postPendingQuery(getString(R.string.share_topic_with_others))
        requireView().findViewById<FloatingActionButton>(R.id.btnAdd).setOnClickListener {
            navigateToAddMember(it)
        }
        sharedUserAdapter =
            ShareUserAdapter(topicCreateViewModel, arrayListOf(), this@TopicCreateShareFragment)
        requireView().findViewById<RecyclerView>(R.id.rvResults).adapter = sharedUserAdapter
        // Removing the item animator means the full redraw from updateItems happens without change
        // animations.
        requireView().findViewById<RecyclerView>(R.id.rvResults).itemAnimator = null
        requireView().findViewById<ImageView>(R.id.imageView).setImageResource(R.drawable.ic_share_topic_empty_icon)
        // Any emitted value, true or false, triggers a reload of the shared users.
        topicCreateViewModel.dataLoading?.observe(viewLifecycleOwner) {
            refreshSharedUsers()
        }
        // LiveData hands the latest value to each new observer, for example when the view is
        // recreated. Writing false after acting makes a true value cause only one navigation.
        topicCreateViewModel.saveEnabled2?.observe(viewLifecycleOwner) {
            if (it) {
                requireView().findViewById<FloatingActionButton>(R.id.btnAdd).performClick()
                topicCreateViewModel.saveEnabled2?.value = false
            }
        }
    }

    private fun navigateToAddMember(it: View) {
        findNavController().navigate(R.id.action_nav_add_member)
    }

    private fun refreshSharedUsers() {
        val updatedUsers = topicCreateViewModel.loadSharedUsers()
        sharedUserAdapter.updateItems(updatedUsers)
        // The empty-state layout shows only when the reloaded list has no users.
        if (updatedUsers.isNotEmpty()) requireView().findViewById<ConstraintLayout>(R.id.emptyLayout)
            .makeGone() else requireView().findViewById<ConstraintLayout>(R.id.emptyLayout)
            .makeVisible()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
