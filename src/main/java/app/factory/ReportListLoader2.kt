/*
 * Lists reports from the repository, keeping by default only those flagged manual. The result is
 * sorted so the report whose current instance was modified most recently comes first.
 */
package app.factory

import app.domain.repository.ReportRepository
import com.dalvitor.mediaportal.domain.models.NewReport
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ReportListLoader2 @Inject constructor(private val exportReportRepository: ReportRepository) {
    fun listReports(isManualOnly: Boolean = true): List<NewReport> {
        val newReports = if (isManualOnly) {
            // isManual == true drops reports whose flag is false as well as those where it is
            // null.
            exportReportRepository.getNewReports().filter { it.isManual == true }
                .sortedWith(LastModifiedComparator())
        } else {
            // With isManualOnly false, every report is kept whether it is manual or not.
            exportReportRepository.getNewReports()
                .sortedWith(ModifiedDateComparator())
        }
        return newReports
    }

    // Most recently modified first
    private class LastModifiedComparator : Comparator<NewReport> {
        /**
         * The arguments are swapped to get descending order. For times 100 and 200, the call gives
         * compareValues(200, 100) = 1, so the 200 report sorts first. A null time sorts after
         * every non-null one.
         */
        override fun compare(first: NewReport, second: NewReport): Int {
            return compareValues(
                second.currentInstance?.parseLastDateModifiedUTC()?.time,
                first.currentInstance?.parseLastDateModifiedUTC()?.time
            )
        }
    }

    // Most recently modified first
    private class ModifiedDateComparator : Comparator<NewReport> {
        override fun compare(first: NewReport, second: NewReport): Int {
            return compareValues(
                second.currentInstance?.parseLastDateModifiedUTC()?.time,
                first.currentInstance?.parseLastDateModifiedUTC()?.time
            )
        }
    }
}
