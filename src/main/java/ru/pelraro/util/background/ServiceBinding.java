/*
 * Connection used when binding to a BackgroundService: on connect it dispatches the intent through
 * the CommandBinder, and on completion it unbinds and fires the caller's callback. Disconnection
 * or a dead binding also fires the callback, so the caller is not left waiting.
 */
package ru.pelraro.util.background;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ServiceBinding implements ServiceConnection {

    private final Context context;
    private final Intent intent;
    private CompletionCallback callback;

    public ServiceBinding(Context context, Intent intent, CompletionCallback callback) {
        this.context = context;
        this.intent = intent;
        this.callback = callback;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // A binder of any other type dispatches nothing; the callback then fires only on
        // disconnect or binding death.
        if (service instanceof CommandBinder) {
            CommandBinder commandBinder = (CommandBinder) service;
            commandBinder.dispatch(intent, new CompletionCallback() {
                @Override
                public void run() {
                    // Unbinding happens before the callback so the connection is released even if
                    // the callback throws.
                    context.unbindService(ServiceBinding.this);
                    fire();
                }
            });
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        fire();
    }

    @Override
    public void onBindingDied(ComponentName name) {
        fire();
    }

    /**
     * Synchronized and cleared after use, so the callback runs at most once across completion,
     * disconnect and binding death.
     */
    private synchronized void fire() {
        if (callback != null) {
            callback.run();
            callback = null;
        }
    }
}
