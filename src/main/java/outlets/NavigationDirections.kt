package outlets

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalvitor.mediaportal.R

/** The selected-outlets screen's way back (the graph's action pops that screen). */
object NavigationDirections {
    fun actionBack(): NavDirections = ActionOnlyNavDirections(R.id.action_back)
}
