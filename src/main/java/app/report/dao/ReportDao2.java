/*
 * Stores Report rows in the `report` table of a Room database and reads them back as RxJava
 * Completable or Single results. The constructor keeps three fixed SQL statements as fields: an
 * INSERT OR REPLACE of all eight columns, a DELETE by id and a DELETE of every row. Each writing
 * method wraps its work in Completable.fromCallable or Single.fromCallable, so nothing runs until
 * subscription, and it runs inside a transaction that commits only if the statement returns
 * normally. Reading methods build their query when called, then walk the cursor and copy each
 * column onto a Report, turning NULL columns into null fields and converting date_created through
 * the shared DateConverter. Single-row reads throw when nothing matches rather than emit null.
 */
package app.report.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.dalvitor.mediaportal.domain.models.Report;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.util.DateConverter;

import w0.g_2;
import w0.h_2;
import w0.l_2;
import w0.m_2;
import w0.n_2;

import y0.b_2;
import y0.c_2;

import z0.k_2;

public final class ReportDao2 implements ReportDao {
    private final g_2<Report> __deletionAdapterOfReport;
    private final h_2<Report> __insertionAdapterOfReport;
    private final RoomDatabase __db;
    private final n_2 __preparedStmtOfClearAll;
    /**
     * One converter instance serves both directions: the insert turns a Report's date into a Long
     * for date_created, and the read methods turn that Long back, passing null through when the
     * column is NULL.
     */
    private final DateConverter __dateConverter = new DateConverter();

