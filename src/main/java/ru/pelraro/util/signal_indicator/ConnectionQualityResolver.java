/*
 * Maps a measured connection quality to one of several Callables and runs it. The builder collects
 * callables per quality, then fills every quality in qualityOrder that lacks one by carrying the
 * nearest earlier entry forward, walking the order either upward or downward. UNKNOWN is bound to
 * the fallback. resolve reads the current quality, from ConnectionQualityStore or from the located
 * ConnectionQualityMonitor depending on connectionType, and calls the callable mapped to that
 * quality.
 */
package ru.pelraro.util.signal_indicator;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.Callable;

import ru.pelraro.util.connection_class.ConnectionQualityMonitor;
import ru.pelraro.util.connection_class.ConnectionQualityStore;
import ru.pelraro.util.connection_class.ConnectionType;
import ru.pelraro.utils.Locator;

public class ConnectionQualityResolver<T> {

    public ConnectionType connectionType;

    /**
     * Quality levels from worst to best; the builder walks this list in either direction to fill
     * gaps.
     */
    public static final List<ConnectionQuality> qualityOrder = new ArrayList<>();

    static {
        qualityOrder.add(ConnectionQuality.POOR);
        qualityOrder.add(ConnectionQuality.MODERATE);
        qualityOrder.add(ConnectionQuality.GOOD);
        qualityOrder.add(ConnectionQuality.EXCELLENT);
    }

    private Context context;

    private Map<ConnectionQuality, Callable<T>> callablesByQuality;

    private ConnectionQualityResolver(Context context,
            Map<ConnectionQuality, Callable<T>> callablesByQuality,
            ConnectionType connectionType) {
        this.context = context;
        this.callablesByQuality = callablesByQuality;
        this.connectionType = connectionType;
    }

    public T resolve() {
        ConnectionQuality quality;
        // Any type other than REAL_CONNECTION, COMPOSITE_CONNECTION included, reads the monitor's
        // composite quality.
        switch (connectionType) {
            case REAL_CONNECTION:
                quality = getRealConnectionQuality();
                break;
            case COMPOSITE_CONNECTION:
                quality = getCompositeQuality();
                break;
            default:
                quality = getCompositeQuality();
                break;
        }
        // Any exception from the callable, checked or unchecked, is rethrown wrapped in an
        // IllegalStateException.
        try {
            return callablesByQuality.get(quality).call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private ConnectionQuality getCompositeQuality() {
        return Locator.from(context).locate(ConnectionQualityMonitor.class).getQuality();
    }

    private ConnectionQuality getRealConnectionQuality() {
        return ConnectionQualityStore.getQuality();
    }

    public static class ConnectionQualityResolverBuilder<T> {

        private Context context;
        private boolean ascending;
        private Map<ConnectionQuality, Callable<T>> callablesByQuality;
        private Callable<T> fallbackCallable;
        private ConnectionType connectionType;

        {
            callablesByQuality = new LinkedHashMap<>();
            connectionType = ConnectionType.COMPOSITE_CONNECTION;
            // The default fallback yields null, so unmapped qualities resolve to null unless
            // setFallback replaces it.
            fallbackCallable = new Callable<T>() {
                @Override
                public T call() throws Exception {
                    return null;
                }
            };
        }

        public ConnectionQualityResolverBuilder(Context context) {
            this.context = context;
        }

        public ConnectionQualityResolverBuilder<T> setFallback(Callable<T> fallback) {
            this.fallbackCallable = fallback;
            return this;
        }

        public ConnectionQualityResolverBuilder<T> putCallable(ConnectionQuality quality, Callable<T> callable) {
            this.callablesByQuality.put(quality, callable);
            // The direction flag reflects only the latest call: putCallable makes gaps fill
            // upward, and putCallableForQualities makes them fill downward.
            this.ascending = true;
            return this;
        }

        public ConnectionQualityResolverBuilder<T> putCallableForQualities(Callable<T> callable, ConnectionQuality... qualitys) {
            for (ConnectionQuality quality : qualitys) {
                this.callablesByQuality.put(quality, callable);
            }
            ascending = false;
            return this;
        }

        public ConnectionQualityResolverBuilder<T> setConnectionType(ConnectionType connectionType) {
            this.connectionType = connectionType;
            return this;
        }

        public final ConnectionQualityResolver<T> build() {
            Map<ConnectionQuality, Callable<T>> qualityMap = buildQualityMap();
            return new ConnectionQualityResolver<T>(context, qualityMap, connectionType);
        }

        /**
         * Example, ascending, with MODERATE set to a and EXCELLENT set to b: POOR gets the
         * fallback, MODERATE gets a, GOOD gets a and EXCELLENT gets b. Descending, with GOOD set
         * to c: the walk goes EXCELLENT, GOOD, MODERATE, POOR and gives the fallback, c, c, c.
         */
        private Map<ConnectionQuality, Callable<T>> buildQualityMap() {
            Map<ConnectionQuality, Callable<T>> qualityMap = new LinkedHashMap<>();
            ListIterator<ConnectionQuality> iterator = createIterator();
            Callable<T> prev = null;
            ConnectionQuality nextQuality;
            while ((nextQuality = nextQuality(iterator)) != null) {
                Callable<T> callable = callablesByQuality.get(nextQuality);
                if (callable == null) {
                    // No explicit callable has been seen yet in the walk, so the gap gets the
                    // fallback.
                    if (prev == null) {
                        callable = fallbackCallable;
                    } else {
                        callable = prev;
                    }
                } else {
                    prev = callable;
                }
                qualityMap.put(nextQuality, callable);
            }

            // The map is rebuilt from qualityOrder alone, so a callable registered for UNKNOWN is
            // never copied and UNKNOWN always gets the fallback.
            qualityMap.put(ConnectionQuality.UNKNOWN, fallbackCallable);

            return qualityMap;
        }

        @NonNull
        private ListIterator<ConnectionQuality> createIterator() {
            // Descending starts past the last element, so the first previous() returns EXCELLENT.
            int index = ascending ? 0 : qualityOrder.size();
            return qualityOrder.listIterator(index);
        }

        private boolean hasNextQuality(ListIterator<ConnectionQuality> iterator) {
            return ascending ? iterator.hasNext() : iterator.hasPrevious();
        }

        @Nullable
        private ConnectionQuality nextQuality(ListIterator<ConnectionQuality> iterator) {
            // Returns null once the walk passes the end of the list, which stops the loop in
            // buildQualityMap.
            return hasNextQuality(iterator) ?
                    (ascending ? iterator.next() : iterator.previous()) : null;
        }
    }
}
