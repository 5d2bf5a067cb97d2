/*
 * Accumulates per-session counters and turns a finished session into one analytics event with
 * bucketed values. The counters are errors shown to the user, crashes, and byte totals for API and
 * ad traffic, plus whether the UI was shown. Counters live first in an in-memory Bundle. The first
 * flushSession swaps to a SharedPreferences store, reports what that store already held, and then
 * copies the in-memory values over it. After that, every call reads and writes the preferences
 * directly, and later flushes do nothing. Accessors are synchronized so the read-add-write steps
 * behind the add methods cannot interleave.
 */
package ru.pelraro.util.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;

public class SessionTracker extends ru.pelraro.utils.session.SessionTracker {

    /**
     * Both stores return 0 or false for absent keys, which is what lets the add helpers start
     * counting from zero.
     */
    private interface SessionStore {
        public void putInt(String key, int value);

        public int getInt(String key);

        public void putLong(String key, long value);

        public long getLong(String key);

        public void putBoolean(String key, boolean value);

        public boolean getBoolean(String key);

        public void importFrom(@NonNull SessionStore store);

        /**
         * Holds counters for the current process only; nothing here is written to disk.
         */
        class MemorySessionStore implements SessionStore {
            private final Bundle bundle = new Bundle();


            @Override
            public void putInt(String key, int value) {
                bundle.putInt(key, value);
            }

            @Override
            public int getInt(String key) {
                return bundle.getInt(key, 0);
            }

            @Override
            public void putLong(String key, long value) {
                bundle.putLong(key, value);
            }

            @Override
            public long getLong(String key) {
                return bundle.getLong(key, 0);
            }

            @Override
            public void putBoolean(String key, boolean value) {
                bundle.putBoolean(key, value);
            }

            @Override
            public boolean getBoolean(String key) {
                return bundle.getBoolean(key, false);
            }

            @Override
            public void importFrom(@NonNull SessionStore store) {
                // flushSession only ever imports into the preferences store, so it never reaches
                // this method.
                throw new RuntimeException("Should not sync memory with preferences");
            }

        }

        class PreferencesSessionStore implements SessionStore {
            private final SharedPreferences preferences;

            PreferencesSessionStore(@NonNull Context context) {
                // Every instance uses this same preferences file.
                preferences = context.getSharedPreferences("session_tracker_prefs", Context.MODE_PRIVATE);
            }

            @Override
            public void putInt(String key, int value) {
                // Each put applies on its own, so a run of puts becomes several separate
                // asynchronous writes.
                preferences.edit().putInt(key, value).apply();
            }

            @Override
            public int getInt(String key) {
                return preferences.getInt(key, 0);
            }

            @Override
            public void putLong(String key, long value) {
                preferences.edit().putLong(key, value).apply();
            }

            @Override
            public long getLong(String key) {
                return preferences.getLong(key, 0);
            }

            @Override
            public void putBoolean(String key, boolean value) {
                preferences.edit().putBoolean(key, value).apply();
            }

            @Override
            public boolean getBoolean(String key) {
                return preferences.getBoolean(key, false);
            }

            @Override
            public void importFrom(@NonNull SessionStore store) {
                // Overwrites rather than adds: each of the ten fields takes the source store's
                // value, replacing what was persisted, and a single apply writes them together.
                preferences.edit().putBoolean(FIELD_WAS_IN_UI, store.getBoolean(FIELD_WAS_IN_UI))
                        .putInt(FIELD_ERRRORS_SEEN_BY_USER, store.getInt(FIELD_ERRRORS_SEEN_BY_USER))
                        .putInt(FIELD_APP_CRASHED, store.getInt(FIELD_APP_CRASHED))
                        .putLong(FIELD_API_RX, store.getLong(FIELD_API_RX))
                        .putLong(FIELD_API_TX, store.getLong(FIELD_API_TX))
                        .putLong(FIELD_API_TX_SEND, store.getLong(FIELD_API_TX_SEND))
                        .putLong(FIELD_AD_SLOT_RX, store.getLong(FIELD_AD_SLOT_RX))
                        .putLong(FIELD_AD_SLOT_TX, store.getLong(FIELD_AD_SLOT_TX))
                        .putLong(FIELD_AD_LINK_RX, store.getLong(FIELD_AD_LINK_RX))
                        .putLong(FIELD_AD_LINK_TX, store.getLong(FIELD_AD_LINK_TX))
                        .apply();

            }
        }
    }

    /**
     * Swapped once by flushSession and never set back to memory.
     */
    private SessionStore store = new SessionStore.MemorySessionStore();

    private final static String FIELD_WAS_IN_UI = "was_in_ui";
    private final static String FIELD_ERRRORS_SEEN_BY_USER = "errors_seen_by_user";
    private final static String FIELD_APP_CRASHED = "app_crashed";
    private final static String FIELD_API_RX = "api_rx";
    private final static String FIELD_API_TX = "api_tx";
    private final static String FIELD_API_TX_SEND = "api_tx_send";
    private final static String FIELD_AD_SLOT_RX = "ad_slot_rx";
    private final static String FIELD_AD_SLOT_TX = "ad_slot_tx";
    private final static String FIELD_AD_LINK_RX = "ad_link_rx";
    private final static String FIELD_AD_LINK_TX = "ad_link_tx";

