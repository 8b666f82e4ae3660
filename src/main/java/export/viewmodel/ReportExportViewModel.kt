/*
 * Runs two report flows and publishes their progress as LiveData. For the PDF export, exportReport
 * sends the request, and pollExportStatus then asks for the file URL with the returned requestId
 * until the status is Completed (fileName stored, urlState Started) or something else (urlState
 * Failed). One shared java.util.Timer holds the three-minute timeout, which disposes the poll and
 * posts TimedOut on reportState. For email, sendReportEmail exports the report and then mails the
 * result to the stored user, posting Sending and then Sent or Failed. Each outcome is also sent to
 * analytics, and clearDisposables and onCleared cancel the timer.
 */
package export.viewmodel

import app.analytics.AnalyticsTracker
import app.analytics.EventParams
import app.base.BaseViewModel
import app.domain.repository.UserSessionStore
import app.factory.ExportedPdfLoader
import app.factory.PdfExporter
import app.factory.ReportEmailSender
import app.factory.ReportExporter
import app.util.trackExportEvent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import timber.log.Timber
import com.dalvitor.mediaportal.data.network.models.ExportPDFResponse
import com.dalvitor.mediaportal.data.network.models.GetExportedPDFURLResponse
import com.dalvitor.mediaportal.domain.models.UserProfile
import export.state.ExportReportState
import export.state.ExportUrlState
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject
import io.reactivex.disposables.Disposable

