/*
 * Command context that hands out executors. The default is one shared CommandGroupExecutor, and
 * each executor id gets one lazily created SingleCommandExecutor. Those are built from the
 * ExecutorFactory and share one ControllerRegistry. A read-write lock lets lookups run together
 * while stop, resumeWith and cancelAll run alone. stop disables every executor under the lock and
 * then waits for termination outside it; resumeWith re-enables them and runs the supplied
 * commands.
 */
package ru.pelraro.arbiter;

import android.content.Context;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.collections4.Factory;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "RequestArbiter")
public class RequestArbiter implements CommandContext {

    private final static Log log = Log.getLog(SingleCommandExecutor.class);

    /**
     * Starts true, so resumeWith does nothing until stop has run.
     */
    private boolean running = true;
    /**
     * A ConcurrentHashMap, because hasPendingTasks iterates it without the lock.
     */
    private final Map<String, SingleCommandExecutor> executorsByName;
    private final ReadWriteLock lock;
    private final Context context;
    private final ExecutorFactory executorFactory;
    private final ControllerRegistry controllerRegistry;
    private final CodeExecutor commandGroupExecutor;

    public RequestArbiter(Context context, ExecutorFactory factory) {
        this.context = context;
        executorsByName = new ConcurrentHashMap<>();
        executorFactory = factory;
        commandGroupExecutor = new CommandGroupExecutor();
        lock = new ReentrantReadWriteLock();
        controllerRegistry = new ControllerRegistry();
    }

    public static RequestArbiter getInstance(Context context) {
        return Locator.from(context).locate(RequestArbiter.class);
    }

    public static RequestArbiter from(Context context) {
        return getInstance(context);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public CodeExecutor getDefaultExecutor() {
        // Waits while stop, resumeWith or cancelAll hold the write lock.
        lock.readLock().lock();
        try {
            return commandGroupExecutor;
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public CodeExecutor getExecutor(final String executorId) {
        SingleCommandExecutor executor;
        lock.readLock().lock();
        try {
            // Each id keeps one executor, and later calls reuse it, including after stop and
            // resume.
            executor = executorsByName.get(executorId);
            if (executor == null) {
                executor = createRequestExecutor(executorId, executorFactory, controllerRegistry);
                executorsByName.put(executorId, executor);
            }
            return executor;
        } finally {
            lock.readLock().unlock();
        }
    }

    protected SingleCommandExecutor createRequestExecutor(final String executorId, final ExecutorFactory factory, ControllerRegistry registry) {
        // SingleCommandExecutor obtains its pool through this Factory. Each create call asks the
        // ExecutorFactory for a pool with this id, using the arbiter's context.
        return new SingleCommandExecutor(new Factory<ThreadPoolExecutor>() {
            @Override
            public ThreadPoolExecutor create() {
                return newExecutor();
            }

            public ThreadPoolExecutor newExecutor() {
                return factory.createExecutor(context, executorId);
            }

            @Override
            public String toString() {
                // Makes the factory print as its executor id.
                return executorId;
            }
        }, this, registry);
    }

    public boolean hasPendingTasks() {
        // Runs without the lock. Named executors are checked before the default one, and the first
        // busy one ends the check.
        for (CodeExecutor executor : executorsByName.values()) {
            if (executor.hasPendingTasks()) {
                return true;
            }
        }
        return commandGroupExecutor.hasPendingTasks();
    }

    public void restart() {
        // Resumes with no commands to run.
        resumeWith(Collections.<Command>emptyList());
    }

    public void resumeWith(Collection<Command> commands) {
        lock.writeLock().lock();
        try {
            // Already running, so nothing is resumed and the given commands are not executed.
            if (running) {
                return;
            }

            running = true;
            for (CodeExecutor executor : executorsByName.values()) {
                executor.resume();
            }
            commandGroupExecutor.resume();

            for (Command command : commands) {
                // Runs with the write lock held. ReentrantReadWriteLock lets this thread still
                // take the read lock, so a command calling getExecutor does not deadlock.
                command.execute(this);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public boolean stop(long timeout, TimeUnit unit) {
        Map<String, SingleCommandExecutor> executorsCopy;
        lock.writeLock().lock();
        try {
            log.i("Stop request arbiter");

            // Cleared first, so a later resumeWith knows it has work to do.
            running = false;
            for (CodeExecutor executor : executorsByName.values()) {
                executor.stop();
            }
            commandGroupExecutor.stop();
            // Copied so the waits below can run after the lock is released.
            executorsCopy = new HashMap<>(executorsByName);
        } finally {
            lock.writeLock().unlock();
        }
        try {
            for (CodeExecutor executor : executorsCopy.values()) {
                // Each executor gets the full timeout in turn; with two named executors and a 5 s
                // timeout, the wait can reach 15 s counting the default one.
                executor.awaitTermination(timeout, unit);
            }
            commandGroupExecutor.awaitTermination(timeout, unit);
            // Returned once every wait has returned.
            return true;
        } catch (InterruptedException e) {
            log.e("Unable to stop arbiter");
            // An interruption skips the remaining waits.
            return false;
        }
    }

    public void cancelAll() {
        // Unlike stop, leaves running unchanged.
        lock.writeLock().lock();
        try {
            for (CodeExecutor executor : executorsByName.values()) {
                executor.cancelAll();
            }
            commandGroupExecutor.cancelAll();
        } finally {
            lock.writeLock().unlock();
        }
    }

}
