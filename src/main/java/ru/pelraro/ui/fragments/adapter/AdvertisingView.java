/*
 * Contract for a view that shows advertising: it takes AdvertisingParameters, exposes an action
 * listener, is bound through an AdvertisingViewBuilder and is released when done. The builder
 * carries the host view, an area listener that receives a view and a frame rectangle, and extra
 * string-list parameters keyed by name. Its getters are package-private, so only code in this
 * package reads what it holds.
 */
package ru.pelraro.ui.fragments.adapter;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.View;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.entities.AdvertisingParameters;

public interface AdvertisingView {
    void setParameters(AdvertisingParameters parameters);

    ActionListener getActionListener();

    void bind(AdvertisingViewBuilder builder);

    void release();

    interface ActionListener {
        void onAction();
    }

    interface ViewAreaListener {
        void onViewArea(@NonNull View view, @NonNull RectF frame);
    }

    class AdvertisingViewBuilder {
        @NonNull
        private View view;
        /**
         * create does not set this; it stays null until setAreaListener is called.
         */
        @NonNull
        private ViewAreaListener areaListener;
        @NonNull
        private Map<String, List<String>> extraParams = new HashMap<>();

        private AdvertisingViewBuilder(@NonNull View view) {
            this.view = view;
        }

        public static AdvertisingViewBuilder create(@NonNull View view) {
            return new AdvertisingViewBuilder(view);
        }

        public AdvertisingViewBuilder setAreaListener(@NonNull ViewAreaListener listener) {
            this.areaListener = listener;
            return this;
        }

        public AdvertisingViewBuilder putParam(@NonNull String key, @NonNull List<String> values) {
            // Putting the same key again replaces the earlier list.
            extraParams.put(key, values);
            return this;
        }

        View getView() {
            return view;
        }

        ViewAreaListener getAreaListener() {
            return areaListener;
        }

        Map<String, List<String>> getParams() {
            // Callers get a read-only view of the map that still reflects later putParam calls.
            return Collections.unmodifiableMap(extraParams);
        }
    }

}
