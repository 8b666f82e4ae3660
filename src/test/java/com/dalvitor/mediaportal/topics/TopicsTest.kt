/*
 * Robolectric tests of the topics tab. They cover the stored order of groups and topics, search,
 * pull-to-refresh, multi-select delete and move, and opening, renaming and deleting a group. Each
 * test writes its own topics and groups into server.state and opens MainActivity on the topics
 * tab. It then drives toolbar items, bottom sheets found by tag and dialogs from ShadowDialog.
 * Results are checked in two places: the labels TopicOrderAdapter holds, rather than the views on
 * screen, and the JSON left in server.state.
 */
package com.dalvitor.mediaportal.topics

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.topics.TopicOrderAdapter
import app.topics.TopicOrderState
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.StandInTest
import com.dalvitor.mediaportal.awaitTrue
import com.dalvitor.mediaportal.presentation.main.MainActivity
import android.view.ActionMode
import androidx.fragment.app.DialogFragment
import app.topicgroup.RenameGroupFragment
import app.topics.TopicsFragment2
import com.dalvitor.mediaportal.presentation.main.topics.MoveTopicToGroupFragment
import com.dalvitor.mediaportal.presentation.main.topics.TopicsFragment
import com.dalvitor.mediaportal.presentation.main.topics.group_topics.GroupTopicsFragment
import com.dalvitor.mediaportal.standin.StandInServer
import com.dalvitor.mediaportal.standin.int
import com.dalvitor.mediaportal.standin.objects
import com.dalvitor.mediaportal.standin.str
import com.dalvitor.mediaportal.standin.topicItems
import com.dalvitor.mediaportal.topiccreate.topics
import com.google.android.material.appbar.MaterialToolbar
import com.google.gson.JsonParser
import com.google.android.material.bottomnavigation.BottomNavigationView
import androidx.navigation.fragment.NavHostFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TopicsTest : StandInTest() {

    /** Signs in, starts MainActivity and opens the topics tab. */
    private fun openTopics(): MainActivity {
        signIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_topics_screen
        // openTopics returns only after the adapter holds at least one row, so every test starts
        // from a loaded list. A user with an empty list would keep this wait from passing.
        awaitTrue { activity.rows().isNotEmpty() }
        return activity
    }

    private fun MainActivity.screen() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment
    /**
     * This is null whenever the primary destination is not a TopicsFragment2, which makes rows()
     * empty.
     */
    private fun MainActivity.fragment() = screen() as? TopicsFragment2
    /**
     * A missing fragment, view, list or TopicOrderAdapter gives an empty list instead of failing,
     * so a condition on rows() is simply false until the list exists.
     */
    private fun MainActivity.rows() = (fragment()?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter as? TopicOrderAdapter)
        ?.topicOrder.orEmpty().map { it.label }
    /**
     * performIdentifierAction runs the toolbar item as a tap would, without opening an overflow.
     * It uses the toolbar of the current primary screen, so that screen must have its view.
     */
    private fun MainActivity.menu(item: Int) =
        screen()!!.requireView().findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(item, 0)
    private fun MainActivity.sheetButton(tag: String, id: Int): View {
        // A sheet shown by the previous click is committed through a fragment transaction on the
        // main looper, so idling the looper first makes it findable by tag. The cast fails at once
        // if tag names no DialogFragment.
        shadowOf(Looper.getMainLooper()).idle()
        return (supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView().findViewById(id)
    }
    /** Types the delete word into the latest delete dialog and confirms. */
    private fun confirmDelete() {
        // Both sides of the delete guard are checked here: the button is off before DELETE is
        // typed and on after, and then it is pressed. Because the latest dialog is read, this must
        // directly follow the action that opened the delete dialog.
        val dialog = ShadowDialog.getLatestDialog()
        val delete = dialog.findViewById<TextView>(R.id.buttonDelete)
        assertFalse(delete.isEnabled)
        dialog.findViewById<EditText>(R.id.deleteTextInputEditText).setText("DELETE")
        assertTrue(delete.isEnabled)
        delete.performClick()
    }
    /**
     * These look a record up in server.state by its name field and give null once it is removed,
     * which the delete checks rely on. If two records share a name, the first found in the map
     * wins.
     */
    private fun group(name: String) = server.state.groups.values.firstOrNull { it.str("groupName") == name }
    private fun topic(name: String) = server.state.topics.values.firstOrNull { it.str("topicName") == name }
    /**
     * Both specs are UNSPECIFIED, and the list is laid out at 1080 by 4000 pixels so it binds the
     * rows that fit, ready for row() and the checkbox checks to read its children.
     */
    private fun MainActivity.list(id: Int): RecyclerView =
        screen()!!.requireView().findViewById<RecyclerView>(id).apply { measure(0, 0); layout(0, 0, 1080, 4000) }
    /**
     * Unlike rows(), this needs the row's view, so a label laid out past 4000 pixels makes first
     * throw NoSuchElementException. Group rows carry their name in topic_name too, as the Ports
     * row shows.
     */
    private fun MainActivity.row(label: String): View = list(R.id.recyclerView).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.topic_name).text == label }
    }

    /**
     * This is read again from server.state on each use, and it stops the test if the user or its
     * userId is missing.
     */
    private val me get() = server.state.user(StandInServer.EMAIL)!!.str("userId")!!

    /** A topic of the user's own (or shared with the user by another user), so each test works on its own rows. */
    private fun addTopic(name: String, shared: Boolean = false, groupId: Int = -1) = server.state.nextId().also { id ->
        server.state.topics[id] = server.state.topicDefaults(JsonParser.parseString(if (shared)
            """{"topicId":$id,"topicName":"$name","ownerId":"1002","topicShareDetails":[{"userId":$me,"isAdministrator":0}]}"""
        else """{"topicId":$id,"topicName":"$name","ownerId":"$me","topicGroupId":$groupId}""").asJsonObject)
    }
    /**
     * The group is stored under a new id with the user as userId. A topic joins it only through
     * its own topicGroupId, as addTopic sets it.
     */
    private fun addGroup(name: String) = server.state.nextId().also { id ->
        server.state.groups[id] = JsonParser.parseString("""{"topicGroupId":$id,"groupName":"$name","userId":"$me"}""").asJsonObject
    }

    @Test
    fun showsGroupsAndTopicsInStoredOrderSearchAndRefresh() {
        val activity = openTopics()
        // The expected top-level order is the stored navbarSortOrder with every entry that has a
        // non-null groupId dropped. For example, entries A, B with groupId 5, and C must show as
        // A, C.
        val stored = server.state.preferences[me]!!.objects("navbarSortOrder").filter { it.get("groupId")?.isJsonNull ?: true }
        assertEquals(stored.map { it.str("label") }, activity.rows())

        // search narrows the list, clearing it brings all rows back
        val view = activity.fragment()!!.requireView()
        // The test expects the search to ignore case, since the lowercase hosp must find Hospital
        // funding and nothing else.
        activity.menu(R.id.action_topic_search)
        view.findViewById<EditText>(R.id.searchBarEditText).setText("hosp")
        awaitTrue { activity.rows() == listOf("Hospital funding") }

        // pull to refresh asks the server again and shows a topic added meanwhile
        view.findViewById<View>(R.id.clearSearch).performClick()
        // Water is written to server.state after the list has loaded, so only a new request can
        // bring it into the rows.
        addTopic("Water")
        (activity.screen() as TopicsFragment).onRefresh()
        awaitTrue { "Water" in activity.rows() }
        // The refresh spinner must have stopped once the reloaded rows are in.
        assertFalse(view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing)
    }

    @Test
    fun deletesOwnTopicsAndLeavesSharedOnesAfterTypingDelete() {
        // One own and one shared topic go into a single selection, so one confirm must delete the
        // first and only leave the second.
        addTopic("Own topic"); addTopic("Shared topic", shared = true)
        val activity = openTopics()
        val fragment = activity.fragment()!!
        activity.menu(R.id.action_topic_option)
        // Here btnMyOwnTopic in the options sheet starts the selection mode, whereas the later
        // tests start it by posting postQueryReady(true) on sharedViewModel.
        activity.sheetButton("TopicsMenuOptionBottomSheet", R.id.btnMyOwnTopic).performClick()
        awaitTrue { fragment.actionMode != null }
        activity.row("Own topic").performClick()
        activity.row("Shared topic").performClick()
        (fragment as ActionMode.Callback).onActionItemClicked(fragment.actionMode, fragment.actionMode!!.menu.findItem(R.id.delete_topics))
        // The delete item is run directly on the fragment as its ActionMode.Callback, which opens
        // the dialog that confirmDelete then reads.
        confirmDelete()

        awaitTrue { "Own topic" !in activity.rows() && "Shared topic" !in activity.rows() }
        assertEquals(null, topic("Own topic"))
        assertFalse(topic("Shared topic")!!.objects("topicShareDetails").any { it.str("userId") == me })
    }

    @Test
    fun aSelectionLeftAndStartedAgainShowsNoRowTicked() {
        addTopic("Ticked once")
        val activity = openTopics()
        val fragment = activity.fragment()!!
        // every row keeps its holder for the next binding, so a box left ticked would show again
        activity.list(R.id.recyclerView).recycledViewPool.setMaxRecycledViews(0, 100)
        // select waits until actionMode is set, so each call returns inside a running selection
        // mode.
        fun select() { fragment.sharedViewModel.postQueryReady(true); awaitTrue { fragment.actionMode != null } }
        select()
        activity.row("Ticked once").performClick()
        fragment.actionMode!!.finish()
        // Without waiting for null, the second select() could pass at once on the old mode still
        // being set, instead of checking a new one.
        awaitTrue { fragment.actionMode == null }
        select()
        // The list is laid out again so the rows bound for the new mode are the ones checked, and
        // not one of their checkBox views may be ticked.
        val list = activity.list(R.id.recyclerView)
        assertFalse((0 until list.childCount).any { list.getChildAt(it).findViewById<CheckBox>(R.id.checkBox).isChecked })
    }

    @Test
    fun movesSelectedTopicsToAGroupOrToANewGroup() {
        val target = addGroup("Target"); addTopic("Already there", groupId = target)
        addTopic("Mover"); addTopic("Second mover")
        val activity = openTopics()
        val fragment = activity.fragment()!!
        // Each call starts a fresh selection, ticks one row by label and runs move_topics through
        // the callback. It ends once MoveTopicToGroupFragment is the screen, where the two moves
        // then take different paths.
        fun moveSelection(label: String) {
            fragment.sharedViewModel.postQueryReady(true)
            awaitTrue { fragment.actionMode != null }
            activity.row(label).performClick()
            (fragment as ActionMode.Callback).onActionItemClicked(fragment.actionMode, fragment.actionMode!!.menu.findItem(R.id.move_topics))
            awaitTrue { activity.screen() is MoveTopicToGroupFragment }
        }
        moveSelection("Mover")
        // The move screen's group list has its own id. It is laid out like the topics list, and
        // its rows are matched by group_title.
        val groups = activity.list(R.id.selectTopicGroupRv)
        (0 until groups.childCount).map { groups.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.group_title).text == "Target" }.performClick()
        // Mover must leave the top-level rows, and its stored topicGroupId must equal Target's id.
        // For example, if Target got id 7, Mover must carry 7.
        awaitTrue { activity.screen() is TopicsFragment && "Mover" !in activity.rows() }
        assertEquals(target, topic("Mover")!!.int("topicGroupId"))

        moveSelection("Second mover")
        // On this path a name dialog takes the new group's name. tvMove is expected both to create
        // Health and to move the selected topic into it.
        activity.screen()!!.requireView().findViewById<View>(R.id.createGroupButton).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.newGroupTextInputEditText).setText("Health")
        dialog.findViewById<View>(R.id.tvMove).performClick()
        awaitTrue { activity.screen() is TopicsFragment && "Health" in activity.rows() }
        // Both ids come from server.state, so the test never needs to know which id the new group
        // received.
        assertEquals(group("Health")!!.int("topicGroupId"), topic("Second mover")!!.int("topicGroupId"))
    }

    @Test
    fun opensAGroupRenamesItAndDeletesItAfterTypingDelete() {
        val id = addGroup("Ports"); addTopic("Harbour", groupId = id); addTopic("Shipping", groupId = id)
        val activity = openTopics()
        // Tapping a group row must open GroupTopicsFragment, whose rows() must be exactly Harbour
        // then Shipping.
        activity.row("Ports").performClick()
        awaitTrue { activity.screen() is GroupTopicsFragment && activity.rows() == listOf("Harbour", "Shipping") }

        activity.menu(R.id.action_topic_option)
        // btnOption2 of the group menu sheet opens the rename dialog. The looper is idled again so
        // the dialog can be found by RenameGroupFragment.tagName.
        activity.sheetButton("TopicGroupMenuBottomSheetDialog", R.id.btnOption2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val rename = activity.supportFragmentManager.findFragmentByTag(RenameGroupFragment.tagName) as DialogFragment
        val input = rename.dialog!!.findViewById<EditText>(R.id.etGroupRename)
        val save = rename.dialog!!.findViewById<TextView>(R.id.btnSave)
        // Save must follow the text: an empty name disables it and any name enables it, and
        // setText alone is enough to update it.
        input.setText("")
        assertFalse(save.isEnabled)
        input.setText("Transport watch")
        assertTrue(save.isEnabled)
        save.performClick()
        // The rename is checked by the group's id, which shows the same group was renamed rather
        // than a new one created.
        awaitTrue { group("Transport watch")?.int("topicGroupId") == id }
        // the rename reloads the topics; the delete reorders what that brings
        awaitTrue { activity.topics().keywordText.value == "Transport watch" && activity.topics().topicOrderState.value is TopicOrderState.Content2 }

        // The delete uses btnOption3 of the same sheet and the same typed-DELETE guard as deleting
        // topics.
        activity.menu(R.id.action_topic_option)
        activity.sheetButton("TopicGroupMenuBottomSheetDialog", R.id.btnOption3).performClick()
        confirmDelete()
        awaitTrue { group("Transport watch") == null }
        // After the delete the app must be back on the top-level list, where the renamed group's
        // row is gone.
        awaitTrue { activity.screen() is TopicsFragment && "Transport watch" !in activity.rows() }
    }
}
