package app.report.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.IGNORE
import androidx.room.Query
import com.dalvitor.mediaportal.domain.models.ReportOption
import io.reactivex.Completable
import io.reactivex.Single

@Dao
interface ReportOptionDao {

    @Query("SELECT * FROM report_option_listing")
    fun getAll(): Single<List<ReportOption>>

    /**
     * With no ORDER BY, the choice among several base reports is unspecified; with none, the
     * Single errors.
     */
    @Query("SELECT * FROM report_option_listing WHERE isBaseReport = 1 LIMIT 1")
    fun getDefault(): Single<ReportOption>

    /**
     * With IGNORE, an existing option is kept and -1 is returned.
     */
    @Insert(onConflict = IGNORE)
    fun insert(reportOption: ReportOption): Single<Long>

    @Query("DELETE FROM report_option_listing")
    fun clearAll(): Completable
}
