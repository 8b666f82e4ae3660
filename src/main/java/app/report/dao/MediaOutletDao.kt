package app.report.dao

import androidx.room.Dao

/**
 * DAO of the media_outlet table (AppDatabase.getMediaOutletDao); nothing queries it yet.
 */
@Dao
interface MediaOutletDao
