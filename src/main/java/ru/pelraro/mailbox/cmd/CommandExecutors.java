/*
 * A process-wide singleton that creates one ThreadPoolCodeExecutor per executor name on first
 * request and caches it, so every later request for that name gets the same pool. All three static
 * accessors hand out this one instance, whatever their names suggest.
 */
package ru.pelraro.mailbox.cmd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import ru.pelraro.arbiter.CommandGroupExecutor;
import ru.pelraro.arbiter.NamedThreadFactory;

/**
 * Process-wide command context for code that has no RequestArbiter at hand: one cached pool per
 * executor name, and a command group executor as the default.
 */
public class CommandExecutors implements CommandContext {

    private static final CommandExecutors INSTANCE = new CommandExecutors();

    private final CodeExecutor defaultExecutor = new CommandGroupExecutor();
    private final Map<String, CodeExecutor> executors = new ConcurrentHashMap<String, CodeExecutor>();

    public static CommandExecutors getInstance() {
        return INSTANCE;
    }

    public static CommandContext defaultExecutor() {
        return INSTANCE;
    }

    public static CommandContext backgroundExecutor() {
        return INSTANCE;
    }

    @Override
    public CodeExecutor getDefaultExecutor() {
        return defaultExecutor;
    }

    @Override
    public CodeExecutor getExecutor(String executorName) {
        // The lock makes the get-then-put atomic; without it, two threads asking for a new name at
        // once could each build a pool, and one would replace the other in the map. Example: the
        // first call with "NETWORK" creates a pool whose threads are named
        // CommandExecutors-NETWORK, and later calls return that pool.
        synchronized (executors) {
            CodeExecutor executor = executors.get(executorName);
            if (executor == null) {
                executor = new ThreadPoolCodeExecutor(
                        Executors.newCachedThreadPool(new NamedThreadFactory("CommandExecutors-" + executorName)));
                executors.put(executorName, executor);
            }
            return executor;
        }
    }
}