    @NonNull
    private final Context context;

    public SessionTracker(@NonNull Context context) {
        this.context = context;
    }

    public synchronized boolean isWasInUi() {
        return store.getBoolean(FIELD_WAS_IN_UI);
    }

    @Override
    public synchronized void markWasInUi() {
        store.putBoolean(FIELD_WAS_IN_UI, true);
    }

    public synchronized int getErrorsSeenByUser() {
        return store.getInt(FIELD_ERRRORS_SEEN_BY_USER);
    }

    @Override
    public synchronized void onErrorSeenByUser() {
        addIntValue(FIELD_ERRRORS_SEEN_BY_USER, 1);
    }

    public synchronized int getAppCrashed() {
        return store.getInt(FIELD_APP_CRASHED);
    }

    @Override
    public void onAppCrashed() {
        // The flush runs before the crash is counted, so after the swap the crash lands directly
        // in the persisted store.
        flushSession();
        synchronized (this) {
            addIntValue(FIELD_APP_CRASHED, 1);
        }
    }

    public synchronized long getApiRx() {
        return store.getLong(FIELD_API_RX);
    }

    public synchronized long getApiTx() {
        return store.getLong(FIELD_API_TX);
    }

    public synchronized long getApiTxSend() {
        return store.getLong(FIELD_API_TX_SEND);
    }

    @Override
    public synchronized void addApiTx(long txBytes) {
        addLongValue(FIELD_API_TX, txBytes);
    }

    @Override
    public synchronized void addApiTxSend(long txBytes) {
        addLongValue(FIELD_API_TX_SEND, txBytes);
    }

    @Override
    public synchronized void addApiRx(long rxBytes) {
        addLongValue(FIELD_API_RX, rxBytes);
    }

    public synchronized long getAdSlotRx() {
        return store.getLong(FIELD_AD_SLOT_RX);
    }

    public synchronized long getAdSlotTx() {
        return store.getLong(FIELD_AD_SLOT_TX);
    }

    @Override
    public synchronized void addAdSlotTx(long txBytes) {
        addLongValue(FIELD_AD_SLOT_TX, txBytes);
    }

    @Override
    public synchronized void addAdSlotRx(long rxBytes) {
        addLongValue(FIELD_AD_SLOT_RX, rxBytes);
    }

    public synchronized long getAdLinkRx() {
        return store.getLong(FIELD_AD_LINK_RX);
    }

    public synchronized long getAdLinkTx() {
        return store.getLong(FIELD_AD_LINK_TX);
    }

    @Override
    public synchronized void addAdLinkTx(long txBytes) {
        addLongValue(FIELD_AD_LINK_TX, txBytes);
    }

    @Override
    public synchronized void addAdLinkRx(long rxBytes) {
        addLongValue(FIELD_AD_LINK_RX, rxBytes);
    }

    /**
     * Read-add-write with no lock of its own; every caller holds this object's monitor, and long
     * addition wraps silently on overflow.
     */
    private void addLongValue(String field, long val) {
        long value = store.getLong(field);
        store.putLong(field, value + val);
    }

    private void addIntValue(String field, int val) {
        int value = store.getInt(field);
        store.putInt(field, value + val);
    }

    @Override
    public synchronized void flushSession() {
        // Only the first flush acts, because the swap below makes this check fail on every later
        // call.
        if (store instanceof SessionStore.MemorySessionStore) {
            SessionStore old = store;
            // The swap happens before reporting, so the getters below read the data already
            // persisted, not the in-memory counts.
            store = new SessionStore.PreferencesSessionStore(context);
            // A session where only wasInUi was set sends no event.
            if (hasAnyData()) {
                reportSession(context,
                        getErrorsSeenByUser(), getAppCrashed(),
                        getApiRx(), getApiTx(), getApiTxSend(),
                        getAdSlotRx(), getAdSlotTx(),
                        getAdLinkRx(), getAdLinkTx());
            }
            // Runs after the report, so the current in-memory counts become the persisted data
            // that a later first flush will report.
            store.importFrom(old);
        }
    }

    private boolean hasAnyData() {
        return getApiTx() != 0
                || getApiTxSend() != 0
                || getApiRx() != 0
                || getAdSlotTx() != 0
                || getAdSlotRx() != 0
                || getAdLinkRx() != 0
                || getAdLinkTx() != 0
                || getAppCrashed() != 0
                || getErrorsSeenByUser() != 0;
    }

