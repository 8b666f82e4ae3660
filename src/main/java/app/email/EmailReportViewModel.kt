/*
 * Drives an email-report screen through three LiveData states: the report and send options, the
 * chosen recipients, and the recipient picker. Construction loads the send options, the time slots
 * and the internal users. setReport then loads the report's saved recipients. Recipients move from
 * the picker list into a pending "potential" list through addUserRecipient, and into the chosen
 * list through addAllRecipients; removeRecipient and removeRecipientState move them back. Sending
 * runs as a chain: loadReport fetches data and settings, then downloads and parses the report
 * JSON, then saves it with the merged recipients and optional schedule, then either sends at once
 * or shows a scheduled message. Every state change goes through the update helpers at the end,
 * which copy the current value.
 */
package app.email

import app.factory.ReportDataFetcher
import app.factory.ReportS3Updater
import app.factory.EmailRecipientLoader
import app.factory.ExternalUserLoader
import app.factory.ReportDefinitionLoader
import app.factory.TimeSlotGenerator
import app.factory.ReportDataSaver
import android.annotation.SuppressLint
import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.models.SaveReportDataResponse
import com.dalvitor.mediaportal.domain.models.EmailRecipient
import com.dalvitor.mediaportal.domain.models.InternalUser
import com.dalvitor.mediaportal.domain.models.NewReport
import com.dalvitor.mediaportal.domain.models.ParsedDataField
import com.dalvitor.mediaportal.domain.models.ReportData
import com.dalvitor.mediaportal.domain.models.ReportDataAndSettings
import com.dalvitor.mediaportal.domain.models.ReportSettings
import com.dalvitor.mediaportal.domain.models.SaveReportData
import app.emailreport.RecipientPickerUiState
import app.emailreport.EmailReportUiState
import app.emailreport.SelectedRecipientsUiState
import app.util.formatLocalDate
import app.util.formatLocalDateTime
import app.util.formatLocalTime
import app.util.isAfterNow
import java.net.URL
import java.io.InputStreamReader
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.util.UUID
import javax.inject.Inject
import app.emailreport.EmailReportUiState.EmailOptionUiState
import app.emailreport.EmailReportUiState.SendEmailButtonState
import app.emailreport.EmailReportUiState.TimeItemUiState
import app.emailreport.EmailReportUiState.UserMessageUiState
import app.emailreport.RecipientPickerUiState.InternalUserUiState
import app.emailreport.RecipientPickerUiState.PotentialRecipientUiState
import app.emailreport.SelectedRecipientsUiState.SelectedRecipientUiState

/**
 * Takes two Resources instances: resourcesManager supplies most strings and the plural subtitle,
 * while resources supplies only the schedule_later error text. All network-backed loaders return
 * Rx streams that this class subscribes to itself, without keeping the subscriptions.
 */
