/*
 * Sets up five SQLite tables (report, recent_search, report_option, feed_id and media_outlet)
 * behind AppDatabase, and hands out one lazily built DAO object per DAO interface. h builds an
 * open callback whose methods create or drop the tables, pass lifecycle events to each element of
 * the inherited list h, and compare the on-disk schema column by column with what is expected.
 * That callback goes into the configuration from which the returned helper is made. g lists the
 * same five table names, o maps each DAO interface to a class list, and the five getters share the
 * lock on this so each DAO is built at most once.
 */
package com.dalvitor.mediaportal.data.localstorage;

import androidx.room.g0_2;
import androidx.room.n_2;

import app.report.dao.FeedDao;
import app.report.dao.FeedIdDaoImpl;
import app.report.dao.MediaOutletDao;
import app.report.dao.MediaOutletDaoImpl;
import app.report.dao.RecentSearchDao;
import app.report.dao.RecentSearchDaoImpl;
import app.report.dao.ReportDao;
import app.report.dao.ReportDao2;
import app.report.dao.ReportOptionDao;
import app.report.dao.ReportOptionDao2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each volatile field below caches one DAO and is written only inside synchronized(this) by its
 * getter, so an unsynchronized reader sees either null or a fully built object.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Holds the FeedDao built as FeedIdDaoImpl by getReportDao; null until that getter is first
   * called.
   */
  private volatile FeedDao reportDao;

  /**
   * Holds the MediaOutletDao built as MediaOutletDaoImpl by getRecentSearchDao.
   */
  private volatile MediaOutletDao recentSearchDao;

  /**
   * Holds the RecentSearchDao built as RecentSearchDaoImpl by getFeedIdDao.
   */
  private volatile RecentSearchDao reportOptionDao;

  /**
   * Holds the ReportDao built as ReportDao2 by getMediaOutletDao.
   */
  private volatile ReportDao feedIdDao;

  /**
   * Holds the ReportOptionDao built as ReportOptionDao2 by getReportOptionDao.
   */
  private volatile ReportOptionDao mediaOutletDao;

  @Override
  protected n_2 g() {
    // Both maps stay empty, so no table is paired with a shadow table and no view is listed. The
    // five names passed after them are the same tables the open callback creates.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new n_2(this, _shadowTablesMap, _viewTables, "report","recent_search","report_option","feed_id","media_outlet");
  }

  @Override
  protected z0.h_2 h(final androidx.room.h_2 config) {
    // The same identity string written into room_master_table by a is passed again after the
    // callback, next to a second string.
    final g0_2 _openCallback = new g0_2(config, new g0_2.a_2(13) {
      // Creates all tables and records the schema identity hash.
      @Override
      public void a(final z0.g_2 _db) {
        // Each statement uses IF NOT EXISTS, so running a on a file that already has some of these
        // tables leaves those tables and their rows alone.
        _db.n("CREATE TABLE IF NOT EXISTS `report` (`mediaItemId` TEXT NOT NULL, `prospect_id` TEXT NOT NULL, `title` TEXT NOT NULL, `copyright_restricted` INTEGER, `topicId` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date_created` INTEGER, `milliseconds_created` INTEGER)");
        _db.n("CREATE TABLE IF NOT EXISTS `recent_search` (`search_text` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date_created` INTEGER, `milliseconds_created` INTEGER)");
        _db.n("CREATE TABLE IF NOT EXISTS `report_option` (`report_title` TEXT NOT NULL, `report_summary` TEXT NOT NULL, `group_option_name` TEXT NOT NULL, `group_option_name_email` TEXT, `sort_option_name` TEXT NOT NULL, `sort_option_asc` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date_created` INTEGER, `milliseconds_created` INTEGER)");
        _db.n("CREATE TABLE IF NOT EXISTS `feed_id` (`saved_search_id` TEXT NOT NULL, PRIMARY KEY(`saved_search_id`))");
        _db.n("CREATE TABLE IF NOT EXISTS `media_outlet` (`name` TEXT NOT NULL, `sourceName` TEXT NOT NULL, `id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // The master row is written with INSERT OR REPLACE on a fixed id, so repeated runs keep
        // exactly one row instead of adding rows.
        _db.n("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.n("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd564f34353b254f7a0be1284ed7a4a1b')");
      }

      // Drops all tables and notifies the registered callbacks.
      @Override
      public void b(final z0.g_2 _db) {
        _db.n("DROP TABLE IF EXISTS `report`");
        _db.n("DROP TABLE IF EXISTS `recent_search`");
        _db.n("DROP TABLE IF EXISTS `report_option`");
        _db.n("DROP TABLE IF EXISTS `feed_id`");
        _db.n("DROP TABLE IF EXISTS `media_outlet`");
        // A null h skips the loop. Otherwise each element gets b with the same handle, in list
        // order, after all five tables are dropped.
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(final z0.g_2 _db) {
        // Same null guard as in b, but each element's a is called here with no table work before
        // it.
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(final z0.g_2 _db) {
        // Field a is set before t and the element callbacks run, so anything reading a during
        // those calls already sees this handle.
        AppDatabase_Impl.this.a = _db;
        AppDatabase_Impl.this.t(_db);
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void f(final z0.g_2 _db) {
        y0.c_2.a(_db);
      }

      // Compares each table on disk with the schema expected by the entities.
      @Override
      protected g0_2.b_2 g(final z0.g_2 _db) {
        final HashMap<String, y0.g_2.a_2> _columnsReport = new HashMap<String, y0.g_2.a_2>(8);
        _columnsReport.put("mediaItemId", new y0.g_2.a_2("mediaItemId", "TEXT", true, 0, null, 1));
        _columnsReport.put("prospect_id", new y0.g_2.a_2("prospect_id", "TEXT", true, 0, null, 1));
        _columnsReport.put("title", new y0.g_2.a_2("title", "TEXT", true, 0, null, 1));
        _columnsReport.put("copyright_restricted", new y0.g_2.a_2("copyright_restricted", "INTEGER", false, 0, null, 1));
        _columnsReport.put("topicId", new y0.g_2.a_2("topicId", "INTEGER", false, 0, null, 1));
        _columnsReport.put("id", new y0.g_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsReport.put("date_created", new y0.g_2.a_2("date_created", "INTEGER", false, 0, null, 1));
        _columnsReport.put("milliseconds_created", new y0.g_2.a_2("milliseconds_created", "INTEGER", false, 0, null, 1));
        final HashSet<y0.g_2.b_2> _foreignKeysReport = new HashSet<y0.g_2.b_2>(0);
        final HashSet<y0.g_2.d_2> _indicesReport = new HashSet<y0.g_2.d_2>(0);
        final y0.g_2 _infoReport = new y0.g_2("report", _columnsReport, _foreignKeysReport, _indicesReport);
        // The expected description is compared with the one read back from the open database. A
        // mismatch returns at once with false and a text naming the table, its model class, and
        // both descriptions.
        final y0.g_2 _existingReport = y0.g_2.a(_db, "report");
        if (!_infoReport.equals(_existingReport)) {
          return new g0_2.b_2(false, "report(com.dalvitor.mediaportal.domain.models.Report).\n"
                  + " Expected:\n" + _infoReport + "\n"
                  + " Found:\n" + _existingReport);
        }
        // Reached only if report matched; checks stop at the first failing table, so later tables
        // are not compared in that case.
        final HashMap<String, y0.g_2.a_2> _columnsRecentSearch = new HashMap<String, y0.g_2.a_2>(4);
        _columnsRecentSearch.put("search_text", new y0.g_2.a_2("search_text", "TEXT", true, 0, null, 1));
        _columnsRecentSearch.put("id", new y0.g_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsRecentSearch.put("date_created", new y0.g_2.a_2("date_created", "INTEGER", false, 0, null, 1));
        _columnsRecentSearch.put("milliseconds_created", new y0.g_2.a_2("milliseconds_created", "INTEGER", false, 0, null, 1));
        final HashSet<y0.g_2.b_2> _foreignKeysRecentSearch = new HashSet<y0.g_2.b_2>(0);
        final HashSet<y0.g_2.d_2> _indicesRecentSearch = new HashSet<y0.g_2.d_2>(0);
        final y0.g_2 _infoRecentSearch = new y0.g_2("recent_search", _columnsRecentSearch, _foreignKeysRecentSearch, _indicesRecentSearch);
        final y0.g_2 _existingRecentSearch = y0.g_2.a(_db, "recent_search");
        if (!_infoRecentSearch.equals(_existingRecentSearch)) {
          return new g0_2.b_2(false, "recent_search(com.dalvitor.mediaportal.domain.models.RecentSearch).\n"
                  + " Expected:\n" + _infoRecentSearch + "\n"
                  + " Found:\n" + _existingRecentSearch);
        }
        // Nine columns; sort_option_asc is INTEGER NOT NULL and group_option_name_email is the
        // only nullable TEXT column, matching the flags below.
        final HashMap<String, y0.g_2.a_2> _columnsReportOption = new HashMap<String, y0.g_2.a_2>(9);
        _columnsReportOption.put("report_title", new y0.g_2.a_2("report_title", "TEXT", true, 0, null, 1));
        _columnsReportOption.put("report_summary", new y0.g_2.a_2("report_summary", "TEXT", true, 0, null, 1));
        _columnsReportOption.put("group_option_name", new y0.g_2.a_2("group_option_name", "TEXT", true, 0, null, 1));
        _columnsReportOption.put("group_option_name_email", new y0.g_2.a_2("group_option_name_email", "TEXT", false, 0, null, 1));
        _columnsReportOption.put("sort_option_name", new y0.g_2.a_2("sort_option_name", "TEXT", true, 0, null, 1));
        _columnsReportOption.put("sort_option_asc", new y0.g_2.a_2("sort_option_asc", "INTEGER", true, 0, null, 1));
        _columnsReportOption.put("id", new y0.g_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsReportOption.put("date_created", new y0.g_2.a_2("date_created", "INTEGER", false, 0, null, 1));
        _columnsReportOption.put("milliseconds_created", new y0.g_2.a_2("milliseconds_created", "INTEGER", false, 0, null, 1));
        final HashSet<y0.g_2.b_2> _foreignKeysReportOption = new HashSet<y0.g_2.b_2>(0);
        final HashSet<y0.g_2.d_2> _indicesReportOption = new HashSet<y0.g_2.d_2>(0);
        final y0.g_2 _infoReportOption = new y0.g_2("report_option", _columnsReportOption, _foreignKeysReportOption, _indicesReportOption);
        final y0.g_2 _existingReportOption = y0.g_2.a(_db, "report_option");
        if (!_infoReportOption.equals(_existingReportOption)) {
          return new g0_2.b_2(false, "report_option(com.dalvitor.mediaportal.domain.models.ReportOption).\n"
                  + " Expected:\n" + _infoReportOption + "\n"
                  + " Found:\n" + _existingReportOption);
        }
        // Here the key is the TEXT column saved_search_id itself rather than an autoincrement id,
        // so it alone carries the primary-key 1.
        final HashMap<String, y0.g_2.a_2> _columnsFeedId = new HashMap<String, y0.g_2.a_2>(1);
        _columnsFeedId.put("saved_search_id", new y0.g_2.a_2("saved_search_id", "TEXT", true, 1, null, 1));
        final HashSet<y0.g_2.b_2> _foreignKeysFeedId = new HashSet<y0.g_2.b_2>(0);
        final HashSet<y0.g_2.d_2> _indicesFeedId = new HashSet<y0.g_2.d_2>(0);
        final y0.g_2 _infoFeedId = new y0.g_2("feed_id", _columnsFeedId, _foreignKeysFeedId, _indicesFeedId);
        final y0.g_2 _existingFeedId = y0.g_2.a(_db, "feed_id");
        if (!_infoFeedId.equals(_existingFeedId)) {
          return new g0_2.b_2(false, "feed_id(com.dalvitor.mediaportal.domain.models.FeedId).\n"
                  + " Expected:\n" + _infoFeedId + "\n"
                  + " Found:\n" + _existingFeedId);
        }
        // The primary key id is TEXT here, unlike the INTEGER id keys of report, recent_search and
        // report_option.
        final HashMap<String, y0.g_2.a_2> _columnsMediaOutlet = new HashMap<String, y0.g_2.a_2>(3);
        _columnsMediaOutlet.put("name", new y0.g_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsMediaOutlet.put("sourceName", new y0.g_2.a_2("sourceName", "TEXT", true, 0, null, 1));
        _columnsMediaOutlet.put("id", new y0.g_2.a_2("id", "TEXT", true, 1, null, 1));
        final HashSet<y0.g_2.b_2> _foreignKeysMediaOutlet = new HashSet<y0.g_2.b_2>(0);
        final HashSet<y0.g_2.d_2> _indicesMediaOutlet = new HashSet<y0.g_2.d_2>(0);
        final y0.g_2 _infoMediaOutlet = new y0.g_2("media_outlet", _columnsMediaOutlet, _foreignKeysMediaOutlet, _indicesMediaOutlet);
        final y0.g_2 _existingMediaOutlet = y0.g_2.a(_db, "media_outlet");
        if (!_infoMediaOutlet.equals(_existingMediaOutlet)) {
          return new g0_2.b_2(false, "media_outlet(com.dalvitor.mediaportal.domain.models.MediaOutlet).\n"
                  + " Expected:\n" + _infoMediaOutlet + "\n"
                  + " Found:\n" + _existingMediaOutlet);
        }
        // Reached only when all five tables matched their expected descriptions, so the result
        // carries true and no message.
        return new g0_2.b_2(true, null);
      }

      // Left empty; this callback does nothing at that stage.
      @Override
      public void e(final z0.g_2 _db) {
      }
    }, "d564f34353b254f7a0be1284ed7a4a1b", "8b0b0c1ff902746aabe9555e6930ada4");
    // The open callback is wired into the configuration built from config.b and config.c, and
    // config.a.a turns that configuration into the returned helper.
    final z0.h_2.b_2 _sqliteConfig = z0.h_2.b_2.a(config.b).c(config.c).b(_openCallback).a();
    final z0.h_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<x0.b_2> j(
      final Map<Class<? extends x0.a_2>, x0.a_2> autoMigrationSpecs) {
    // The autoMigrationSpecs argument is not read; an empty list is returned on every call.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends x0.a_2>> n() {
    // A new empty set is created on each call, so callers never share one instance.
    final HashSet<Class<? extends x0.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends x0.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> o() {
    // Each key is a DAO interface and each value comes from a static method on the class that its
    // getter builds; for example, ReportDao pairs with ReportDao2, which getMediaOutletDao
    // creates.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ReportDao.class, ReportDao2.emptyClassList());
    _typeConvertersMap.put(RecentSearchDao.class, RecentSearchDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ReportOptionDao.class, ReportOptionDao2.emptyClassList());
    _typeConvertersMap.put(FeedDao.class, FeedIdDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(MediaOutletDao.class, MediaOutletDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public FeedDao getReportDao() {
    // The fast path skips the lock once the field is set. The second null check inside the lock
    // stops two threads that both saw null from building two FeedIdDaoImpl objects.
    if (reportDao != null) {
      return reportDao;
    } else {
      synchronized(this) {
        if(reportDao == null) {
          reportDao = new FeedIdDaoImpl(this);
        }
        return reportDao;
      }
    }
  }

  @Override
  public MediaOutletDao getRecentSearchDao() {
    // Double-checked like getReportDao; returns the cached MediaOutletDaoImpl, or builds it once
    // under the lock on this.
    if (recentSearchDao != null) {
      return recentSearchDao;
    } else {
      synchronized(this) {
        if(recentSearchDao == null) {
          recentSearchDao = new MediaOutletDaoImpl(this);
        }
        return recentSearchDao;
      }
    }
  }

  @Override
  public RecentSearchDao getFeedIdDao() {
    // Double-checked the same way; this getter builds a RecentSearchDaoImpl and caches it in
    // reportOptionDao.
    if (reportOptionDao != null) {
      return reportOptionDao;
    } else {
      synchronized(this) {
        if(reportOptionDao == null) {
          reportOptionDao = new RecentSearchDaoImpl(this);
        }
        return reportOptionDao;
      }
    }
  }

  @Override
  public ReportDao getMediaOutletDao() {
    // Double-checked the same way; this getter builds a ReportDao2 and caches it in feedIdDao.
    if (feedIdDao != null) {
      return feedIdDao;
    } else {
      synchronized(this) {
        if(feedIdDao == null) {
          feedIdDao = new ReportDao2(this);
        }
        return feedIdDao;
      }
    }
  }

  @Override
  public ReportOptionDao getReportOptionDao() {
    // Double-checked the same way; this getter builds a ReportOptionDao2 and caches it in
    // mediaOutletDao. All five getters lock on this, so building one DAO briefly blocks the
    // others' slow paths.
    if (mediaOutletDao != null) {
      return mediaOutletDao;
    } else {
      synchronized(this) {
        if(mediaOutletDao == null) {
          mediaOutletDao = new ReportOptionDao2(this);
        }
        return mediaOutletDao;
      }
    }
  }
}
