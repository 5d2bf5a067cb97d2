/*
 * Shrinks an SQLite database by copying a selected subset of its rows into a fresh "swap_db"
 * database and then putting that file in place of the original. shrinkWith first checks free space
 * on the partition. It then runs the supplied transfer operation through a TransferTask. On
 * success it closes both databases and asks FileReplacer to replace the origin file with the swap
 * file. Every outcome is mapped to a ShrinkResult and logged as an analytics event. The temporary
 * swap database is deleted in every case.
 */
package ru.pelraro.logic.shrink;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.StatFs;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Implementation of DB shrink algorithm.
 *
 * @see DBShrinkHelper#shrink(DatabaseHelper, CancellationCheck)
 */
@LogConfig(logLevel = Level.D, logTag = "DBUpdateHelper")
public class DBShrinkHelper {
    private static final Log logger = Log.getLog(DBShrinkHelper.class);
    /**
     * The lock is static, so swaps are serialized across all DBShrinkHelper instances in the
     * process, not just within one instance.
     */
    private static final ReentrantLock lock = new ReentrantLock();

    private final Context context;
    private final Operation<TransferResult, DatabaseHelper> transfer;
    /**
     * The two-argument constructor uses a new FileReplacer. The three-argument one lets another
     * replacer be supplied.
     */
    private final FileReplacer swapper;

    public DBShrinkHelper(Context context, Operation<TransferResult, DatabaseHelper> transfer) {
        this(context, transfer, new FileReplacer());
    }

    public DBShrinkHelper(Context context, Operation<TransferResult, DatabaseHelper> transfer, FileReplacer swapper) {
        this.context = context;
        this.transfer = transfer;
        this.swapper = swapper;
    }

    /**
     * Copies content in original database to swap database (using transfer op).
     * Replaces content in original database with content in swap database.
     * <p/>
     * If error occurs, original database is not affected.
     *
     * @param origin database to shrink
     * @return result of operation
     */
    public ShrinkResult shrink(DatabaseHelper origin, CancellationCheck cancellationCheck) {
        // The stats are built from the database file's own path, so they describe the partition
        // that holds it. Calling getWritableDatabase opens the database if it is not open yet.
        StatFs stats = new StatFs(origin.getWritableDatabase().getPath());
        return shrinkWith(origin, stats, cancellationCheck);
    }

    /**
     * Copies content in original database to swap database (using transfer op).
     * Replaces content in original database with content in swap database.
     * <p/>
     * If error occurs, original database is not affected.
     *
     * @param origin database to shrink
     * @param stats  partition stats
     * @return result of operation
     */
    public ShrinkResult shrinkWith(DatabaseHelper origin, StatFs stats, CancellationCheck cancellationCheck) {
        // The start event is logged before any check, so it comes before whichever outcome event
        // the branches below log.
        reportStart();
        try {
            // Nothing is created or copied unless this passes, so a failed space check leaves no
            // side effects apart from the analytics events.
            if (hasSpaceFor(stats, origin)) {
                // The name must match the one deleted in the finally block, or the temporary
                // database would be left on disk.
                final DatabaseHelper swapDb = createDatabase("swap_db");
                TransferTask<DatabaseHelper> task = new TransferTask<>(origin, swapDb, transfer);
                TransferResult result = task.run(cancellationCheck);
                if (TransferResult.isSuccess(result)) {
                    // The origin is the replacement target and the swap database is the source, so
                    // the shrunk copy ends up at the origin's path.
                    boolean haveSwapped = swapDatabases(origin.getWritableDatabase(), swapDb.getWritableDatabase());
                    if (haveSwapped) {
                        reportSuccess();
                        return ShrinkResult.OK;
                    } else {
                        reportFailure(ShrinkResult.SWAP_ERROR);
                        return ShrinkResult.SWAP_ERROR;
                    }
                } else {
                    // A non-success result is cast to Failure, so any TransferResult other than Success
                    // and Failure would throw ClassCastException here.
                    logger.w("DB update failed");
                    Exception exception = ((TransferResult.Failure) result).getException();
                    // Failures raised while copying a table arrive as TransferException and are
                    // reported with the failing entity class. Anything else is reported with the
                    // exception's own class. For example, a cancellation surfaces as
                    // InterruptedException and is reported as UNEXPECTED_TRANSFER_ERROR with
                    // "java.lang.InterruptedException".
                    if (exception instanceof TransferException) {
                        Class classFailed = ((TransferException) exception).getClassFailed();
                        reportFailureWithClass(ShrinkResult.TRANSFER_ERROR, classFailed.getName());
                    } else {
                        reportFailureWithClass(ShrinkResult.UNEXPECTED_TRANSFER_ERROR, exception.getClass().getName());
                    }
                    // Both reported variants return TRANSFER_ERROR to the caller. Only the
                    // analytics event tells them apart.
                    return ShrinkResult.TRANSFER_ERROR;
                }
            } else {
                reportFailure(ShrinkResult.NOT_ENOUGH_SPACE);
                return ShrinkResult.NOT_ENOUGH_SPACE;
            }
        } finally {
            // This runs on every path, including the not-enough-space path where swap_db was never
            // created. In that case Context.deleteDatabase just returns false.
            deleteDatabase("swap_db");
        }
    }

