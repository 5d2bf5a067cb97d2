/*
 * Binder returned by BackgroundService that lets a bound client feed an intent straight into
 * onStartCommand and be called back when onHandleIntent finishes with that intent.
 */
package ru.pelraro.util.background;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommandBinder extends Binder {

    private final Map<Intent, CompletionCallback> pending = new ConcurrentHashMap<Intent, CompletionCallback>();
    private final Service service;

    public CommandBinder(Service service) {
        this.service = service;
    }

    // The callback is invoked once the service has finished handling the intent
    public void dispatch(Intent intent, CompletionCallback callback) {
        // The callback is stored before the start command so complete can find it even if handling
        // finishes quickly; startId -1 marks a start that did not come from the system.
        pending.put(intent, callback);
        service.onStartCommand(intent, 0, -1);
    }

    void complete(Intent intent) {
        // remove makes each callback run at most once; an intent that was not dispatched here
        // yields no callback.
        CompletionCallback callback = intent == null ? null : pending.remove(intent);
        if (callback != null) {
            callback.run();
        }
    }
}
