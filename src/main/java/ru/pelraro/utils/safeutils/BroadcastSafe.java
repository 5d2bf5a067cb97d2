/*
 * Builds request objects that register or unregister a broadcast receiver on a given Context when
 * executed. create wraps the Context in an implementation whose two methods each return a new
 * anonymous request holding that Context. The request's execute runs the platform call and, on a
 * RuntimeException, prints the stack trace and returns null. Unlike the requests built on
 * BaseRequestImpl, these ignore anything passed to onError or onErrorReturn, so execute needs no
 * handler set first.
 */
package ru.pelraro.utils.safeutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers and unregisters broadcast receivers, catching runtime exceptions.
 */
public class BroadcastSafe {

    public static BroadcastSafeApi create(Context context) {
        return new BroadcastSafeImpl(context);
    }

    public interface BroadcastSafeApi {

        SafeRequest<Intent> registerReceiver(BroadcastReceiver receiver, IntentFilter filter);

        SafeRequest<Void> unregisterReceiver(BroadcastReceiver receiver);

    }

    private static class BroadcastSafeImpl implements BroadcastSafeApi {

        private final Context context;

        public BroadcastSafeImpl(Context context) {
            this.context = context;
        }

        protected Context getContext() {
            return context;
        }

        @Override
        public SafeRequest<Intent> registerReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
            return new SafeBroadcastRequest<Intent, Context>(getContext()) {
                @Override
                protected Intent executeRequest(Context context) {
                    // Returns the current sticky broadcast matching the filter, or null if there
                    // is none.
                    return context.registerReceiver(receiver, filter);
                }
            };
        }

        @Override
        public SafeRequest<Void> unregisterReceiver(final BroadcastReceiver receiver) {
            return new SafeBroadcastRequest<Void, Context>(getContext()) {
                @Override
                protected Void executeRequest(Context context) {
                    // Unregistering a receiver that is not registered throws
                    // IllegalArgumentException, which execute turns into a null result.
                    context.unregisterReceiver(receiver);
                    return null;
                }
            };
        }

    }

    private static abstract class SafeBroadcastRequest<T, V> implements SafeRequest<T> {
        private final V value;

        public SafeBroadcastRequest(V value) {
            this.value = value;
        }

        protected abstract T executeRequest(V value);

        @Override
        public SafeRequest<T> onError(Callback<Throwable, T> callback) {
            // The callback is discarded and this request is returned unchanged, so a failure
            // always yields null from execute.
            return this;
        }

        @Override
        public SafeRequest<T> onErrorReturn(T t) {
            return this;
        }

        @Override
        public T execute() {
            try {
                return executeRequest(value);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