    boolean hasSpaceFor(StatFs stats, DatabaseHelper origin) {
        final File originDbFile = new File(origin.getWritableDatabase().getPath());
        final long freeBytes = availableBytes(stats);
        // File.length returns 0 for a missing file, and then any positive amount of free space
        // passes the check.
        final long originDbSize = originDbFile.length();
        // The comparison is strict. With 50 MB free and a 50 MB database file this returns false
        // and the shrink reports NOT_ENOUGH_SPACE.
        return freeBytes > originDbSize;
    }

    DatabaseHelper createDatabase(String name) {
        return new DatabaseHelper(context, name);
    }

    boolean swapDatabases(SQLiteDatabase toDb, SQLiteDatabase fromDb) {
        lock.lock();// предупреждаем одновременные свапы :)
        try {
            // Both handles are closed before their files are replaced, so the helpers have to
            // reopen them on the next getWritableDatabase call.
            closeIfOpen(toDb);
            closeIfOpen(fromDb);
            final String toPath = toDb.getPath();
            final String fromPath = fromDb.getPath();
            // The paths are read after closing. SQLiteDatabase.getPath still returns the stored
            // path on a closed database.
            return swapper.replaceFile(toPath, fromPath);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Goes through the application context and returns false when no database of that name exists.
     */
    boolean deleteDatabase(String name) {
        return context.getApplicationContext().deleteDatabase(name);
    }


    private long availableBytes(StatFs statFs) {
        return statFs.getAvailableBytes();
    }

    private void closeIfOpen(SQLiteDatabase db) {
        if (db.isOpen()) {
            db.close();
        }
    }

    @Analytics
    public void reportFailureWithClass(ShrinkResult type, String failInfo) {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("FailType", String.valueOf(type));
        params.put("ClassName", String.valueOf(failInfo));
        // Events are sent only when the helper's context is not an AnalyticsContext. The same
        // guard appears in every report method.
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("ShrinkFail_Result", params);
        }
    }

    @Analytics
    public void reportFailure(ShrinkResult type) {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("FailType", String.valueOf(type));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("ShrinkFail_Result", params);
        }
    }

    @Analytics
    public void reportSuccess() {
        Context context = getContext();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("ShrinkOk_Result", params);
        }
    }

    @Analytics
    public void reportStart() {
        Context context = getContext();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("ShrinkStart_Event", params);
        }
    }

    private Context getContext() {
        return context;
    }

    /**
     * NOT_ENOUGH_SPACE, SWAP_ERROR and OK are both returned and reported.
     * UNEXPECTED_TRANSFER_ERROR is only ever reported, never returned.
     */
    public enum ShrinkResult {
        OK, NOT_ENOUGH_SPACE, TRANSFER_ERROR, SWAP_ERROR, UNEXPECTED_TRANSFER_ERROR
    }

}
