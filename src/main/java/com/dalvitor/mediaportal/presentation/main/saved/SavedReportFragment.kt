package com.dalvitor.mediaportal.presentation.main.saved

/**
 * The states of the saved reports: FeedReportViewModel keeps the delete and send states, the export
 * sheets (EmailExportBottomSheet, ExportFullScreenDialog) the send state and the export options.
 */
class SavedReportFragment {
    enum class DeleteStatus { INITIAL }

    enum class SendStatus { INITIAL, SENDING, FAILED, SUCCESS }

    enum class ExportOption { PDF, EMAIL; var isSelected = false }
}
