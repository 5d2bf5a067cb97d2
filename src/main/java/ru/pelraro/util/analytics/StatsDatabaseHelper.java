/*
 * Keeps a SQLite table of how many seconds each connection quality lasted, with one row per source
 * and one column per quality. incrementCounter adds to one cell. flushSamples reads the dominant
 * quality of each row, logs all of them as one analytics event and then zeroes the counters. In
 * this package, calls come from NetworkAnalyticsService's single worker thread.
 */
package ru.pelraro.util.analytics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.util.log.Log;

class StatsDatabaseHelper extends SQLiteOpenHelper {
    private final static Log log = Log.getLog(StatsDatabaseHelper.class);
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "net_stat.db";

    private final Context context;

    public StatsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Rows are seeded only here, since incrementCounter updates existing rows and never
        // inserts.
        db.execSQL("CREATE TABLE stats ( manager TEXT PRIMARY KEY, poor INTEGER DEFAULT 0, moderate INTEGER DEFAULT 0, good INTEGER DEFAULT 0, excellent INTEGER DEFAULT 0 );");
        for (String sql: SqlStatements.insertSql) {
            db.execSQL(sql);
        }
    }

    /**
     * Does nothing, so raising DATABASE_VERSION would leave the schema as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //ignore
    }

    void flushSamples() {
        Cursor cs = null;
        try {
            cs = getReadableDatabase().rawQuery(SqlStatements.selectSql, null);
            Map<String, String> sampling = new HashMap<>();
            // Maps each manager name to its chosen quality, for example "http_sample" to "good".
            while (cs != null && cs.moveToNext()) {
                sampling.put(cs.getString(0), cs.getString(1));
            }
            // Counters are reset only after the event is logged. If the query or the logging
            // throws, the reset is skipped and the seconds carry over to the next flush.
            recordSamples(sampling);
            resetCounters();
        } catch (Exception e) {
            log.e("sampling query error", e);
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
    }

    private void resetCounters() {
        getWritableDatabase().execSQL(SqlStatements.updateSql);
    }

    @Analytics
    private void recordSamples(Map<String, String> sampling) {
        Context c = getContext();
        Map<String, String> sampleAnalytics = new LinkedHashMap<>();
        sampleAnalytics.putAll(sampling);
        // Events are dropped when the context is an AnalyticsContext.
        if (!(c instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(c).logEvent("Connection_Sampling_Event", sampleAnalytics);
        }
    }

    void incrementCounter(String quality, String manager, long seconds) {
        try {
            // Locale.ENGLISH keeps the seconds as ASCII digits in the SQL; a manager with no row
            // leaves the table unchanged.
            getWritableDatabase().execSQL(String.format(Locale.ENGLISH, "UPDATE stats SET %1$s = %1$s + %3$d WHERE manager= '%2$s'", quality, manager, seconds));
        } catch (Exception e) {
            // Failures are logged and swallowed, so those seconds are not counted.
            log.e("failed to exec sql", e);
        }
    }

    Context getContext() {
        return context;
    }

}
