/*
 * Declares the Room database that holds reports, media outlets, feed ids, recent searches and
 * report options at schema version 13, and hands out one DAO for each kind of data. Date fields go
 * through DateConverter when they are read from or written to SQLite. The companion holds one-step
 * migrations from version 6 up to 13, and Room chains them in order, so a database at version 9
 * runs 9 to 10, 10 to 11, 11 to 12 and then 12 to 13.
 */
package com.dalvitor.mediaportal.data.localstorage

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import app.report.dao.FeedDao
import app.report.dao.MediaOutletDao
import app.report.dao.RecentSearchDao
import app.report.dao.ReportDao
import app.report.dao.ReportOptionDao
import app.util.DateConverter

/**
 * Raising version needs a matching Migration, and the SQL in every migration must produce exactly
 * the tables and columns Room derives from these entities; otherwise Room fails its schema check
 * when the database opens.
 */
@Database(entities = [
    com.dalvitor.mediaportal.domain.models.Report::class,
    com.dalvitor.mediaportal.domain.models.MediaOutlet::class,
    com.dalvitor.mediaportal.domain.models.FeedId::class,
    com.dalvitor.mediaportal.domain.models.RecentSearch::class,
    com.dalvitor.mediaportal.domain.models.ReportOption::class
], exportSchema = false, version = 13)
@TypeConverters(DateConverter::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun getFeedIdDao(): FeedDao

    abstract fun getMediaOutletDao(): MediaOutletDao

    abstract fun getRecentSearchDao(): RecentSearchDao

    abstract fun getReportDao(): ReportDao

    abstract fun getReportOptionDao(): ReportOptionDao

    companion object {

        val migration6To7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // IF NOT EXISTS lets this step succeed when recent_search is already present, and
                // it leaves that table unchanged.
                database.execSQL("CREATE TABLE IF NOT EXISTS  `recent_search` (`id` INTEGER NOT NULL, `search_text` TEXT NOT NULL, `date_created` INTEGER, `milliseconds_created` INTEGER,PRIMARY KEY(`id`))")
            }
        }

        val migration7To8 = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS  `report_option` (`id` INTEGER NOT NULL, `report_title` TEXT NOT NULL, `report_summary` TEXT NOT NULL, `group_option_name` TEXT NOT NULL, `sort_option_name` TEXT NOT NULL, `sort_option_asc` INTEGER NOT NULL, `date_created` INTEGER, `milliseconds_created` INTEGER,PRIMARY KEY(`id`))")
            }
        }

        val migration8To9 = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The added column has no NOT NULL, so existing rows read null there; SQLite
                // rejects ADD COLUMN for a name that already exists, so this step cannot run
                // twice.
                database.execSQL("ALTER TABLE report_option ADD COLUMN group_option_name_email TEXT")
            }
        }

        val migration9To10 = object : Migration(9, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE report ADD COLUMN copyright_restricted INTEGER")
            }
        }

        val migration10To11 = object : Migration(10, 11) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // feed_id has one text column, which is also its primary key, so the same id
                // cannot be stored twice.
                database.execSQL("CREATE TABLE IF NOT EXISTS `feed_id` (`saved_search_id` TEXT NOT NULL, PRIMARY KEY(`saved_search_id`))")
            }
        }

        val migration11To12 = object : Migration(11, 12) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS  `media_outlet` (`name` TEXT NOT NULL, `id` TEXT NOT NULL, PRIMARY KEY(`id`))")
            }
        }

        val migration12To13 = object : Migration(12, 13) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // This column is named topicId in camelCase, unlike the snake_case columns
                // elsewhere, and the entity's column name must match it exactly.
                database.execSQL("ALTER TABLE report ADD COLUMN topicId INTEGER")
            }
        }
    }
}
