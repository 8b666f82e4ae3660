/*
 * Provides the five filter rows for FilterAdapter and turns each row tap into navigation to that
 * filter's screen. loadDefaultItems must run first: until then the list is null, the count is 0,
 * and every setter does nothing. The setters fill a row's subtitle and isSet by fixed index, in
 * place, without posting a new list value, so the adapter shows the change only when it binds that
 * row again. A navigated flag lets a single row tap navigate until a caller resets the flag.
 */
package app.topiccreate

import android.content.Context
import android.view.View
import androidx.navigation.Navigation
import app.base.BaseViewModel
import app.util.SingleLiveEvent
import com.dalvitor.mediaportal.R
import javax.inject.Inject

class TopicCreateViewModel @Inject constructor(
    private val context: Context,
) : BaseViewModel(), FilterAdapter.FilterItemSource {

    private val mutableItems = SingleLiveEvent<List<FilterListModel>>()
    val items: SingleLiveEvent<List<FilterListModel>> = mutableItems

    /**
     * A tap on any row from 0 to 4 sets this to true, even when navigation was skipped, and only
     * setNavigated(false) allows navigation again.
     */
    private var navigated = false

    fun isNavigated(): Boolean {
        return navigated
    }

    fun setNavigated(navigated: Boolean) {
        this.navigated = navigated
    }

    override fun getCount(): Int {
        // There are zero rows until loadDefaultItems sets the list.
        return items.value?.size
            ?: 0
    }

    override fun clickActionFor(position: Int): (View.() -> Unit) {
        // The lambda runs with the tapped row view as this, which findNavController uses, and
        // positions above 4 do nothing.
        return {
                when (position) {
                    0 -> {
                        // With two quick taps, the first navigates and sets the flag, and the
                        // second skips navigation until the flag is reset.
                        if (!isNavigated()) {
                            Navigation.findNavController(this).navigate(
                                R.id.action_nav_topic_create_screen_to_nav_topic_create_filter_media_type
                            )
                        }
                        setNavigated(true)
                    }
                    1 -> {
                        if (!isNavigated()) {
                            Navigation.findNavController(this).navigate(
                                R.id.action_nav_topic_create_screen_to_nav_topic_create_outlet
                            )
                        }
                        setNavigated(true)
                    }
                    2 -> {
                        if (!isNavigated()) {
                            Navigation.findNavController(this).navigate(
                                R.id.action_nav_topic_create_screen_to_nav_topic_create_contact
                            )
                        }
                        setNavigated(true)
                    }
                    3 -> {
                        if (!isNavigated()) {
                            Navigation.findNavController(this).navigate(
                                R.id.action_nav_topic_create_screen_to_nav_topic_create_location
                            )
                        }
                        setNavigated(true)
                    }
                    4 -> {
                        if (!isNavigated()) {
                            Navigation.findNavController(this).navigate(
                                R.id.action_nav_topic_create_screen_to_nav_topic_create_sentiment
                            )
                        }
                        setNavigated(true)
                    }
                }
            }
    }

    override fun titleAt(position: Int): String {
        // The empty title covers only a missing list, and a position out of range still throws
        // from get.
        return items.value?.get(position)?.title
            ?: ""
    }

    override fun subtitleAt(position: Int): String? {
        return items.value?.get(position)?.subTitle
    }

    fun loadDefaultItems() {

        // The list order fixes the indices that clickActionFor and the setters rely on: 0 media
        // type, 1 outlet, 2 contact, 3 location, 4 sentiment.
        val mediaTypeItem = FilterListModel(context.getString(R.string.media_type))
        val sourceOutlet = FilterListModel(context.getString(R.string.outlet))
        val contactItem = FilterListModel(context.getString(R.string.contact))
        val accessListItem = FilterListModel(context.getString(R.string.location))
        val sentiment = FilterListModel(context.getString(R.string.sentiment))

        // Reassigning the list drops any subtitles set earlier, so each row starts unset.
        mutableItems.value = listOf(
            mediaTypeItem,
            sourceOutlet,
            contactItem,
            accessListItem,
            sentiment
        )
    }

    fun setContact(contact: String?) {
        items.value?.get(2)?.subTitle = contact
        // isSet is true only for non-empty text, so an empty string is stored but the row still
        // counts as unset.
        items.value?.get(2)?.isSet = !contact.isNullOrEmpty()
    }

    fun setLocation(location: String?) {
        items.value?.get(3)?.subTitle = location
        items.value?.get(3)?.isSet = !location.isNullOrEmpty()
    }

    fun setOutlet(outlet: String?) {
        items.value?.get(1)?.subTitle = outlet
        items.value?.get(1)?.isSet = !outlet.isNullOrEmpty()
    }

    fun setMediaType(mediaType: String?) {
        items.value?.get(0)?.subTitle = mediaType
        items.value?.get(0)?.isSet = !mediaType.isNullOrEmpty()
    }

    fun setSentiment(sentiment: String?) {
        items.value?.get(4)?.subTitle = sentiment
        items.value?.get(4)?.isSet = !sentiment.isNullOrEmpty()
    }

    /**
     * The title is fixed when the row is created, while subtitle and isSet change through the
     * setters.
     */
    data class FilterListModel(
        val title: String,
        var subTitle: String? = null,
        var isSet: Boolean = false
    )
}
