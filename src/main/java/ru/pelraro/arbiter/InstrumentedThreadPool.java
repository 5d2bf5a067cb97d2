/*
 * ThreadPoolExecutor with named threads that times each ControllableFutureTask. For commands
 * implementing LoggableCommand, it hands their logging parameters to a hook. beforeExecute stamps
 * the start time. afterExecute stamps the finish, stores the event name, request name and duration
 * in fields, then calls shouldLog and onLogParams. Subclasses override those two methods and read
 * the stored values through the getters.
 */
package ru.pelraro.arbiter;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.LoggableCommand;
import ru.pelraro.util.DeviceAgeProvider;
import ru.pelraro.util.connection_class.ConnectionQualityStore;

public class InstrumentedThreadPool extends ThreadPoolExecutor {

    private final Context appContext;
    /**
     * Written by afterExecute just before shouldLog and onLogParams run; all pool threads share
     * these fields.
     */
    private String eventName;
    private String requestName;
    private long durationMs;

    public InstrumentedThreadPool(Context context,
                                  int corePoolSize, int maximumPoolSize, int priority,
                                  long keepAliveTime, TimeUnit unit,
                                  BlockingQueue<Runnable> workQueue,
                                  String namePrefix) {
        // The priority goes to the thread factory, which applies it to every thread it creates.
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new NamedThreadFactory(namePrefix, priority));
        appContext = context.getApplicationContext();
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        // Called before every task, ahead of any timing.
        DeviceAgeProvider.initialize(appContext);
        super.beforeExecute(t, r);

        if (r instanceof ControllableFutureTask) {
            ControllableFutureTask controllableTask = ((ControllableFutureTask) r);
            // Stamped after the superclass hook, right before the task body runs.
            controllableTask.setStartTime(System.currentTimeMillis());
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);

        if (r instanceof ControllableFutureTask) {
            ControllableFutureTask controllableTask = ((ControllableFutureTask) r);
            // Stamped before the command is inspected.
            controllableTask.setFinishTime(System.currentTimeMillis());

            Command command = controllableTask.getCommand();
            if (command instanceof LoggableCommand) {
                LoggableCommand loggableCommand = (LoggableCommand) command;
                eventName = loggableCommand.getLoggerEventName();
                requestName = loggableCommand.getLoggerParamName();
                // Example: a start of 1000 and a finish of 2345 give 1345 ms.
                durationMs = controllableTask.getFinishTime() - controllableTask.getStartTime();
                // Checked after the fields are set, because subclasses such as SlowRequestExecutor
                // read the duration inside shouldLog.
                if (shouldLog(requestName)) {
                    onLogParams(loggableCommand.getParamsForLogger());
                }
            }
        }
    }

    protected String getRequestName() {
        return requestName;
    }

    protected  String getEventName() {
        return eventName;
    }

    protected Long getDuration() {
        return durationMs;
    }

    protected Context getAppContext() {
        return appContext;
    }

    protected String getDeviceAge() {
        long deviceAge = DeviceAgeProvider.getDeviceAge();
        // A value of -1 is reported as an empty string.
        if (deviceAge == -1) return "";
        return String.valueOf(DeviceAgeProvider.getDeviceAge());
    }

    protected String getNetworkClass() {
        return ConnectionQualityStore.getQuality().name();
    }

    /**
     * Empty by default; subclasses build and send the event here.
     */
    protected void onLogParams(Map<String, String> messageParams) {
    }

    /**
     * The default accepts every request.
     */
    protected boolean shouldLog(String requestName) {
        return true;
    }
}
