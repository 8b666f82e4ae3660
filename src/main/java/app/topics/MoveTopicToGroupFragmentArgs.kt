/*
 * Rebuilds the screen's arguments from a Bundle: the selected topic ids must be present and
 * non-null, while the group id falls back to zero when its key is absent.
 */
package app.topics

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of the move-topic-to-group screen, read from a [Bundle].
 */
data class MoveTopicToGroupFragmentArgs(
  val selectedTopicIds: IntArray,
  val topicGroupId: Int = 0
) : NavArgs {
  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): MoveTopicToGroupFragmentArgs {
      // Set before the first read, since the bundle uses this loader when it unpacks its contents.
      bundle.classLoader = MoveTopicToGroupFragmentArgs::class.java.classLoader
      val __selectedTopicIds : IntArray?
      if (bundle.containsKey("selectedTopicIds")) {
        __selectedTopicIds = bundle.getIntArray("selectedTopicIds")
        // A key that is present but maps to null is rejected just like a missing key.
        if (__selectedTopicIds == null) {
          throw IllegalArgumentException("Argument \"selectedTopicIds\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"selectedTopicIds\" is missing and does not have an android:defaultValue")
      }
      val __topicGroupId : Int
      if (bundle.containsKey("topicGroupId")) {
          __topicGroupId = bundle.getInt("topicGroupId")
      } else {
          __topicGroupId = 0
      }
      return MoveTopicToGroupFragmentArgs(__selectedTopicIds, __topicGroupId)
    }
  }
}