    /**
     * Buckets a byte count into steps of 50 KiB, labelled by their lower and upper KiB values.
     */
    static class ByteRangeFormatter implements Formatter<Long>{
        @Override
        public String format(Long aLong) {
            if (aLong > 0) {
                final long KIB_UNIT = 50 * 1024;
                final long byteRange = aLong / KIB_UNIT;
                // For example, 120000 bytes gives 120000 / 51200 = 2, so the label is "100-150".
                // Values of 98 steps (5017600 bytes) or more give "> 5 MB".
                if (byteRange < 98) {
                    final long base = byteRange * 50;
                    return base + "-" + (base + 50);
                } else {
                    return "> 5 MB";
                }
            } else {
                // Zero and negative counts both give "0".
                return "0";
            }
        }

        /**
         * Always false, so this formatter never makes reportSession skip the event.
         */
        public boolean isSkippable() {
            return false;
        }
    }

    public static class CountRangeFormatter implements Formatter<Integer>{
        @Override
        public String format(Integer aInt) {
            // Exact below 10, then buckets of 10 below 100 and of 100 below 1000. For example, 7
            // gives "7", 42 gives "40-50", 350 gives "300-400", and 1000 or more gives "1000+".
            if (aInt > 0) {
                if (aInt < 10) {
                    return aInt.toString();
                } else if (aInt <100) {
                    int base = aInt / 10;
                    return base * 10 + "-" + (base + 1) * 10;
                } else if (aInt < 1000) {
                    int base = aInt / 100;
                    return base * 100 + "-" + (base + 1) * 100;
                } else {
                    return "1000+";
                }
            } else {
                return "0";
            }
        }

        public boolean isSkippable() {
            return false;
        }
    }

    /**
     * Reads wasInUi from the current store, so during a flush it reflects the persisted session.
     */
    String getSessionEventName() {
        return isWasInUi() ? "UserSessionCompleteV2_Event" : "BackgroundSessionCompleteV2_Event";
    }

    @Analytics
    private void reportSession(Context context,
                               int errorsSeenByUser, int appCrashed,
                               long apiRx, long apiTx, long apiTxSend,
                               long adSlotRx, long adSlotTx,
                               long adLinkRx, long adLinkTx) {
        String eventName = getSessionEventName() + "_Event";
        Map<String, String> params = new LinkedHashMap<>();
        // Becomes true only if a formatter reports itself skippable, and both formatters used here
        // return false.
        boolean shouldSkip = false;

        CountRangeFormatter errorsRangeFormatter = new CountRangeFormatter();
        // The LinkedHashMap keeps insertion order, so the event lists its parameters in this
        // order.
        params.put("errors_count", String.valueOf(errorsRangeFormatter.format(errorsSeenByUser)));
        shouldSkip=errorsRangeFormatter.isSkippable() || shouldSkip;

        CountRangeFormatter crashRangeFormatter = new CountRangeFormatter();
        params.put("app_crashes", String.valueOf(crashRangeFormatter.format(appCrashed)));
        shouldSkip=crashRangeFormatter.isSkippable() || shouldSkip;

        ByteRangeFormatter apiRxRangeFormatter = new ByteRangeFormatter();
        params.put("api_rx", String.valueOf(apiRxRangeFormatter.format(apiRx)));
        shouldSkip=apiRxRangeFormatter.isSkippable() || shouldSkip;

        ByteRangeFormatter apiTxRangeFormatter = new ByteRangeFormatter();
        params.put("api_tx", String.valueOf((apiTxRangeFormatter.format(apiTx))));
        shouldSkip=apiTxRangeFormatter.isSkippable() || shouldSkip;

        ByteRangeFormatter apiSendTxRangeFormatter = new ByteRangeFormatter();
        params.put("api_tx_send_v2", String.valueOf((apiSendTxRangeFormatter.format(apiTxSend))));
        shouldSkip=apiSendTxRangeFormatter.isSkippable() || shouldSkip;

        ByteRangeFormatter adSlotRxRangeFormatter = new ByteRangeFormatter();
        params.put("ad_slot_rx_v2", String.valueOf((adSlotRxRangeFormatter.format(adSlotRx))));
        shouldSkip=adSlotRxRangeFormatter.isSkippable() || shouldSkip;

        ByteRangeFormatter adSlotTxRangeFormatter = new ByteRangeFormatter();
        params.put("ad_slot_tx", String.valueOf(adSlotTxRangeFormatter.format(adSlotTx)));
        shouldSkip=adSlotTxRangeFormatter.isSkippable() || shouldSkip;

        ByteRangeFormatter adLinkRxRangeFormatter = new ByteRangeFormatter();
        params.put("ad_link_rx", String.valueOf(adLinkRxRangeFormatter.format(adLinkRx)));
        shouldSkip=adLinkRxRangeFormatter.isSkippable() || shouldSkip;

        ByteRangeFormatter adLinkTxRangeFormatter = new ByteRangeFormatter();
        params.put("ad_link_tx", String.valueOf(adLinkTxRangeFormatter.format(adLinkTx)));
        shouldSkip=adLinkTxRangeFormatter.isSkippable() || shouldSkip;

        // Events are not logged when the context is an AnalyticsContext.
        if (!(context instanceof AnalyticsContext) && !shouldSkip) {
            AnalyticsLoggers.getLogger(context).logEvent(eventName, params);
        }
    }
}
