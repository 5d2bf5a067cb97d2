/*
 * Every getter creates a new dispatcher on each call, and all dispatchers share the application
 * context. The factory only builds them; which one is used is decided by the caller.
 */
package ru.pelraro.util.scheduling;

import android.content.Context;

/**
 * Makes the job dispatchers that JobDispatcherCompat chooses from: the Play services one first,
 * then the platform JobScheduler (Android O and later) or direct service intents before that.
 */
public class JobSchedulerFactory {
    private final Context mContext;

    public JobSchedulerFactory(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public JobDispatcher getPrimaryDispatcher() {
        // FirebaseImplJobDispatcher is the primary choice.
        return new FirebaseImplJobDispatcher(mContext);
    }

    public JobDispatcher getSecondaryDispatcher() {
        return new DirectIntentJobDispatcher(mContext);
    }

    public JobDispatcher getAlternativeSecondaryDispatcher() {
        // NativeJobDispatcher, the alternative to the direct-intent dispatcher.
        return new NativeJobDispatcher(mContext);
    }
}
