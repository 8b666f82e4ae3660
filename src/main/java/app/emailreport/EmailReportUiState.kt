/*
 * Immutable screen state for emailing a report: loading flag, copy-to-self choice, user message,
 * chosen report, send options with click callbacks, time list, send button and date/time picker
 * state. It is a data class with defaults, so each change is a copy. Two derived properties
 * recompute from emailOptions and timeList on every read.
 */
package app.emailreport

import app.email.SendTime
import app.util.formatLocalTime
import com.dalvitor.mediaportal.domain.models.NewReport
import java.time.LocalDate
import java.time.LocalTime

data class EmailReportUiState(

    val isLoading: Boolean = false,

    val isToSendACopyToYourself: Boolean = false,

    val userMessages: UserMessageUiState = UserMessageUiState(),

    val selectedReport: NewReport = NewReport(),

    val emailRecipientSubtitle: String = "",

    val emailOptions: List<EmailOptionUiState> = emptyList(),

    val timeList: List<TimeItemUiState> = emptyList(),

    val sendEmailButton: SendEmailButtonState = SendEmailButtonState(),

    val dateTimeSelectionState: DateTimeSelectionUiState = DateTimeSelectionUiState(),
){

    // Option of the first selected entry, NOW when it has none
    val selectedTime: SendTime
        get() = emailOptions
            .firstOrNull { it.isSelected }?.option ?: SendTime.NOW

    /**
     * Entries whose localTime is null are dropped. A time that formatLocalTime returns null for
     * becomes an empty string. The result can therefore be shorter than timeList, but it never
     * holds null.
     */
    val formattedTimes: List<String>
        get() = timeList.mapNotNull { item ->
            item.localTime?.let { time -> time.formatLocalTime("hh:mm a") ?: "" }
        }

    /**
     * Each picked date or time keeps both the raw value and its display text, and the nullable
     * errorMessage sits beside them.
     */
    data class DateTimeSelectionUiState(
        val isShown: Boolean = false,
        val selectedDate: DateUiState = DateUiState(),
        val selectedTime: TimeUiState = TimeUiState(),
        val errorMessage: String? = null
    ) {
        data class DateUiState(
            val date: LocalDate? = null,
            val formatted: String = ""
        )
        data class TimeUiState(
            val time: LocalTime? = null,
            val formatted: String = ""
        )
    }
    /**
     * Entries start selected by default. Because selectedTime takes the first selected entry, a
     * list built without setting isSelected resolves to the first entry's option, or to NOW when
     * that option is null.
     */
    data class EmailOptionUiState(
        val option: SendTime? = null,
        val isSelected: Boolean = true,
        val onClicked: () -> Unit = {}
    )

    data class SendEmailButtonState(
        val isEnabled: Boolean = false,
        val text: String = "Send"
    )
    data class TimeItemUiState(
        val localTime: LocalTime? = null,
        val onClicked: () -> Unit = {}
    )

    data class UserMessageUiState(
        val message: String = "",
        val isError: Boolean = false
    )
}
