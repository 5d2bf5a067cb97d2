/*
 * Collects the SSO ad parameters on the calling thread and groups them into a map from key to
 * values. It then posts the map to the main thread, where it reaches the listener only if the
 * listener still exists by then.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.logic.content.SsoAdParamsCollector;

/**
 * Hands the ad targeting of the main account to a listener that it holds weakly, so an ad binder
 * that is gone meanwhile is simply skipped. The result arrives on the main thread.
 */
public class WeakListenerHolder {

    private final WeakReference<MapResultListener> listener;
    /**
     * Bound to the main looper, so results are delivered there whatever thread calls
     * notifyListener.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface MapResultListener {
        void onResult(@NonNull Map<String, List<String>> result);
    }

    public WeakListenerHolder(MapResultListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public void notifyListener(Context context) {
        final Map<String, List<String>> targeting = new HashMap<>();
        for (Pair<String, String> pair : new SsoAdParamsCollector(context).collect()) {
            // Pairs that share a key keep their order in one list; for example (k, a) and (k, b)
            // give k -> [a, b].
            List<String> values = targeting.get(pair.first);
            if (values == null) {
                values = new ArrayList<>();
                targeting.put(pair.first, values);
            }
            values.add(pair.second);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the post runs, not when it is made, so a listener released in
                // between gets nothing.
                MapResultListener target = listener.get();
                if (target != null) {
                    target.onResult(targeting);
                }
            }
        });
    }
}
