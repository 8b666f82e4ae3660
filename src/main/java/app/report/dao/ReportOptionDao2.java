/*
 * Stores ReportOption rows in the `report_option` table of a Room database and reads them back as
 * RxJava Completable or Single results. The constructor keeps two fixed SQL statements: an INSERT
 * OR IGNORE of nine columns and a DELETE of every row. insert and clearAll defer their work
 * through fromCallable and run it inside a transaction that commits only when the statement
 * returns normally. The read methods build their query when called and copy each cursor row onto a
 * ReportOption, turning NULL text columns into null and converting the stored timestamp through
 * the shared DateConverter. getAll lists rows by descending id, while getDefault takes the lowest
 * id and throws when the table is empty.
 */
package app.report.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.dalvitor.mediaportal.domain.models.ReportOption;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.util.DateConverter;

import w0.h_2;
import w0.l_2;
import w0.m_2;
import w0.n_2;

import y0.b_2;
import y0.c_2;

import z0.k_2;

public final class ReportOptionDao2 implements ReportOptionDao {
    private final h_2<ReportOption> __insertionAdapterOfReportOption;
    private final RoomDatabase __db;
    private final n_2 __preparedStmtOfClearAll;
    /**
     * Shared by the insert binding, which turns the date into a Long for date_created, and by both
     * read methods, which turn that Long back.
     */
    private final DateConverter __dateConverter = new DateConverter();

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public ReportOptionDao2(RoomDatabase database) {
        this.__db = database;
        // Positions 1 to 9 follow the column list in the INSERT text below: getReportTile feeds
        // report_title and getGroupOptionNamePDF feeds group_option_name. Each of the five text
        // fields takes its own branch when null.
        this.__insertionAdapterOfReportOption = new h_2<ReportOption>(database) {
            @Override
            public void g(k_2 statement, ReportOption reportOption) {
                if (reportOption.getReportTile() == null) {
                    statement.g0(1);
                } else {
                    statement.o(1, reportOption.getReportTile());
                }
                if (reportOption.getReport_summary() == null) {
                    statement.g0(2);
                } else {
                    statement.o(2, reportOption.getReport_summary());
                }
                if (reportOption.getGroupOptionNamePDF() == null) {
                    statement.g0(3);
                } else {
                    statement.o(3, reportOption.getGroupOptionNamePDF());
                }
                if (reportOption.getGroupOptionNameEmail() == null) {
                    statement.g0(4);
                } else {
                    statement.o(4, reportOption.getGroupOptionNameEmail());
                }
                if (reportOption.getSortOptionName() == null) {
                    statement.g0(5);
                } else {
                    statement.o(5, reportOption.getSortOptionName());
                }
                // sort_option_asc and id come from primitives and have no null branch. An id of 0
                // is still stored as NULL through nullif(?, 0) in the SQL.
                statement.M(6, reportOption.getSortOptionIsAsc());
                statement.M(7, reportOption.getId());
                // A date that the converter maps to null takes the null branch for date_created.
                Long dateCreated = ReportOptionDao2.this.__dateConverter.dateToTimestamp(reportOption.getDateCreated());
                if (dateCreated == null) {
                    statement.g0(8);
                } else {
                    statement.M(8, dateCreated.longValue());
                }
                if (reportOption.getMilliSecondsCreate() == null) {
                    statement.g0(9);
                } else {
                    statement.M(9, reportOption.getMilliSecondsCreate().longValue());
                }
            }

            @Override
            public String d() {
                // OR IGNORE keeps any existing row that clashes on a unique or primary key
                // instead of failing, and the insert returns -1.
                return "INSERT OR IGNORE INTO `report_option` (`report_title`,`report_summary`,`group_option_name`,`group_option_name_email`,`sort_option_name`,`sort_option_asc`,`id`,`date_created`,`milliseconds_created`) VALUES (?,?,?,?,?,?,nullif(?, 0),?,?)";
            }
        };
        this.__preparedStmtOfClearAll = new n_2(database) {
            @Override
            public String d() {
                // There is no WHERE clause, so every report_option row is removed.
                return "DELETE FROM report_option";
            }
        };
    }