class ReportExportViewModel @Inject constructor(
        private val exportPdfUseCase: PdfExporter,
        private val getPdfUrlUseCase: ExportedPdfLoader,
        private val exportEmailUseCase: ReportExporter,
        private val sendEmailUseCase: ReportEmailSender,
        private val analytics: AnalyticsTracker,
    private val storageRepository: UserSessionStore
) : BaseViewModel() {
    /**
     * Mutable backing fields; observers only get the read-only reportState and urlState below.
     */
    private val exportReportState = MutableLiveData<ExportReportState>()
    private val exportUrlState = MutableLiveData<ExportUrlState>()
    val reportState: LiveData<ExportReportState> = exportReportState
    val urlState: LiveData<ExportUrlState> = exportUrlState

    /**
     * Timeout for the whole export poll: 1000 ms * 60 * 3 = 180000 ms, three minutes.
     */
    private val pollDelay = 1000L*60*3
    /**
     * A java.util.Timer rejects new tasks with IllegalStateException once cancel() has been
     * called, so it must be replaced (exportReport with restartTimer, or clearDisposables) before
     * another export can poll.
     */
    private var timer = Timer()

    private var pollDisposable: Disposable? = null
    private var exportDisposable: Disposable? = null
    private var emailDisposable: Disposable? = null
    private val storageDirectory = lazy { storageRepository.getDeviceToken() }
    /**
     * Set only by a Completed poll response; it stays empty until an export finishes.
     */
    var fileName = ""

    fun exportReport(prospectIds: String, title: String, summary: String, restartTimer: Boolean, sortAsc: String, sortBy: String , groupBy: String) {
        // A timer cancelled by an earlier export cannot schedule again, so a caller repeating an
        // export passes true to get a fresh one.
        if (restartTimer) {
            timer = Timer()
        }
        exportUrlState.postValue(ExportUrlState.Requested)
        // pollDisposable holds this initial export request, not the status polls, which go into
        // exportDisposable.
        pollDisposable = exportPdfUseCase(prospectIds, title, summary, sortAsc, sortBy, groupBy)
            .observeOn(schedulers.mainThread())
            .subscribe(
                ::acceptExportResponse,
                ::acceptExportError
            )
        pollDisposable?.let { disposables.add(it) }
    }

    private fun acceptExportResponse(response: ExportPDFResponse) {
        // The export call only returns a request id; the PDF file name comes from polling with it.
        pollExportStatus(response.requestId)
    }

    /**
     * The initial request failed before any poll, so no timeout task exists and the timer is left
     * alone.
     */
    private fun acceptExportError(e: Throwable) {
        trackExportFailure()
        exportUrlState.postValue(ExportUrlState.Failed)
    }

    // Requests the export status again while it is in progress; the timeout timer stops polling after pollDelay
    private fun pollExportStatus(requestId: Long) {
        exportDisposable = getPdfUrlUseCase.loadExportedPdfUrl(requestId)
                .observeOn(schedulers.mainThread())
                .subscribe(
                        { acceptPollResponse(it, requestId) },
                        this::acceptPollError
                )
        // Each poll schedules one more timeout task on the same timer, so the task from the first
        // poll fires first, 180 s after it, unless the timer is cancelled.
        startTimeoutTimer()
        // The subscription joins disposables 500 ms later, on the timer thread, not right away.
        timer.schedule(object : TimerTask() {
            override fun run() {
                exportDisposable?.let { disposables.add(it) }
            }
        }, 500)
    }

    private fun acceptPollResponse(response: GetExportedPDFURLResponse, requestId: Long) {
        // Status strings are matched exactly, so any value other than these two, including one in
        // different case, falls to else; InProgress issues the next request at once with no delay.
        when (response.status) {
            "Completed" -> {
                // Cancelling drops all pending timeout tasks so TimedOut is not posted after
                // success.
                timer.cancel()
                trackExportSuccess()
                fileName = response.fileName
                exportUrlState.postValue(ExportUrlState.Started)
            }
            "InProgress" -> pollExportStatus(requestId)
            else -> {
                timer.cancel()
                trackExportFailure()
                exportUrlState.postValue(ExportUrlState.Failed)
            }
        }
    }

    /**
     * A network error ends polling without a retry.
     */
    private fun acceptPollError(e: Throwable) {
        timer.cancel()
        trackExportFailure()
        exportUrlState.postValue(ExportUrlState.Failed)
    }

    private fun startTimeoutTimer() {
        timer.schedule(object : TimerTask() {
            override fun run() {
                // Runs on the Timer's own thread, which is why postValue is used; disposing the
                // latest poll stops the chain, because a new poll only starts from a response.
                exportDisposable?.dispose()
                trackExportTimeout()
                // The timeout goes to reportState, not urlState, so urlState observers still see
                // Requested.
                exportReportState.postValue(ExportReportState.TimedOut)
            }
        }, pollDelay)
    }

    private fun trackExportFailure() {
        analytics.trackAction(
                "Export - report PDF",
                EventParams().trackExportEvent("Export failure - error")
        )
    }

    private fun trackExportSuccess() {
        analytics.trackAction(
                "Export - report PDF",
                EventParams().trackExportEvent("Export success")
        )
    }

    private fun trackExportTimeout() {
        analytics.trackAction(
                "Export - report PDF",
                EventParams().trackExportEvent("Export failure - timeout")
        )
    }

    private fun trackEmailSent() {
        analytics.trackAction(
                "Send - report email",
                EventParams().trackExportEvent("Send success")
        )
    }

    /**
     * Lets EmailErrorHandler and other callers post a state; postValue accepts calls from any
     * thread.
     */
    fun setReportState(exportReportState: ExportReportState) {
        this.exportReportState.postValue(exportReportState)
    }


    fun sendReportEmail(prospectIds: String, title: String, summary: String, sortAsc: String, sortBy: String , groupBy: String) {
        // Without a stored user profile there is no recipient, so nothing is sent and no state is
        // posted.
        val user = storageRepository.getUserProfile()?: return
        exportReportState.postValue(ExportReportState.Sending)
        // First of two steps: the string this returns is passed by acceptEmailSent to
        // sendEmailUseCase along with the title and the user's email.
        emailDisposable = exportEmailUseCase.exportReport(prospectIds, title, summary, sortAsc, sortBy, groupBy)
            .observeOn(schedulers.mainThread())
            .subscribe(
                { exportResponse -> acceptEmailSent(exportResponse, title, user) },
                ::acceptEmailError
            )
        emailDisposable?.let { disposables.add(it) }
    }

    private fun acceptEmailSent(s: String, title: String, user: UserProfile) {
        // Not kept in a field, so clearDisposables reaches it only through disposables.clear();
        // errors go to EmailErrorHandler, which posts Failed like acceptEmailError.
        disposables.add(sendEmailUseCase.sendReportEmail(s, title, user.email)
                .observeOn(schedulers.mainThread())
                .subscribe(
                        {
                            trackEmailSent()
                            exportReportState.postValue(ExportReportState.Sent)
                        },
                        EmailErrorHandler(this)::invoke
                ))
    }

    private fun acceptEmailError(e: Throwable) {
        exportReportState.postValue(ExportReportState.Failed)
        Timber.e(e)
    }

    fun clearDisposables() {
        emailDisposable?.let { disposables.remove(it) }
        pollDisposable?.let { disposables.remove(it) }
        // Disposed directly because during its first 500 ms the poll is not yet in disposables.
        exportDisposable?.dispose()
        timer.cancel()
        // A fresh Timer lets a later exportReport schedule tasks even without restartTimer.
        timer = Timer()
        disposables.clear()
    }

    override fun onCleared() {
        // Timer threads are not tied to the ViewModel's lifecycle, so they are stopped here before
        // the superclass onCleared.
        timer.cancel()
        super.onCleared()
    }

}
