/*
 * Room access for report options: reads all options with the highest id first, takes the lowest-id
 * option as the default, inserts while ignoring conflicts, and clears the table.
 */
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

    @Query("SELECT * from report_option ORDER BY id desc")
    fun getAll(): Single<List<ReportOption>>

    /**
     * The first option saved; with none, the Single errors.
     */
    @Query("SELECT * from report_option ORDER BY id LIMIT 1")
    fun getDefault(): Single<ReportOption>

    /**
     * With IGNORE, an existing key leaves the stored option untouched and the returned row id is
     * -1.
     */
    @Insert(onConflict = IGNORE)
    fun insert(reportOption: ReportOption): Single<Long>

    @Query("DELETE FROM report_option")
    fun clearAll(): Completable
}
