/*
 * Loads and saves the per-key helper state map through read and write commands obtained from
 * HelpersStorage and run against a CommandContext. Loading blocks the caller for at most one
 * second and falls back to an empty map on failure, so callers always receive a HelperStateStore.
 * Saving is handed to a single background thread whose one-slot queue drops an older pending save
 * when a newer one arrives.
 */
package ru.pelraro.logic.helpers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SynchronizedLocalHelperStorage")
public class LocalHelperStorage {

    private static final Log log = Log.getLog(LocalHelperStorage.class);
    private final CommandContext commandExecutor;
    private final HelpersStorage commandFactory;
    private final ThreadPoolExecutor worker;

    public LocalHelperStorage(CommandContext commandExecutor, HelpersStorage commandFactory) {
        this.commandExecutor = commandExecutor;
        this.commandFactory = commandFactory;
        // Core and maximum size 1 give one writer thread. With queue capacity 1 and
        // DiscardOldestPolicy, a second request waits while a save is running, and a third one
        // replaces the waiting one, so the latest pending state is what gets written next.
        this.worker = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(1),
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    @NonNull
    public HelperStateStore loadHelpers() {

        Map<String, SparseArray<HelperState>> fromLocal = fetchHelpersMap();
        return new HelperStateStore(fromLocal == null ? new HashMap<String, SparseArray<HelperState>>() : fromLocal);
    }

    @Nullable
    private Map<String, SparseArray<HelperState>> fetchHelpersMap() {

        // Any interruption, command failure or one-second timeout is logged and turns into null,
        // which loadHelpers replaces with an empty HashMap.
        try {
            return commandFactory.createReadCommand()
                    .execute(commandExecutor).get(1, TimeUnit.SECONDS);

        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            log.e("Unable to load local helpers info", e);
        }

        return null;

    }

    public void saveHelpers(final HelperStateStore helpersHolder) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    commandFactory.createWriteCommand(helpersHolder.getStates())
                            .execute(commandExecutor).get();

                } catch (InterruptedException | ExecutionException e) {
                    log.e("Unable to save local helpers info", e);
                }
            }
        });
    }

}