    /**
     * Returns an immutable empty list; this class creates its DateConverter itself.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public ReportDao2(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfReport = new h_2<Report>(database) {
            @Override
            public void g(k_2 statement, Report report) {
                if (report.getMediaItemId() == null) {
                    statement.g0(1);
                } else {
                    statement.o(1, report.getMediaItemId());
                }
                if (report.getProspectId() == null) {
                    statement.g0(2);
                } else {
                    statement.o(2, report.getProspectId());
                }
                if (report.getTitle() == null) {
                    statement.g0(3);
                } else {
                    statement.o(3, report.getTitle());
                }
                if (report.isCopyrightRestricted() == null) {
                    statement.g0(4);
                } else {
                    statement.M(4, report.isCopyrightRestricted().intValue());
                }
                if (report.getTopicId() == null) {
                    statement.g0(5);
                } else {
                    statement.M(5, report.getTopicId().intValue());
                }
                // The id is a primitive and has no null branch. An id of 0 still reaches the table
                // as NULL because its placeholder is wrapped in nullif(?, 0).
                statement.M(6, report.getId());
                // The date is converted before binding; when the converter yields null,
                // date_created takes the null branch like the other optional fields.
                Long dateCreated = ReportDao2.this.__dateConverter.dateToTimestamp(report.getDateCreated());
                if (dateCreated == null) {
                    statement.g0(7);
                } else {
                    statement.M(7, dateCreated.longValue());
                }
                if (report.getMilliSecondsCreate() == null) {
                    statement.g0(8);
                } else {
                    statement.M(8, report.getMilliSecondsCreate().longValue());
                }
            }

            @Override
            public String d() {
                // With INSERT OR REPLACE, a row that clashes with an existing one on a unique or
                // primary key replaces it, so inserting a Report with id 5 while id 5 is stored
                // overwrites that row instead of failing. nullif(?, 0) turns position 6 into NULL
                // only when the bound id is 0; any other id, such as 5, is kept.
                return "INSERT OR REPLACE INTO `report` (`mediaItemId`,`prospect_id`,`title`,`copyright_restricted`,`topicId`,`id`,`date_created`,`milliseconds_created`) VALUES (?,?,?,?,?,nullif(?, 0),?,?)";
            }
        };
        this.__deletionAdapterOfReport = new g_2<Report>(database) {
            @Override
            public void g(k_2 statement, Report report) {
                // Only the id is bound, filling the single placeholder, so every other field of
                // the Report passed to delete is ignored when the row is matched.
                statement.M(1, report.getId());
            }

            @Override
            public String d() {
                return "DELETE FROM `report` WHERE `id` = ?";
            }
        };
        this.__preparedStmtOfClearAll = new n_2(database) {
            @Override
            public String d() {
                // There is no WHERE clause and no parameter, so every row of report is removed.
                return "DELETE FROM report";
            }
        };
    }

    @Override
    public Completable deleteByIds(final List<Integer> list) {
        // An exception thrown inside call, including a NullPointerException from a null list at
        // list.size(), reaches the subscriber as an error.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                StringBuilder builder = y0.f_2.b();
                builder.append("DELETE FROM report WHERE id IN (");
                // The loop below binds one value per element at positions 1 to list.size() in list
                // order, so the text inside the parentheses must hold exactly that many
                // parameters; for [4, 9], position 1 gets 4 and position 2 gets 9.
                y0.f_2.a(builder, list.size());
                builder.append(")");
                // A fresh statement is compiled on each call because the SQL text changes with the
                // length of the list.
                k_2 statement = ReportDao2.this.__db.compileStatement(builder.toString());
                int index = 1;
                for (Integer id : list) {
                    if (id == null) {
                        statement.g0(index);
                    } else {
                        statement.M(index, id.intValue());
                    }
                    index++;
                }
                // The transaction starts only after binding. setTransactionSuccessful is reached
                // only if the statement call returns normally; otherwise endTransaction in finally
                // ends the transaction unmarked, which rolls it back.
                ReportDao2.this.__db.beginTransaction();
                try {
                    statement.s();
                    ReportDao2.this.__db.setTransactionSuccessful();
                    return null;
                } finally {
                    ReportDao2.this.__db.endTransaction();
                }
            }
        });
    }

    @Override
    public Single<List<String>> getMediaItemIds() {
        // The query has no ORDER BY, so the ids come back in whatever order SQLite yields.
        final l_2 query = l_2.k("SELECT mediaItemId from report", 0);
        return m_2.a(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                String mediaItemId;
                // The cursor is closed in finally, so it is released even when reading a row
                // throws.
                Cursor cursor = c_2.b(ReportDao2.this.__db, query, false, null);
                try {
                    // The list is presized to the cursor's row count. A NULL mediaItemId adds a
                    // null entry instead of being skipped, so the result has one element per row.
                    ArrayList<String> mediaItemIds = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        if (cursor.isNull(0)) {
                            mediaItemId = null;
                        } else {
                            mediaItemId = cursor.getString(0);
                        }
                        mediaItemIds.add(mediaItemId);
                    }
                    return mediaItemIds;
                } finally {
                    cursor.close();
                }
            }

            // finalize is run by the garbage collector and never by call(), so the query object
            // stays with this callable for as long as the callable is reachable.
            @Override
            protected void finalize() {
                query.N();
            }
        });
    }

    @Override
    public Completable clearAll() {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The statement taken from __preparedStmtOfClearAll here is handed back to it in
                // finally after endTransaction, on success and on failure alike; keep that pairing
                // if the body changes.
                k_2 statement = ReportDao2.this.__preparedStmtOfClearAll.a();
                ReportDao2.this.__db.beginTransaction();
                try {
                    statement.s();
                    ReportDao2.this.__db.setTransactionSuccessful();
                    return null;
                } finally {
                    ReportDao2.this.__db.endTransaction();
                    ReportDao2.this.__preparedStmtOfClearAll.f(statement);
                }
            }
        });
    }

    @Override
    public Single<List<Long>> insertAll(final List<Report> list) {
        return Single.fromCallable(new Callable<List<Long>>() {
            @Override
            public List<Long> call() throws Exception {
                List<Long> ids;
                // The whole list goes through one transaction, so either every row is committed
                // or, if any insert throws, endTransaction rolls all of them back.
                ReportDao2.this.__db.beginTransaction();
                try {
                    ids = ReportDao2.this.__insertionAdapterOfReport.i(list);
                    ReportDao2.this.__db.setTransactionSuccessful();
                    return ids;
                } finally {
                    ReportDao2.this.__db.endTransaction();
                }
            }
        });
    }

    @Override
    public Single<Long> getCount() {
        // Despite the method name, this returns no row count. It reads milliseconds_created from
        // the row with the largest id: with rows id 3 at 1000 and id 7 at 2500, the result is
        // 2500.
        final l_2 query = l_2.k("SELECT milliseconds_created from report ORDER BY id desc limit 1", 0);
        return m_2.a(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                Long millis;
                Cursor cursor = c_2.b(ReportDao2.this.__db, query, false, null);
                try {
                    // moveToFirst is false on an empty table, and a NULL milliseconds_created in
                    // the top row is handled the same way; both lead to the exception below rather
                    // than a null result.
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        millis = Long.valueOf(cursor.getLong(0));
                    } else {
                        millis = null;
                    }
                    if (millis == null) {
                        throw new w0.f_2("Query returned empty result set: " + query.j());
                    }
                    return millis;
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
    public Single<Report> getReport(String str) {
        final l_2 query = l_2.k("SELECT * from report where mediaItemId = ? LIMIT 1", 1);
        // The argument is bound here when getReport is called, before the callable exists, so each
        // call builds its own query object.
        if (str == null) {
            query.g0(1);
        } else {
            query.o(1, str);
        }
        return m_2.a(new Callable<Report>() {
            @Override
            public Report call() throws Exception {
                Report report = null;
                Cursor cursor = c_2.b(ReportDao2.this.__db, query, false, null);
                try {
                    int mediaItemIdIndex = b_2.e(cursor, "mediaItemId");
                    int prospectIdIndex = b_2.e(cursor, "prospect_id");
                    int titleIndex = b_2.e(cursor, "title");
                    int copyrightRestrictedIndex = b_2.e(cursor, "copyright_restricted");
                    int topicIdIndex = b_2.e(cursor, "topicId");
                    int idIndex = b_2.e(cursor, "id");
                    int dateCreatedIndex = b_2.e(cursor, "date_created");
                    int millisCreatedIndex = b_2.e(cursor, "milliseconds_created");
                    if (cursor.moveToFirst()) {
                        String mediaItemId = cursor.isNull(mediaItemIdIndex) ? null : cursor.getString(mediaItemIdIndex);
                        String prospectId = cursor.isNull(prospectIdIndex) ? null : cursor.getString(prospectIdIndex);
                        String title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
                        Integer copyrightRestricted = cursor.isNull(copyrightRestrictedIndex) ? null : Integer.valueOf(cursor.getInt(copyrightRestrictedIndex));
                        Integer topicId = cursor.isNull(topicIdIndex) ? null : Integer.valueOf(cursor.getInt(topicIdIndex));
                        // The constructor takes the five data fields; id, date_created and
                        // milliseconds_created are set afterwards through setters.
                        report = new Report(mediaItemId, prospectId, title, copyrightRestricted, topicId);
                        report.setId(cursor.getInt(idIndex));
                        Long dateCreated = cursor.isNull(dateCreatedIndex) ? null : Long.valueOf(cursor.getLong(dateCreatedIndex));
                        report.setDateCreated(ReportDao2.this.__dateConverter.fromTimestamp(dateCreated));
                        report.setMilliSecondsCreate(cursor.isNull(millisCreatedIndex) ? null : Long.valueOf(cursor.getLong(millisCreatedIndex)));
                    }
                    // When no row matched, this throws instead of emitting null, since an RxJava
                    // Single cannot carry null.
                    if (report == null) {
                        throw new w0.f_2("Query returned empty result set: " + query.j());
                    }
                } finally {
                    cursor.close();
                }
                return report;
            }

            @Override
            protected void finalize() {
                query.N();
            }
        });
    }

    @Override
    public Single<List<Report>> getReports(List<String> list) {
        StringBuilder builder = y0.f_2.b();
        builder.append("SELECT * from report where mediaItemId IN (");
        // The same size is both the number of parameters in the IN list and the argument count
        // given to the query, and the loop fills positions 1 to size; for ["a", "b", "c"] that is
        // 3, with "a" at 1 and "c" at 3.
        int size = list.size();
        y0.f_2.a(builder, size);
        builder.append(")");
        final l_2 query = l_2.k(builder.toString(), size + 0);
        // Binding happens when getReports is called, not on subscription, so the loop never sees
        // later changes to the list.
        int index = 1;
        for (String str : list) {
            if (str == null) {
                query.g0(index);
            } else {
                query.o(index, str);
            }
            index++;
        }
        return m_2.a(new Callable<List<Report>>() {
            @Override
            public List<Report> call() throws Exception {
                String mediaItemId;
                Cursor cursor = c_2.b(ReportDao2.this.__db, query, false, null);
                try {
                    int mediaItemIdIndex = b_2.e(cursor, "mediaItemId");
                    int prospectIdIndex = b_2.e(cursor, "prospect_id");
                    int titleIndex = b_2.e(cursor, "title");
                    int copyrightRestrictedIndex = b_2.e(cursor, "copyright_restricted");
                    int topicIdIndex = b_2.e(cursor, "topicId");
                    int idIndex = b_2.e(cursor, "id");
                    int dateCreatedIndex = b_2.e(cursor, "date_created");
                    int millisCreatedIndex = b_2.e(cursor, "milliseconds_created");
                    ArrayList<Report> reports = new ArrayList<>(cursor.getCount());
                    // Without ORDER BY, reports come back in whatever order SQLite yields, not in
                    // input-list order; ids with no stored row are simply absent.
                    while (cursor.moveToNext()) {
                        // This is set only when date_created is not NULL, so a row with NULL gets
                        // a null date rather than the previous row's value.
                        Long dateCreated = null;
                        if (cursor.isNull(mediaItemIdIndex)) {
                            mediaItemId = null;
                        } else {
                            mediaItemId = cursor.getString(mediaItemIdIndex);
                        }
                        String prospectId = cursor.isNull(prospectIdIndex) ? null : cursor.getString(prospectIdIndex);
                        String title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
                        Integer copyrightRestricted = cursor.isNull(copyrightRestrictedIndex) ? null : Integer.valueOf(cursor.getInt(copyrightRestrictedIndex));
                        Integer topicId = cursor.isNull(topicIdIndex) ? null : Integer.valueOf(cursor.getInt(topicIdIndex));
                        Report report = new Report(mediaItemId, prospectId, title, copyrightRestricted, topicId);
                        report.setId(cursor.getInt(idIndex));
                        if (!cursor.isNull(dateCreatedIndex)) {
                            dateCreated = Long.valueOf(cursor.getLong(dateCreatedIndex));
                        }
                        report.setDateCreated(ReportDao2.this.__dateConverter.fromTimestamp(dateCreated));
                        report.setMilliSecondsCreate(cursor.isNull(millisCreatedIndex) ? null : Long.valueOf(cursor.getLong(millisCreatedIndex)));
                        reports.add(report);
                    }
                    return reports;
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
    public Single<List<Report>> getAll() {
        // Rows come back highest id first; the row mapping that follows matches getReports.
        final l_2 query = l_2.k("SELECT * from report ORDER BY id desc", 0);
        return m_2.a(new Callable<List<Report>>() {
            @Override
            public List<Report> call() throws Exception {
                String mediaItemId;
                Cursor cursor = c_2.b(ReportDao2.this.__db, query, false, null);
                try {
                    int mediaItemIdIndex = b_2.e(cursor, "mediaItemId");
                    int prospectIdIndex = b_2.e(cursor, "prospect_id");
                    int titleIndex = b_2.e(cursor, "title");
                    int copyrightRestrictedIndex = b_2.e(cursor, "copyright_restricted");
                    int topicIdIndex = b_2.e(cursor, "topicId");
                    int idIndex = b_2.e(cursor, "id");
                    int dateCreatedIndex = b_2.e(cursor, "date_created");
                    int millisCreatedIndex = b_2.e(cursor, "milliseconds_created");
                    ArrayList<Report> reports = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Long dateCreated = null;
                        if (cursor.isNull(mediaItemIdIndex)) {
                            mediaItemId = null;
                        } else {
                            mediaItemId = cursor.getString(mediaItemIdIndex);
                        }
                        String prospectId = cursor.isNull(prospectIdIndex) ? null : cursor.getString(prospectIdIndex);
                        String title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
                        Integer copyrightRestricted = cursor.isNull(copyrightRestrictedIndex) ? null : Integer.valueOf(cursor.getInt(copyrightRestrictedIndex));
                        Integer topicId = cursor.isNull(topicIdIndex) ? null : Integer.valueOf(cursor.getInt(topicIdIndex));
                        Report report = new Report(mediaItemId, prospectId, title, copyrightRestricted, topicId);
                        report.setId(cursor.getInt(idIndex));
                        if (!cursor.isNull(dateCreatedIndex)) {
                            dateCreated = Long.valueOf(cursor.getLong(dateCreatedIndex));
                        }
                        report.setDateCreated(ReportDao2.this.__dateConverter.fromTimestamp(dateCreated));
                        report.setMilliSecondsCreate(cursor.isNull(millisCreatedIndex) ? null : Long.valueOf(cursor.getLong(millisCreatedIndex)));
                        reports.add(report);
                    }
                    return reports;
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
    public Completable delete(final Report report) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ReportDao2.this.__db.beginTransaction();
                try {
                    // The row is matched by id alone, inside a transaction that commits only if
                    // the delete returns normally.
                    ReportDao2.this.__deletionAdapterOfReport.h(report);
                    ReportDao2.this.__db.setTransactionSuccessful();
                    return null;
                } finally {
                    ReportDao2.this.__db.endTransaction();
                }
            }
        });
    }

    @Override
    public Single<Long> insert(final Report report) {
        return Single.fromCallable(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                ReportDao2.this.__db.beginTransaction();
                try {
                    // Under INSERT OR REPLACE, a Report whose id already exists replaces the
                    // stored row instead of failing; the long result is boxed for the Single.
                    long rowId = ReportDao2.this.__insertionAdapterOfReport.h(report);
                    ReportDao2.this.__db.setTransactionSuccessful();
                    return Long.valueOf(rowId);
                } finally {
                    ReportDao2.this.__db.endTransaction();
                }
            }
        });
    }
}