class EmailReportViewModel @Inject constructor(
    private val getSendEmailOptionsUseCase: ReportDefinitionLoader,
    private val getInternalUsersListUseCase: ExternalUserLoader,
    private val getReportDataAndSettings: ReportDataFetcher,
    private val saveReportDataUseCase: ReportDataSaver,
    private val sendEmailReportUseCase: ReportS3Updater,
    private val getSelectedRecipientsFromOtherPlatformsUseCase: EmailRecipientLoader,
    private val getTimeListUseCase: TimeSlotGenerator,
    private val resourcesManager: Resources,
    private val resources: Resources
) : ViewModel() {

    /** UI refs */
    private val mutableReportState = MutableLiveData(EmailReportUiState())
    /**
     * Holds the chosen recipients, the error text from loading users, the empty-message flag, the
     * bottom sheet flag and userToDelete, the recipient whose removal runRecipientAction confirms.
     */
    private val mutableRecipientsState = MutableLiveData(SelectedRecipientsUiState())
    /**
     * Holds internalUsersMasterList (every loaded user, never trimmed), internalUsersList (the
     * users currently shown), selectedRecipients (pending picks not yet added), and a one-shot
     * newly added item.
     */
    private val mutableUserSelectionState = MutableLiveData(RecipientPickerUiState())

    /**
     * The read-only views the screen observes; only this class writes the mutable backing fields.
     */
    val reportState: LiveData<EmailReportUiState> get() = mutableReportState
    val recipientsState: LiveData<SelectedRecipientsUiState> get() = mutableRecipientsState
    val userSelectionState: LiveData<RecipientPickerUiState> get() = mutableUserSelectionState

    /**
     * The three loads run in this order, but user loading finishes asynchronously. Until it emits,
     * internalUsersMasterList is empty, so internal recipient IDs that dispatchRecipientsLoaded
     * receives before then match no user.
     */
    init {
        loadSendOptions()
        loadInternalUsers()
        loadTimeOptions()
    }

    /**
     * Each option starts selected only if it is NOW. Its click handler reads the options currently
     * held in state, not this local list, and rebuilds them. copy keeps every option's own
     * onClicked, so each one stays clickable after the rebuild.
     */
    private fun loadSendOptions() {
        val options = ArrayList<EmailOptionUiState>()
        for (option in getSendEmailOptionsUseCase.listReportDefinitions()) {
            val optionState = EmailOptionUiState(option, option == SendTime.NOW)
            options.add(
                optionState.copy(onClicked = {
                    // Marks the clicked option as the only selected one
                    val currentOptions = mutableReportState.value?.emailOptions?.toMutableList()
                    val updatedOptions = ArrayList<EmailOptionUiState>()
                    var selectedOption: SendTime? = SendTime.NOW
                    if (currentOptions != null) {
                        // Options are matched by name. For example, clicking LATER yields NOW
                        // unselected and LATER selected, the Schedule button text, and a visible
                        // date-time picker. If the state has no options yet, selectedOption stays
                        // NOW and the list becomes empty.
                        for (currentOption in currentOptions) {
                            if (currentOption.option?.name == option.name) {
                                selectedOption = currentOption.option
                            }
                            updatedOptions.add(
                                currentOption.copy(isSelected = currentOption.option?.name == option.name)
                            )
                        }
                    }
                    updateReportState {
                        copy(
                            emailOptions = updatedOptions,
                            sendEmailButton = sendEmailButton.copy(
                                text = if (selectedOption == SendTime.NOW) {
                                    resourcesManager.getString(R.string.send)
                                } else {
                                    resourcesManager.getString(R.string.schedule)
                                }
                            ),
                            dateTimeSelectionState = dateTimeSelectionState.copy(
                                isShown = selectedOption == SendTime.LATER
                            )
                        )
                    }
                })
            )
        }
        // The initial label is Send, because NOW is the option selected by default.
        updateReportState {
            copy(
                emailOptions = options,
                sendEmailButton = sendEmailButton.copy(text = resourcesManager.getString(R.string.send))
            )
        }
    }

    /**
     * Each slot's click handler, also reached through selectScheduleOption, calls setScheduledTime
     * with that slot's hour and minute.
     */
    private fun loadTimeOptions() {
        val timeOptions = ArrayList<TimeItemUiState>()
        for (time in getTimeListUseCase.generateTimeSlots()) {
            // The lambda captures this iteration's time, so every item schedules its own slot.
            timeOptions.add(TimeItemUiState(time) { setScheduledTime(time.hour, time.minute) })
        }
        updateReportState {
            copy(
                timeList = timeOptions
            )
        }
    }

    /**
     * Results are observed on the main thread because the dispatch methods write LiveData with
     * setValue, which must run on the main thread.
     */
    @SuppressLint("CheckResult")
    private fun loadInternalUsers() {
        getInternalUsersListUseCase.loadExternalUsers()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(::dispatchUsersLoaded, ::dispatchUsersLoadError)
    }

    /**
     * listPosition records each user's index in the loaded list. removeRecipientState and
     * removeRecipient later sort by it, so a user put back into the picker returns to its first
     * place.
     */
    private fun dispatchUsersLoaded(users: List<InternalUser>) {
        // onEach sets onClicked on the same object it captures, so clicking a user adds that exact
        // user. This works because onClicked is assigned after construction.
        val recipients = users.mapIndexed { index, it ->
            InternalUserUiState(
                email = it.email.orEmpty(),
                name = it.name.orEmpty(),
                internalUserId = it.userId?.toInt(),
                listPosition = index
            )
        }.onEach { recipient -> recipient.onClicked = { addUserRecipient(recipient) } }
        // Both lists start as the same list. From then on, only internalUsersList shrinks and
        // grows, while the master list stays whole for filtering and for matching loaded recipient
        // IDs.
        updateUserSelectionState { copy(internalUsersMasterList = recipients, internalUsersList = recipients) }
    }

    /**
     * A failure loading users is shown through the recipients state, not through the report's
     * userMessages.
     */
    private fun dispatchUsersLoadError(error: Throwable) {
        updateRecipientsState { copy(errorMessage = resourcesManager.getString(R.string.generic_error)) }
    }

    /**
     * Needs setReport first: it returns silently when there is no state or no selected report, and
     * it throws if that report has no reportId. A report with no current instance is fetched with
     * an empty instance ID. sendReport runs inside doOnSuccess, so exceptions it throws, such as
     * download or parse errors, reach the error consumer below.
     */
    @SuppressLint("CheckResult")
    fun loadReport() {
        val currentReport = mutableReportState.value ?: return
        val report = currentReport.selectedReport ?: return
        getReportDataAndSettings(
            report.reportId!!,
            report.currentInstance?.instanceId.orEmpty()
        ).doOnSuccess { reportAndDataSettings -> sendReport(reportAndDataSettings) }.subscribe({}) {
            // Fetch, download and parse failures clear loading and show the generic error flagged
            // true, the same as the other failure paths. The fetch ends on the IO thread, so the
            // state is posted.
            mutableReportState.postValue(
                mutableReportState.value?.copy(
                    isLoading = false,
                    userMessages = UserMessageUiState(resourcesManager.getString(R.string.generic_error), true)
                )
            )
        }
    }

    /**
     * Returns without saving when the fetched result has no settings. buildReportData downloads
     * the report before the save call is made, so that download runs on the thread where the fetch
     * emitted.
     */
    @SuppressLint("CheckResult")
    private fun sendReport(dataAndSettings: ReportDataAndSettings) {
        val settings = buildReportSettings(dataAndSettings) ?: return
        saveReportDataUseCase.saveReportData(buildReportData(dataAndSettings), settings)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ response -> dispatchSendReport(response, dataAndSettings) }, ::dispatchSendReportError)
    }

    /**
     * Exactly NOW sends the saved report right away. Any other selectedTime, including null, is
     * treated as scheduled: loading is cleared and the message reads as the report title, the
     * email_later_message text and the chosen time in "yyyy-MM-dd hh:mm a".
     */
    private fun dispatchSendReport(report: SaveReportDataResponse, dataAndSettings: ReportDataAndSettings) {
        when (mutableReportState.value?.selectedTime) {
            SendTime.NOW -> {
                // Passes the IDs and file the save returned, which sendSavedReport checks before
                // sending.
                sendSavedReport(
                    SaveReportData(report.reportId, report.reportInstanceId, report.s3File)
                )
            }
            else -> {
                updateReportState {
                    copy(
                        isLoading = false,
                        userMessages = userMessages.copy(
                            message = "${dataAndSettings.settings?.reportTitle.orEmpty()} " +
                                    "${resourcesManager.getString(R.string.email_later_message)} " +
                                    getScheduledDateTime()?.formatLocalDateTime("yyyy-MM-dd hh:mm a")
                        )
                    )
                }
            }
        }
    }

    /**
     * Shares the error shape of the other send failures: loading off, the generic error, and the
     * flag set to true.
     */
    private fun dispatchSendReportError(error: Throwable) {
        mutableReportState.postValue(
            mutableReportState.value?.copy(
                isLoading = false,
                userMessages = UserMessageUiState(resourcesManager.getString(R.string.generic_error), true)
            )
        )
    }

    /**
     * Sends only when the report ID is non-null and both the instance ID and the file are
     * non-empty; otherwise it returns and no message is shown.
     */
    @SuppressLint("CheckResult")
    private fun sendSavedReport(saveReportData: SaveReportData) {
        val reportId = saveReportData.reportId ?: return
        val instanceId = saveReportData.reportInstanceId
        if (instanceId.isNullOrEmpty()) return
        val s3File = saveReportData.s3File
        if (s3File.isNullOrEmpty()) return
        sendEmailReportUseCase(
            reportId,
            instanceId,
            s3File
        ).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
            { showSentMessage() }
        ) {
            // This runs on the main thread because of observeOn, so it updates state directly
            // rather than posting it.
            updateReportState {
                copy(
                    isLoading = false,
                    userMessages = UserMessageUiState(resourcesManager.getString(R.string.generic_error), true)
                )
            }
        }
    }

    /**
     * The false flag separates this success message from the error messages, which all pass true.
     * The quoted title comes from the selected report.
     */
    private fun showSentMessage() {
        updateReportState {
            copy(
                isLoading = false,
                userMessages = UserMessageUiState("Report \"${selectedReport?.reportTitle}\" has been sent.", false)
            )
        }
    }

    private fun buildReportData(reportAndDataSettings: ReportDataAndSettings): ReportData {
        return downloadReportData(reportAndDataSettings).toServerDataField()
    }

    /**
     * Downloads the report JSON and parses its "payload.data" field.
     */
    private fun downloadReportData(reportDataAndSettings: ReportDataAndSettings): ParsedDataField.Data {
        // openStream is a blocking network read. It runs on the thread where the fetch emitted,
        // because the caller chain starts in doOnSuccess.
        val stream = URL(reportDataAndSettings.data).openStream()
        // Reads the whole response as one JSON object and keeps only the "data" member of the
        // "payload" object. If either member is missing, dataField is null.
        val dataField = JsonParser().parse(InputStreamReader(stream, "UTF-8")).asJsonObject
            .get("payload")?.asJsonObject?.get("data")
        stream.close()
        return Gson().fromJson(dataField, ParsedDataField.Data::class.java)
    }

    /**
     * Returns null only when the fetched settings are null; otherwise it returns a copy of them
     * with the merged recipients, the send-to-self flag and the schedule. Worked example: saved
     * internal IDs [3], saved mailing "a@x,b@x", a chosen internal user with ID 7 and a chosen
     * external "c@x" give internalRecipients [3, 7] and mailingRecipients "a@x,b@x,c@x".
     */
    private fun buildReportSettings(reportAndDataSettings: ReportDataAndSettings): ReportSettings? {
        val internalRecipients = reportAndDataSettings.settings?.internalRecipients ?: emptyList()
        val mailingRecipients = reportAndDataSettings.settings?.mailingRecipients?.split(",") ?: emptyList()
        val internalUsers = getInternalRecipientUsers()
        val externalEmails = getExternalRecipientEmails()
        // Only LATER carries a schedule time. For example, 14:30 formats as "02:30 PM" after the
        // date because of the 12-hour "hh" and "a" pattern.
        val scheduleDateTime = if (mutableReportState.value?.selectedTime == SendTime.LATER) {
            getScheduledDateTime()?.formatLocalDateTime("yyyy-MM-dd hh:mm a")
        } else {
            null
        }
        // The saved recipients go first and the ones chosen on this screen are appended after
        // them, so the saved order is kept.
        val allInternalRecipients = ArrayList<Int>()
        val allMailingRecipients = ArrayList<String>()
        allInternalRecipients.addAll(internalRecipients)
        allMailingRecipients.addAll(mailingRecipients)
        // Chosen internal users without an ID are skipped, because only IDs go into
        // internalRecipients.
        for (user in internalUsers) {
            val userId = user.userId
            if (userId != null) {
                allInternalRecipients.add(userId.toInt())
            }
        }
        for (email in externalEmails) {
            allMailingRecipients.add(email)
        }
        // A copy flag that was never set sends false.
        val sendToMe = mutableReportState.value?.isToSendACopyToYourself
        return reportAndDataSettings.settings?.copy(
            internalRecipients = allInternalRecipients,
            mailingRecipients = allMailingRecipients.joinToString(","),
            sendToSelf = sendToMe ?: false,
            timeToSend = scheduleDateTime
        )
    }

    /**
     * Returns an empty list when the recipients state is null; otherwise it returns the emails of
     * the recipients not marked internal, in list order.
     */
    private fun getExternalRecipientEmails(): List<String> {
        val recipients = mutableRecipientsState.value?.recipients ?: return emptyList()
        val emails = ArrayList<String>()
        for (recipient in recipients) {
            if (!recipient.isInternal) {
                emails.add(recipient.email)
            }
        }
        return emails
    }

    /**
     * Rebuilds a domain user, with name, email and ID, from each chosen recipient marked internal.
     * A null recipients state gives an empty list.
     */
    @SuppressLint("CheckResult")
    private fun getInternalRecipientUsers(): ArrayList<InternalUser> {
        val recipients = mutableRecipientsState.value?.recipients
            ?: return emptyList<InternalUser>().toCollection(ArrayList())
        val users = ArrayList<InternalUser>()
        for (recipient in recipients) {
            if (recipient.isInternal) {
                users.add(InternalUser(recipient.name, recipient.email, recipient.internalUserId))
            }
        }
        return users
    }

    /**
     * Returns null unless both a date and a time have been chosen. The result uses the date's
     * year, month and day with the time's hour and minute; the seconds are always zero.
     */
    private fun getScheduledDateTime(): LocalDateTime? {
        val time = mutableReportState.value?.dateTimeSelectionState?.selectedTime
        val date = mutableReportState.value?.dateTimeSelectionState?.selectedDate
        if (time?.time == null || date?.date == null) return null
        return LocalDateTime.of(
            date.date!!.year,
            date.date!!.month,
            date.date!!.dayOfMonth,
            time.time!!.hour,
            time.time!!.minute
        )
    }

    /**
     * Sets loading before fetching. Each end path of the send chain (sent, scheduled or any error)
     * clears loading again; the early returns in loadReport and sendReport do not.
     */
    fun refreshReportData() {
        updateReportState {
            copy(
                isLoading = true,
            )
        }
        loadReport()
    }

    /**
     * Null or empty input is ignored. The email doubles as the name, and the recipient has no
     * internal ID, so addToPotentialRecipients leaves the picker list untouched.
     */
    fun addExternalRecipient(email: String?) {
        if (email.isNullOrEmpty()) return
        val externalRecipient = InternalUserUiState(email = email, name = email, isInternal = false)
        addUserRecipient(externalRecipient)
    }

    /**
     * Two steps: the user joins the pending list and leaves the shown list, then a newly added
     * event is published. The event's onAdded clears it, so the screen handles it once; its
     * onRemoveClicked undoes the pick through removeRecipientState.
     */
    private fun addUserRecipient(user: InternalUserUiState) {
        addToPotentialRecipients(user)
        val addedRecipient = PotentialRecipientUiState(
            email = user.email,
            name = user.name,
            internalUserId = user.internalUserId,
            listPosition = user.listPosition,
            onAdded = { updateUserSelectionState { copy(newlyAddedPotentialRecipientUiState = null) } },
            isInternal = user.isInternal,
            externalUserId = user.externalUserId,
            onRemoveClicked = { removeRecipientState(user) }
        )
        updateUserSelectionState {
            copy(
                newlyAddedPotentialRecipientUiState = addedRecipient
            )
        }
    }

    /**
     * Rebuilds the pending list by appending the new pick, so earlier picks stay in order. The
     * picker state's current value is read twice with !!.
     */
    private fun addToPotentialRecipients(user: InternalUserUiState) {
        val potentialRecipients = mutableUserSelectionState.value?.selectedRecipients
        // The picker state must already hold a value, or this throws. The shown list already lacks
        // earlier picks and existing recipients.
        val users = mutableUserSelectionState.value!!.internalUsersList.toMutableList()
        val potentialRecipient = PotentialRecipientUiState(
            email = user.email,
            name = user.name,
            internalUserId = user.internalUserId,
            listPosition = user.listPosition,
            isInternal = user.isInternal,
            externalUserId = user.externalUserId
        )
        val updatedPotentialRecipients = ArrayList<PotentialRecipientUiState>()
        updatedPotentialRecipients.addAll(potentialRecipients ?: emptyList())
        updatedPotentialRecipients.add(potentialRecipient)
        // Only internal users appear in the picker list, so only they are removed from it, matched
        // by ID. Removing the pick puts the user back into the list.
        if (user.isInternal) {
            users.removeIf { it.internalUserId == user.internalUserId }
        }
        // The add-recipient button state is copied with its first property set from the pending
        // list being non-empty, which is always true right after a pick.
        updateUserSelectionState {
            copy(
                selectedRecipients = updatedPotentialRecipients,
                internalUsersList = users,
                buttonAddRecipientUiState = mutableUserSelectionState.value!!.buttonAddRecipientUiState
                    .copy(updatedPotentialRecipients.isNotEmpty())
            )
        }
    }

    /**
     * Sets only isBottomSheetShown to the argument; no recipient or selection data changes.
     */
    fun setAllSelected(isSelected: Boolean) {
        updateRecipientsState {
            copy(
                isBottomSheetShown = isSelected
            )
        }
    }

    /**
     * LocalDate.of takes month 1 to 12 and throws for a date that does not exist. The send button
     * is enabled only when a time is already chosen and isScheduleValid holds; otherwise
     * schedule_later is shown as the error.
     */
    fun setScheduledDate(year: Int, month: Int, day: Int) {
        val localDate = LocalDate.of(year, month, day)
        updateReportState {
            val formattedDate = localDate.formatLocalDate("MMM dd, yyyy")
            copy(
                dateTimeSelectionState = dateTimeSelectionState.copy(
                    selectedDate = dateTimeSelectionState.selectedDate.copy(localDate, formattedDate.orEmpty())
                )
            )
        }
        // Reads the time after the date update above, so a date picked first leaves the button
        // disabled until a time is chosen too.
        val time = mutableReportState.value?.dateTimeSelectionState?.selectedTime?.time
        updateReportState { copy(sendEmailButton = sendEmailButton.copy(isEnabled = time != null)) }
        if (time != null) {
            // Enabling is written before and after the error update. Both writes use the same
            // check on unchanged date and time, so they agree.
            updateReportState { copy(sendEmailButton = sendEmailButton.copy(isEnabled = isScheduleValid())) }
            if (!isScheduleValid()) {
                updateReportState {
                    copy(
                        dateTimeSelectionState = dateTimeSelectionState.copy(
                            errorMessage = resources.getString(R.string.schedule_later)
                        )
                    )
                }
            } else {
                updateReportState {
                    copy(dateTimeSelectionState = dateTimeSelectionState.copy(errorMessage = null))
                }
            }
            updateReportState { copy(sendEmailButton = sendEmailButton.copy(isEnabled = isScheduleValid())) }
        }
    }

    /**
     * Mirrors setScheduledDate with the roles swapped. LocalTime.of takes hour 0 to 23 and minute
     * 0 to 59 and throws otherwise. The label uses the 12-hour "hh:mm a" pattern, for example
     * 14:30 shows as "02:30 PM".
     */
    fun setScheduledTime(hour: Int, min: Int) {
        val localTime = LocalTime.of(hour, min, 0, 0)
        updateReportState {
            val formattedTime = localTime.formatLocalTime("hh:mm a")
            copy(
                dateTimeSelectionState = dateTimeSelectionState.copy(
                    selectedTime = dateTimeSelectionState.selectedTime.copy(localTime, formattedTime.orEmpty())
                )
            )
        }
        val date = mutableReportState.value?.dateTimeSelectionState?.selectedDate?.date
        // No date yet means the button stays disabled. While the schedule is being chosen,
        // enablement depends only on the schedule and not on the recipients.
        updateReportState { copy(sendEmailButton = sendEmailButton.copy(isEnabled = date != null)) }
        if (date != null) {
            updateReportState { copy(sendEmailButton = sendEmailButton.copy(isEnabled = isScheduleValid())) }
            if (!isScheduleValid()) {
                updateReportState {
                    val dateTimeSelection = dateTimeSelectionState.copy(
                        errorMessage = resources.getString(R.string.schedule_later)
                    )
                    copy(
                        sendEmailButton = sendEmailButton.copy(isEnabled = isScheduleValid()),
                        dateTimeSelectionState = dateTimeSelection
                    )
                }
            } else {
                updateReportState {
                    copy(dateTimeSelectionState = dateTimeSelectionState.copy(errorMessage = null))
                }
            }
        }
    }

    /**
     * Sets the report to send and loads its recipients.
     */
    fun setReport(report: NewReport) {
        // Must precede loadReport, which reads selectedReport, and loadRecipientsFromReport below,
        // which returns without it.
        updateReportState {
            copy(
                selectedReport = report
            )
        }
        loadRecipientsFromReport()
    }

    /**
     * Read by buildReportSettings as sendToSelf.
     */
    fun setOptionFlag(optionsVisibility: Boolean) {
        updateReportState {
            copy(
                isToSendACopyToYourself = optionsVisibility
            )
        }
    }

    /**
     * Does the same as tapping the slot at that index, which ends in setScheduledTime. An index
     * outside the list throws.
     */
    fun selectScheduleOption(index: Int) {
        mutableReportState.value?.timeList?.get(index)?.onClicked?.invoke()
    }

    /**
     * Errors are posted to the report state, flagged true, while a success replaces the chosen
     * recipients through dispatchRecipientsLoaded.
     */
    private fun loadRecipientsFromReport() {
        val report = mutableReportState.value?.selectedReport ?: return
        getSelectedRecipientsFromOtherPlatformsUseCase.loadEmailRecipients(report)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(::dispatchRecipientsLoaded) {
                mutableReportState.postValue(
                    mutableReportState.value?.copy(
                        userMessages = UserMessageUiState(resourcesManager.getString(R.string.generic_error), true)
                    )
                )
            }
    }

    /**
     * Replaces the chosen recipients entirely. Worked example: external "a@x,b@x" and internal [5,
     * 5, 9], with users 5 and 9 loaded, give four recipients, and the picker hides users 5 and 9.
     * An internal ID missing from the master list is dropped.
     */
    private fun dispatchRecipientsLoaded(recipient: EmailRecipient) {
        val users = mutableUserSelectionState.value?.internalUsersMasterList
        val externalRecipients = recipient.externalRecipients
        // An empty or null external string gives no external recipients, rather than one recipient
        // with an empty email.
        val externalEmails = if (!externalRecipients.isNullOrEmpty()) {
            externalRecipients.split(",")
        } else {
            emptyList()
        }
        val selectedRecipients = ArrayList<SelectedRecipientUiState>()
        if (externalEmails.isNotEmpty()) {
            for (email in externalEmails) {
                // Each external gets a random externalUserId. removeRecipient and
                // removeRecipientState match externals only by that ID, so two entries with the
                // same email are still told apart.
                var recipientUiState = SelectedRecipientUiState(
                    email = email,
                    name = email,
                    isInternal = false,
                    externalUserId = UUID.randomUUID().toString()
                )
                // The lambdas capture the variable, not its first value, so when they run they see
                // this copy, which holds onRemoveConfirmed. That is what lets runRecipientAction
                // confirm removal of the userToDelete set by onClicked.
                recipientUiState = recipientUiState.copy(
                    onClicked = {
                        updateRecipientsState {
                            copy(isBottomSheetShown = !isBottomSheetShown, userToDelete = recipientUiState)
                        }
                    },
                    onRemoveConfirmed = { removeRecipient(recipientUiState) }
                )
                selectedRecipients.add(recipientUiState)
            }
        }
        // Duplicate IDs are collapsed, so each internal user is added at most once per ID.
        val internalRecipientIds = recipient.internalRecipients.distinct()
        if (internalRecipientIds.isNotEmpty()) {
            for (id in internalRecipientIds) {
                val matchingUsers = users?.filter { it.internalUserId == id }
                if (!matchingUsers.isNullOrEmpty()) {
                    for (user in matchingUsers) {
                        var recipientUiState = SelectedRecipientUiState(
                            email = user.email,
                            name = user.name,
                            internalUserId = user.internalUserId,
                            isInternal = true
                        )
                        recipientUiState = recipientUiState.copy(
                            onClicked = {
                                updateRecipientsState {
                                    copy(isBottomSheetShown = !isBottomSheetShown, userToDelete = recipientUiState)
                                }
                            },
                            onRemoveConfirmed = { removeRecipient(recipientUiState) }
                        )
                        selectedRecipients.add(recipientUiState)
                        // The shown list is rebuilt from the master list for each match, removing
                        // every ID in the loaded set at once. Each pass gives the same result.
                        val allUsers = mutableUserSelectionState.value?.internalUsersMasterList
                        if (allUsers != null) {
                            // Hide users that are already recipients from the picker
                            val remainingUsers = allUsers.toMutableList()
                            remainingUsers.removeIf { internalRecipientIds.contains(it.internalUserId) }
                            updateUserSelectionState { copy(internalUsersList = remainingUsers) }
                        }
                    }
                }
            }
        }
        // The empty message is shown only when both lists gave no recipients.
        updateRecipientsState {
            copy(recipients = selectedRecipients, isEmptyMessageShown = selectedRecipients.isEmpty())
        }
        updateReportState {
            // The button is replaced by a fresh state built only from whether any recipient
            // exists, rather than copied from the old one.
            copy(sendEmailButton = SendEmailButtonState(selectedRecipients.isNotEmpty()))
        }
        updateRecipientSubtitle()
    }

    /**
     * Returns when nothing is pending or when the recipients state is null. New recipients are
     * appended after the existing ones, and the pending list is emptied. The added internal users
     * stay out of the picker list, because picking already removed them.
     */
    fun addAllRecipients() {
        val potentialRecipients = mutableUserSelectionState.value?.selectedRecipients
        if (potentialRecipients.isNullOrEmpty()) return
        val addedRecipients = ArrayList<SelectedRecipientUiState>()
        val currentRecipients = mutableRecipientsState.value?.recipients?.toMutableList() ?: return
        for (potentialRecipient in potentialRecipients) {
            var recipientUiState = SelectedRecipientUiState(
                email = potentialRecipient.email,
                name = potentialRecipient.name,
                internalUserId = potentialRecipient.internalUserId,
                isInternal = potentialRecipient.isInternal,
                externalUserId = potentialRecipient.externalUserId
            )
            // The same capture of the variable as in dispatchRecipientsLoaded, so the callbacks
            // refer to this final copy.
            recipientUiState = recipientUiState.copy(
                onClicked = {
                    updateRecipientsState {
                        copy(isBottomSheetShown = !isBottomSheetShown, userToDelete = recipientUiState)
                    }
                },
                onRemoveConfirmed = { removeRecipient(recipientUiState) }
            )
            addedRecipients.add(recipientUiState)
        }
        currentRecipients.addAll(addedRecipients)
        updateRecipientsState {
            // isEmptyMessageShown is false here because at least one recipient was added.
            copy(recipients = currentRecipients, isEmptyMessageShown = addedRecipients.isEmpty())
        }
        updateUserSelectionState { copy(selectedRecipients = emptyList()) }
        updateReportState {
            copy(sendEmailButton = sendEmailButton.copy(isEnabled = currentRecipients.isNotEmpty()))
        }
        updateRecipientSubtitle()
    }

    /**
     * Resets userMessages to its default, clearing any shown error or success message.
     */
    fun clearRecipientError() {
        updateReportState { copy(userMessages = UserMessageUiState()) }
    }

    /**
     * Undoes a pick that is still pending. An internal user goes back into the shown list, sorted
     * by listPosition, and the newly added event is cleared. An external pick is only removed from
     * the pending list, matched by its externalUserId.
     */
    private fun removeRecipientState(user: InternalUserUiState) {
        val potentialRecipients = mutableUserSelectionState.value?.selectedRecipients ?: return
        val updatedPotentialRecipients = potentialRecipients.toMutableList()
        if (user.isInternal) {
            updatedPotentialRecipients.removeIf { it.internalUserId == user.internalUserId }
            val users = (mutableUserSelectionState.value?.internalUsersList ?: emptyList()).toMutableList()
            users.add(user)
            users.sortBy { it.listPosition }
            updateUserSelectionState {
                copy(
                    selectedRecipients = updatedPotentialRecipients,
                    internalUsersList = users,
                    newlyAddedPotentialRecipientUiState = null
                )
            }
        } else {
            updatedPotentialRecipients.removeIf { it.externalUserId == user.externalUserId }
            updateUserSelectionState { copy(selectedRecipients = updatedPotentialRecipients) }
        }
    }

    /**
     * Internal recipients are matched by internalUserId and externals by externalUserId, so only
     * the matching entry is removed. The bottom sheet flag is toggled, closing the sheet that
     * onClicked opened.
     */
    private fun removeRecipient(recipient: SelectedRecipientUiState) {
        val recipients = mutableRecipientsState.value?.recipients ?: return
        val remainingRecipients = recipients.toMutableList()
        remainingRecipients.removeIf {
            if (recipient.isInternal) it.internalUserId == recipient.internalUserId else it.externalUserId == recipient.externalUserId
        }
        updateRecipientsState {
            copy(
                recipients = remainingRecipients,
                isBottomSheetShown = !isBottomSheetShown,
                isEmptyMessageShown = remainingRecipients.isEmpty()
            )
        }
        if (recipient.isInternal) {
            val users = mutableUserSelectionState.value?.internalUsersList
            if (users != null) {
                // Put the removed internal user back into the picker
                val updatedUsers = users.toMutableList()
                // Rebuilt as a picker user at the recipient's stored position. The var is
                // captured, so the click handler adds this same object.
                var user = InternalUserUiState(
                    email = recipient.email,
                    name = recipient.name,
                    internalUserId = recipient.internalUserId,
                    listPosition = recipient.position
                )
                user = user.copy(onClicked = { addUserRecipient(user) })
                updatedUsers.add(user)
                updatedUsers.sortBy { it.listPosition }
                updateUserSelectionState { copy(internalUsersList = updatedUsers) }
            }
        }
        // The send button follows whether any recipient remains.
        updateReportState {
            copy(sendEmailButton = sendEmailButton.copy(isEnabled = remainingRecipients.isNotEmpty()))
        }
        updateRecipientSubtitle()
    }

    /**
     * Acts on the recipient whose onClicked last set userToDelete, and does nothing if none is
     * set.
     */
    fun runRecipientAction() {
        mutableRecipientsState.value?.userToDelete?.onRemoveConfirmed?.invoke()
    }

    /**
     * False unless both a date and a time are chosen; otherwise it returns isAfterNow on their
     * combination.
     */
    private fun isScheduleValid(): Boolean {
        val date = mutableReportState.value?.dateTimeSelectionState?.selectedDate?.date
        val time = mutableReportState.value?.dateTimeSelectionState?.selectedTime?.time
        if (date != null && time != null) {
            val selectedLocalDateTime = LocalDateTime.of(date, time)
            return selectedLocalDateTime.isAfterNow()
        }
        return false
    }

    /**
     * Summarises the selected recipients' names for the subtitle.
     */
    private fun updateRecipientSubtitle() {
        // Worked examples with names A, B, C, D, E: one recipient gives "A", two give "A and B",
        // three give "A, B and 1 other", and five give "A, B and 3 others". An empty list uses the
        // plural resource with quantity 0. Nothing changes when the recipients state is null.
        val recipients = mutableRecipientsState.value?.recipients ?: return
        val subtitle = if (recipients.isNotEmpty()) {
            val otherCount = recipients.size - 2
            if (otherCount > 0) {
                if (otherCount == 1) {
                    recipients[0].name + ", " + recipients[1].name + " and " + otherCount + " other"
                } else {
                    recipients[0].name + ", " + recipients[1].name + " and " + otherCount + " others"
                }
            } else if (otherCount >= 0) {
                recipients[0].name + " and " + recipients[1].name
            } else {
                recipients[0].name
            }
        } else {
            resourcesManager.getQuantityString(R.plurals.email_recipient_subtitle, 0)
        }
        updateReportState { copy(emailRecipientSubtitle = subtitle) }
    }

    /**
     * Matching is a case-sensitive substring test on email or name over the whole master list, so
     * the result can include users already picked or already chosen. Null or empty text restores
     * the full master list.
     */
    fun filterUsers(text: String?) {
        if (!text.isNullOrEmpty()) {
            val filteredUsers = ArrayList<InternalUserUiState>()
            val users = mutableUserSelectionState.value?.internalUsersMasterList
            if (users != null) {
                for (user in users) {
                    if (user.email.contains(text) || user.name.contains(text)) {
                        filteredUsers.add(user)
                    }
                }
            }
            updateUserSelectionState { copy(internalUsersList = filteredUsers) }
        } else {
            updateUserSelectionState { copy(internalUsersList = internalUsersMasterList) }
        }
    }

    /**
     * Each helper applies block to the current value and writes the result with setValue, which
     * must run on the main thread. When the current value is null, the block is skipped and null
     * is written back.
     */
    private fun updateReportState(block: EmailReportUiState.() -> EmailReportUiState) {
        mutableReportState.value = mutableReportState.value?.block()
    }

    private fun updateUserSelectionState(
        block: RecipientPickerUiState.() -> RecipientPickerUiState
    ) {
        mutableUserSelectionState.value = mutableUserSelectionState.value?.block()
    }

    private fun updateRecipientsState(
        block: SelectedRecipientsUiState.() -> SelectedRecipientsUiState
    ) {
        mutableRecipientsState.value = mutableRecipientsState.value?.block()
    }
}
