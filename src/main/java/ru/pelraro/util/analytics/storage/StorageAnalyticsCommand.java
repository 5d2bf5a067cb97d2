/*
 * Gathers two storage reports on the executor registered as "FILE_IO" and logs each as an
 * analytics event. First the app's data directory and external cache directories are scanned into
 * a size tree, cut to three levels and flattened into path keys such as "root>data>files_only"
 * with Mb range values from SizeRangeFormatter. Then StorageStateEvaluator supplies range labels
 * for total and free external storage. Both events are skipped when the context is an
 * AnalyticsContext.
 */
package ru.pelraro.util.analytics.storage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "StorageAnalyticsCommandV2")
class StorageAnalyticsCommand extends Command {
    private static final Log LOG = Log.getLog(StorageAnalyticsCommand.class);

    private final Context context;

    /**
     * Delegates to doExecute, whose status is always OK.
     */
    @Nullable
    @Override
    protected Object onExecute(CommandContext commandContext) {
        return doExecute(commandContext);
    }

    StorageAnalyticsCommand(Context context) {
        super(null);
        this.context = context;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getExecutor("FILE_IO");
    }

    /**
     * Runs the app-size report before the device-storage report. No failure path is checked, so OK
     * is returned whatever was logged.
     */
    @Nullable
    protected CommandStatus<?> doExecute(CommandContext commandContext) {
        reportAppSize(context);
        reportDeviceStorage(context);
        return new CommandStatus.OK<>();
    }

    @Analytics
    private void reportAppSize(Context context) {
        Map<String, String> data = new LinkedHashMap<>();
        Map<String, String> dataDirStats = collectDataDirSizes();
        data.putAll(dataDirStats);

        // The map is built in every case but only sent to the logger for contexts that are not an
        // AnalyticsContext; reportDeviceStorage uses the same check.
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("AppSizeCalculatedV2_Event", data);
        }
    }

    @Analytics
    private void reportDeviceStorage(Context context) {
        Map<String, String> data = new LinkedHashMap<>();
        Map<String, String> storageStateStats = collectStorageState();
        data.putAll(storageStateStats);
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("DeviceStorage_State_Event", data);
        }
    }


    private Map<String, String> collectDataDirSizes() {
        File dataDir = ContextCompat.getDataDir(context);
        // With no data directory an empty map is returned, and the app-size event is then logged
        // with no entries, subject to the context check.
        if (dataDir == null) {
            LOG.w("Context.getDataDir has returned null, collecting storage info is useless");
            return new HashMap<>();
        }
        // A depth of 3 keeps the root, its "data" and "caches" nodes and their direct children. A
        // child of 150 Mb becomes "150_175" (bucket size 25, start 150, end 175).
        return StorageStatsFlattener
                .flattenSizes(
                        StorageTree.buildStorageTree(dataDir,
                                context.getExternalCacheDirs(),
                                3), new SizeRangeFormatter());
    }

    private Map<String, String> collectStorageState() {
        return new StorageStateEvaluator(context).getStorageStats();
    }

}