    @Override
    public Completable clearAll() {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The statement is taken from __preparedStmtOfClearAll here and handed back to it
                // in finally after endTransaction, whether the delete succeeded or threw.
                k_2 statement = ReportOptionDao2.this.__preparedStmtOfClearAll.a();
                // setTransactionSuccessful is reached only if the statement returns normally;
                // otherwise endTransaction ends the transaction unmarked and the delete is rolled
                // back.
                ReportOptionDao2.this.__db.beginTransaction();
                try {
                    statement.s();
                    ReportOptionDao2.this.__db.setTransactionSuccessful();
                    return null;
                } finally {
                    ReportOptionDao2.this.__db.endTransaction();
                    ReportOptionDao2.this.__preparedStmtOfClearAll.f(statement);
                }
            }
        });
    }

    @Override
    public Single<List<ReportOption>> getAll() {
        // Rows come back highest id first.
        final l_2 query = l_2.k("SELECT * from report_option ORDER BY id desc", 0);
        return m_2.a(new Callable<List<ReportOption>>() {
            @Override
            public List<ReportOption> call() throws Exception {
                // These are declared outside the loop but assigned on every row by one of the two
                // branches below, so no value carries over from the previous row.
                String reportTitle;
                String reportSummary;
                String groupOptionName;
                String groupOptionNameEmail;
                String sortOptionName;
                Cursor cursor = c_2.b(ReportOptionDao2.this.__db, query, false, null);
                try {
                    int reportTitleIndex = b_2.e(cursor, "report_title");
                    int reportSummaryIndex = b_2.e(cursor, "report_summary");
                    int groupOptionNameIndex = b_2.e(cursor, "group_option_name");
                    int groupOptionNameEmailIndex = b_2.e(cursor, "group_option_name_email");
                    int sortOptionNameIndex = b_2.e(cursor, "sort_option_name");
                    int sortOptionAscIndex = b_2.e(cursor, "sort_option_asc");
                    int idIndex = b_2.e(cursor, "id");
                    int dateCreatedIndex = b_2.e(cursor, "date_created");
                    int millisCreatedIndex = b_2.e(cursor, "milliseconds_created");
                    ArrayList<ReportOption> reportOptions = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        if (cursor.isNull(reportTitleIndex)) {
                            reportTitle = null;
                        } else {
                            reportTitle = cursor.getString(reportTitleIndex);
                        }
                        if (cursor.isNull(reportSummaryIndex)) {
                            reportSummary = null;
                        } else {
                            reportSummary = cursor.getString(reportSummaryIndex);
                        }
                        if (cursor.isNull(groupOptionNameIndex)) {
                            groupOptionName = null;
                        } else {
                            groupOptionName = cursor.getString(groupOptionNameIndex);
                        }
                        if (cursor.isNull(groupOptionNameEmailIndex)) {
                            groupOptionNameEmail = null;
                        } else {
                            groupOptionNameEmail = cursor.getString(groupOptionNameEmailIndex);
                        }
                        if (cursor.isNull(sortOptionNameIndex)) {
                            sortOptionName = null;
                        } else {
                            sortOptionName = cursor.getString(sortOptionNameIndex);
                        }
                        // sort_option_asc is read with getInt and no NULL test, unlike the text
                        // columns, and goes straight into the constructor as an int.
                        ReportOption reportOption = new ReportOption(reportTitle, reportSummary, groupOptionName, groupOptionNameEmail, sortOptionName, cursor.getInt(sortOptionAscIndex));
                        reportOption.setId(cursor.getInt(idIndex));
                        // The timestamp is boxed only when present, so a NULL date_created reaches
                        // the converter as null.
                        reportOption.setDateCreated(ReportOptionDao2.this.__dateConverter.fromTimestamp(cursor.isNull(dateCreatedIndex) ? null : Long.valueOf(cursor.getLong(dateCreatedIndex))));
                        reportOption.setMilliSecondsCreate(cursor.isNull(millisCreatedIndex) ? null : Long.valueOf(cursor.getLong(millisCreatedIndex)));
                        reportOptions.add(reportOption);
                    }
                    return reportOptions;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                query.N();
            }
        });
    }

    @Override
    public Single<ReportOption> getDefault() {
        // This picks the row with the smallest id, the opposite end from getAll: with ids 2, 5 and
        // 9 stored, the row with id 2 is returned.
        final l_2 query = l_2.k("SELECT * from report_option ORDER BY id LIMIT 1", 0);
        return m_2.a(new Callable<ReportOption>() {
            @Override
            public ReportOption call() throws Exception {
                ReportOption reportOption = null;
                Cursor cursor = c_2.b(ReportOptionDao2.this.__db, query, false, null);
                try {
                    int reportTitleIndex = b_2.e(cursor, "report_title");
                    int reportSummaryIndex = b_2.e(cursor, "report_summary");
                    int groupOptionNameIndex = b_2.e(cursor, "group_option_name");
                    int groupOptionNameEmailIndex = b_2.e(cursor, "group_option_name_email");
                    int sortOptionNameIndex = b_2.e(cursor, "sort_option_name");
                    int sortOptionAscIndex = b_2.e(cursor, "sort_option_asc");
                    int idIndex = b_2.e(cursor, "id");
                    int dateCreatedIndex = b_2.e(cursor, "date_created");
                    int millisCreatedIndex = b_2.e(cursor, "milliseconds_created");
                    // Only the first row is read. On an empty table moveToFirst is false and
                    // reportOption stays null, so the check below throws instead of emitting null,
                    // which a Single cannot carry.
                    if (cursor.moveToFirst()) {
                        String reportTitle = cursor.isNull(reportTitleIndex) ? null : cursor.getString(reportTitleIndex);
                        String reportSummary = cursor.isNull(reportSummaryIndex) ? null : cursor.getString(reportSummaryIndex);
                        String groupOptionName = cursor.isNull(groupOptionNameIndex) ? null : cursor.getString(groupOptionNameIndex);
                        String groupOptionNameEmail = cursor.isNull(groupOptionNameEmailIndex) ? null : cursor.getString(groupOptionNameEmailIndex);
                        String sortOptionName = cursor.isNull(sortOptionNameIndex) ? null : cursor.getString(sortOptionNameIndex);
                        int sortOptionAsc = cursor.getInt(sortOptionAscIndex);
                        reportOption = new ReportOption(reportTitle, reportSummary, groupOptionName, groupOptionNameEmail, sortOptionName, sortOptionAsc);
                        reportOption.setId(cursor.getInt(idIndex));
                        Long dateCreated = cursor.isNull(dateCreatedIndex) ? null : Long.valueOf(cursor.getLong(dateCreatedIndex));
                        reportOption.setDateCreated(ReportOptionDao2.this.__dateConverter.fromTimestamp(dateCreated));
                        reportOption.setMilliSecondsCreate(cursor.isNull(millisCreatedIndex) ? null : Long.valueOf(cursor.getLong(millisCreatedIndex)));
                    }
                    if (reportOption == null) {
                        throw new w0.f_2("Query returned empty result set: " + query.j());
                    }
                } finally {
                    cursor.close();
                }
                return reportOption;
            }

            // This is called by the garbage collector and never by call(), so the query object
            // lives as long as this callable is reachable.
            @Override
            protected void finalize() {
                query.N();
            }
        });
    }

    @Override
    public Single<Long> insert(final ReportOption reportOption) {
        // Single.fromCallable defers the insert until subscription; it runs in its own transaction
        // and commits only if the insert returns normally.
        return Single.fromCallable(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                ReportOptionDao2.this.__db.beginTransaction();
                try {
                    // A clashing row leaves the stored one untouched, and the long that comes back
                    // is passed on unchanged, boxed for the Single.
                    long rowId = ReportOptionDao2.this.__insertionAdapterOfReportOption.h(reportOption);
                    ReportOptionDao2.this.__db.setTransactionSuccessful();
                    return Long.valueOf(rowId);
                } finally {
                    ReportOptionDao2.this.__db.endTransaction();
                }
            }
        });
    }
}
