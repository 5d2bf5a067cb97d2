/*
 * Starts a service intent by one of three routes: a direct startService call, binding so the
 * intent is dispatched through CommandBinder, or, when binding is refused inside a broadcast
 * receiver, an urgent scheduled StartServiceJob. The optional callback marks when the start has
 * been handed off. On the bind route that means when the service has finished the intent; on the
 * direct and job routes it means right after the start or schedule call returns.
 */
package ru.pelraro.util.background;

import android.content.Context;
import android.content.Intent;
import android.content.ReceiverCallNotAllowedException;
import android.support.annotation.Nullable;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.util.scheduling.JobDispatcher;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "BackgroundServiceStarter")
public class BackgroundServiceStarter {

    private final boolean startDirectly;

    public BackgroundServiceStarter(boolean startDirectly) {
        this.startDirectly = startDirectly;
    }

    public void start(Context context, Intent intent) {
        startWithCallback(context, intent, null);
    }

    /**
     * A null callback is allowed; notifyCallback and ServiceBinding.fire both skip it.
     */
    public void startWithCallback(Context context, Intent intent, CompletionCallback callback) {
        if (startDirectly) {
            startServiceDirect(context, intent, callback);
        } else {
            try {
                bindService(context, intent, callback);
            } catch (ReceiverCallNotAllowedException e) {
                // Binding is refused while inside a receiver's onReceive, so the intent is handed
                // to the job dispatcher instead of being dropped.
                log.w("Unable to bind service from broadcast receiver", e);
                scheduleJob(context, intent, callback);
            }
        }
    }

    private void bindService(Context context, Intent intent, CompletionCallback callback) throws ReceiverCallNotAllowedException{
        // BIND_AUTO_CREATE creates the service if needed; ServiceBinding then dispatches the
        // intent and unbinds after completion.
        context.bindService(intent, new ServiceBinding(context, intent, callback), Context.BIND_AUTO_CREATE);
    }

    private void scheduleJob(Context context, Intent intent, CompletionCallback callback) {
        Locator
                .from(context)
                .locate(JobDispatcher.class)
                .schedule(
                        new JobParams
                                .JobParamsBuilder(new StartServiceJob(intent))
                                .setUrgent()
                                .build());
        // The callback fires as soon as the job is scheduled, not when the service later runs it.
        notifyCallback(callback);
    }

    private void startServiceDirect(Context context, Intent intent, CompletionCallback callback) {
        context.startService(intent);
        notifyCallback(callback);
    }

    private void notifyCallback(@Nullable CompletionCallback callback) {
        if (callback != null) {
            callback.run();
        }
    }

    private static final Log log = Log.getLog(BackgroundServiceStarter.class);
}
