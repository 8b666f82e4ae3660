package app.domain.repository

import com.dalvitor.mediaportal.domain.models.ReportOption
import io.reactivex.Completable
import io.reactivex.Single

/**
 * saveReportOption yields a Long row id. A Single cannot emit null, so when no default exists,
 * getDefaultReportOption must surface an error or some placeholder value.
 */
interface ReportOptionRepository {

    /**
     * This will return list of report option from local database
     *
     * @return list of report option
     */
    fun getReportOptions(): Single<List<ReportOption>>

    /**
     * This will return default report option from local database
     *
     * @return default report option
     */
    fun getDefaultReportOption(): Single<ReportOption>

    /**
     * This will save report option object to database
     *
     * @param reportOption : report option object
     *
     * @return row number in which the object was saved
     */
    fun saveReportOption(reportOption: ReportOption): Single<Long>

    /**
     * This will clear all report option from local database
     *
     * @return nothing  after clearing the database
     */
    fun clearReportOptions(): Completable
}
