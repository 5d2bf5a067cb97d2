/*
 * Runs as a started service with a lowest-priority worker thread, and that thread's Handler owns
 * the statistics database. Every counter write and flush therefore happens on that one thread, in
 * the order posted. An "init" intent attaches one sampler each to the composite connection quality
 * monitor and to its Facebook, HTTP and hardware managers. From then on, each quality change posts
 * the seconds spent in the previous quality. A send-stats intent first posts the seconds since the
 * last change for every sampler, then a flush that turns the counters into one analytics event and
 * zeroes them.
 */
package ru.pelraro.util.analytics;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.EnumMap;
import java.util.concurrent.TimeUnit;

import ru.pelraro.util.connection_class.CompositeConnectionClassManager;
import ru.pelraro.util.connection_class.ConnectionQualityMonitor;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * Collects how long each connection quality source stays in each {@link ConnectionQuality}
 * and sends the accumulated statistics to analytics.
 */
@LogConfig(logLevel = Level.D, logTag = "NetworkAnalyticsService")
public class NetworkAnalyticsService extends Service {

    private final static Log log = Log.getLog(NetworkAnalyticsService.class);

    private Handler handler;

    /**
     * Each sampler's name is also its row key in the stats table, so adding a source also needs a
     * matching insert in SqlStatements.
     */
    private final EnumMap<ConnectionListener, ConnectionSampler> samplers = new EnumMap<ConnectionListener, ConnectionSampler>(ConnectionListener.class) {{
        put(ConnectionListener.FACEBOOK, new ConnectionSampler("facebook_sample"));
        put(ConnectionListener.COMPOSITE, new ConnectionSampler("composite_sample"));
        put(ConnectionListener.HARDWARE, new ConnectionSampler("hardware_sample"));
        put(ConnectionListener.HTTP, new ConnectionSampler("http_sample"));
    }};

    private enum ConnectionListener {
        FACEBOOK, COMPOSITE, HARDWARE, HTTP
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final HandlerThread thread = new HandlerThread("network_analytics", Process.THREAD_PRIORITY_LOWEST);
        thread.start();
        // The callback and its database helper are built with the application context, and they
        // live as long as this thread's looper.
        handler = new Handler(thread.getLooper(), new SampleMessageCallback(getApplicationContext()));
    }

    private void registerListeners() {
        // The cast requires the located ConnectionQualityMonitor to be the composite manager; any
        // other implementation throws ClassCastException here.
        final CompositeConnectionClassManager compositeConnectionClassManager = (CompositeConnectionClassManager) Locator.from(getApplicationContext()).locate(ConnectionQualityMonitor.class);
        compositeConnectionClassManager.addListener(samplers.get(ConnectionListener.COMPOSITE));

        compositeConnectionClassManager.getFacebookManager().addListener(samplers.get(ConnectionListener.FACEBOOK));
        compositeConnectionClassManager.getHttpManager().addListener(samplers.get(ConnectionListener.HTTP));
        compositeConnectionClassManager.getHardwareManager().addListener(samplers.get(ConnectionListener.HARDWARE));
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        log.d("on start cmd " + intent);
        // With START_STICKY the system may restart the service with a null intent, which is
        // ignored here.
        if (intent != null) {
            if (TextUtils.equals(intent.getAction(), "init")) {
                registerListeners();
            } else if (TextUtils.equals(intent.getAction(), "com.my.mail.send_stats")) {
                sendStats();
            }
        }
        return Service.START_STICKY;
    }

    private void sendStats() {
        updateAllSamplers();
        // The flush is queued after the update messages just posted, and the looper handles
        // messages in order, so the flush sees the final counts.
        handler.obtainMessage(SampleMessageCallback.MSG_FLUSH).sendToTarget();
    }

    /**
     * Reports the time since the last change and moves lastChangeTime to that moment, so the next
     * report counts only the time after this one.
     */
    private void updateAllSamplers() {
        for (final ConnectionSampler sampler : samplers.values()) {
            // The clock is read separately for each sampler, so each uses its own now for both the
            // report and the reset.
            final long now = SystemClock.elapsedRealtime();
            sampler.reportDuration(now);
            sampler.lastChangeTime = now;
        }
    }
   
    @Override
    public void onDestroy() {
        log.d("onDestroy");
        // Quitting the looper ends the worker thread; messages still queued, including a pending
        // flush, are dropped.
        handler.getLooper().quit();
        super.onDestroy();
    }
    
    /**
     * Payload of one MSG_UPDATE: the row key, the column name and the seconds to add.
     */
    private static class SampleUpdate {

        final String manager;
        final String quality;
        final long seconds;

        private SampleUpdate(String manager, String quality, long seconds) {
            super();
            this.manager = manager;
            this.quality = quality;
            this.seconds = seconds;
        }

    }

    /**
     * Tracks one source's current quality and when it began; it only posts messages, and the
     * handler thread does the database work.
     */
    private class ConnectionSampler implements ConnectionQualityMonitor.QualityListener {

        /**
         * Starting at UNKNOWN means the first report is skipped, so the initial lastChangeTime of
         * 0 is never used in a duration.
         */
        private ConnectionQuality quality = ConnectionQuality.UNKNOWN;
        private long lastChangeTime;
        private String sampleName;

        ConnectionSampler(String sampleName) {
            super();
            this.sampleName = sampleName;
        }

        @Override
        public void onQualityChanged(ConnectionQuality bandwidthState) {
            log.i("new connection quality " + bandwidthState + " from " + sampleName);
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // The elapsed time is charged to the quality being left, before the new quality is
            // stored.
            reportDuration(elapsedRealtime);
            quality = bandwidthState;
            lastChangeTime = elapsedRealtime;
        }

        private void reportDuration(final long now) {
            if (quality != ConnectionQuality.UNKNOWN) {
                // Seconds are truncated: a quality held from 10000 ms to 75500 ms adds 65.
                final long duration = TimeUnit.MILLISECONDS.toSeconds(now - lastChangeTime);
                // The lowercase quality name serves as the column name, so GOOD becomes "good".
                // UNKNOWN is never sent, which matters because the table has no column for it.
                handler.obtainMessage(SampleMessageCallback.MSG_UPDATE, new SampleUpdate(sampleName, quality.name().toLowerCase(), duration)).sendToTarget();
            }
        }
    }
    
    /**
     * Runs on the worker thread and owns the only StatsDatabaseHelper this service uses.
     */
    private static class SampleMessageCallback implements Handler.Callback {
        private static final int MSG_UPDATE = 0;
        private static final int MSG_FLUSH = 1;
        private StatsDatabaseHelper database;

        public SampleMessageCallback(Context context) {
            database = new StatsDatabaseHelper(context);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_UPDATE:
                handleUpdate(msg);
                break;
            case MSG_FLUSH:
                handleFlush();
                break;
            default:
                // Only the two codes above are ever posted, so any other code is treated as an
                // error.
                throw new IllegalStateException();
            }
            return true;
        }

        private void handleUpdate(Message msg) {
            SampleUpdate update = (SampleUpdate) msg.obj;
            database.incrementCounter(update.quality, update.manager, update.seconds);
        }

        private void handleFlush() {
            database.flushSamples();
        }

    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start intents.
        return null;
    }
   
}
