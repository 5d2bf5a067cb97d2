/*
 * Measures network throughput by sending random bytes over a raw socket to the host named in the
 * speed_test_url resource and timing the first response read. The result becomes a
 * ConnectionQuality, which is reported through updateQuality. Tests are started by start, by reset
 * (which onForeground also calls), and by the network-change listener when the mobile subtype
 * changes or the connection moves to Wi-Fi. Each test is a SpeedTestCommand run on the NETWORK
 * executor, and its result comes back on the main thread through onCommandComplete. One
 * SpeedSmoother is shared by every command this manager creates, so averages carry across tests
 * until a failed test resets it.
 */
package ru.pelraro.util.connection_class;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import com.facebook.network.connectionclass.ConnectionQuality;
import com.my.mail.R;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.CommandCompleteListener;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.lifecycle.StackedActivityLifecycleHandler;
import ru.pelraro.utils.safeutils.BroadcastSafe;

public class ConnectionSpeedManager extends MailRuConnectionClassManager implements CommandCompleteListener, StackedActivityLifecycleHandler.ForegroundListener {

    /**
     * Last seen connection type: ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, or -1 when nothing is
     * connected. The listener compares against it to detect a switch to Wi-Fi.
     */
    private int networkType = -1;
    /**
     * Mobile subtype from the last mobile callback, or -1 when unknown. Because it starts at -1,
     * the first mobile callback runs a test.
     */
    private int lastSubtype = -1;
    private final BroadcastReceiver networkReceiver;

    /**
     * Passed to every SpeedTestCommand through its params. It starts with average 0 and count 0,
     * so a query before any sample maps to UNKNOWN.
     */
    private final SpeedSmoother smoother = new SpeedSmoother();

    public ConnectionSpeedManager(final Context pContext, final NetworkInfoProvider pNetworkProvider) {
        super(pContext, pNetworkProvider);
        // Seeding the type here means that if the device is already on Wi-Fi, the first Wi-Fi
        // broadcast after start does not trigger a test beyond the one start runs.
        networkType = readNetworkType();
        networkReceiver = new NetworkStateChangeReceiver(new NetworkChangeListener());
    }

    /**
     * Maps every connected non-Wi-Fi network type to TYPE_MOBILE. Returns -1 when the service is
     * missing or no network is connected or connecting.
     */
    private int readNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return -1;
        }

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            return -1;
        }

        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return ConnectivityManager.TYPE_WIFI;
        } else {
            return ConnectivityManager.TYPE_MOBILE;
        }

    }

    private void refresh() {
        runSpeedTest();
    }

    private void runSpeedTest() {
        // Bandwidth thresholds are fetched on every run, so configuration changes apply to the
        // next test.
        final ConnectionClassConfig configuration = Locator.from(getContext()).locate(ConfigurationRepository.class)
                .getConfiguration().getBandwidthConstants();
        SpeedTestCommand.SpeedTestParams params = new SpeedTestCommand.SpeedTestParams(
                getContext().getString(R.string.speed_test_url),
                smoother,
                configuration
        );
        final SpeedTestCommand command = new SpeedTestCommand(params);
        // The completion callback is observed on the main-thread executor, so updateQuality runs
        // on the main thread. Earlier tests are not cancelled here, so several can be in flight at
        // once.
        command.execute(RequestArbiter.getInstance(getContext()))
                .observe(Dispatchers.mainThreadExecutor(), new CommandCallback<ConnectionQuality>() {

                    @Override
                    public void onComplete() {
                        onCommandComplete(command);
                    }
                });
    }

    @Override
    public void reset() {
        super.reset();
        // A new test starts right after the base reset. Because onForeground calls this method,
        // each return to the foreground re-measures.
        runSpeedTest();
    }

    @Override
    public void start() {
        // Runs one test immediately, then listens for CONNECTIVITY_ACTION broadcasts and
        // foreground events, which trigger later tests.
        refresh();
        BroadcastSafe.create(getContext())
                .registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                .execute();
        ((MailApplication)getContext().getApplicationContext()).getLifecycleHandler().addListener(this);
    }

    @Override
    public void stop() {
        // Undoes both registrations made in start. A test already running is not cancelled and can
        // still reach updateQuality when it completes.
        BroadcastSafe.create(getContext())
                .unregisterReceiver(networkReceiver)
                .execute();
        ((MailApplication)getContext().getApplicationContext()).getLifecycleHandler().removeListener(this);
    }

    @Override
    public void onCommandComplete(Command command) {
        // Cancelled commands are ignored; otherwise the result is the ConnectionQuality returned
        // by executeSampling.
        if (!command.isCancelled()) {
            updateQuality((ConnectionQuality) command.getResult());
        }
    }

    @Override
    public void onForeground(Activity activity) {
        reset();
    }

    @Override
    public void onBackground(Activity activity) {

    }

    @LogConfig(logLevel = Level.D, logTag = "NtpSamplingCommand")
    private static class SpeedTestCommand extends Command {
        private static final Log LOG = Log.getLog(SpeedTestCommand.class);
        /**
         * One Random, shared by all commands, fills the payload.
         */
        private static Random random = new Random();

        @Override
        protected Object onExecute(CommandContext context) {
            return executeSampling(context);
        }

        public SpeedTestCommand(SpeedTestParams pParams) {
            super(pParams);
        }

        @NonNull
        @Override
        protected CodeExecutor selectCodeExecutor(CommandContext context) {
            // The blocking socket work and sleeps run on the executor registered as NETWORK.
            return context.getExecutor("NETWORK");
        }

        /**
         * Takes sampleCount samples, 5 by default, and sleeps sampleDelay (1000 ms) after each
         * one, including the last. One run therefore takes at least about 5 seconds.
         */
        protected ConnectionQuality executeSampling(CommandContext context) {
            List<SpeedSample> samples = new ArrayList<SpeedSample>();
            for (int i=0; i< ((SpeedTestParams) getParams()).getSampleCount(); i++) {
                samples.add(measureSample());

                sleepMillis(((SpeedTestParams) getParams()).getSampleDelay());
            }

            return evaluate(samples);
        }


        /**
         * An interrupt only ends the current delay; it is logged and the sampling loop goes on.
         */
        private void sleepMillis(int millis) {
            try {
                TimeUnit.MILLISECONDS.sleep(millis);
            } catch (InterruptedException e) {
                LOG.d("Delay interrupted", e);
            }
        }
        /**
         * Sends a POST head and 1400 random bytes to port 443 of the configured host, then times
         * the first read. The byte count is the count read plus the 1400 sent: for example, 1400
         * bytes read in 10 ms gives 2800 bytes, about 2187 kbps. Any IOException yields the
         * failure sample below.
         */
        private SpeedSample measureSample() {
            Socket socket = null;
            BufferedOutputStream out = null;
            InputStream in = null;

            try {
                byte[] data = new byte[1400];
                random.nextBytes(data);

                socket = new Socket(InetAddress.getByName(((SpeedTestParams) getParams()).getHost()), 443);
                // Limits the wait for the first read to one second. A timeout throws
                // SocketTimeoutException, an IOException, so the sample counts as failed.
                socket.setSoTimeout(1000);

                out = new BufferedOutputStream(socket.getOutputStream());

                out.write("POST /static.promo/speed-test.bin HTTP/1.1\r\n".getBytes("UTF-8"));
                out.write(("Host: "+ ((SpeedTestParams) getParams()).getHost()+"\r\n").getBytes("UTF-8"));

                out.write("\r\n".getBytes("UTF-8"));
                out.write(data);

                out.flush();

                // The clock starts only after the request is flushed, so the time covers waiting
                // for and reading the first chunk of the response, not the upload.
                long startTime = System.nanoTime();
                in = socket.getInputStream();
                int read = in.read(data);
                // Clamped to at least 1 ns so getKbps never divides by zero.
                long endTime = Math.max(System.nanoTime()- startTime, 1);

                return new SpeedSample(endTime, read + data.length);
            } catch (IOException e) {
                LOG.d("Exception while sampling", e);
            } finally {
                // Closing the socket also closes its streams; each close swallows its own error so
                // the remaining closes still run.
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) { }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) { }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) { }
                }
            }

            // A failed sample has a hugely negative time and -1 bytes, which makes averageSample
            // return zero or less.
            return new SpeedSample(Long.MIN_VALUE, -1);
        }

        /**
         * An empty list gives UNKNOWN without touching the smoother. After a failed run the
         * smoother's average is -1, which qualityFor maps to UNKNOWN. Otherwise each sample's own
         * kbps, not the aggregate, is fed to the shared smoother, and its running average is
         * classified.
         */
        private ConnectionQuality evaluate(List<SpeedSample> samples) {
            if (samples == null || samples.isEmpty()) {
                return ConnectionQuality.UNKNOWN;
            }

            int average = averageSample(samples);

            if (average <= 0) {
                // we failed downloading speed test, reset and return UNKNOWN
                ((SpeedTestParams) getParams()).getSmoother().reset();

            } else {
                for (SpeedSample s : samples) {
                    ((SpeedTestParams) getParams()).getSmoother().addSample(s.getKbps());
                }
            }

            return qualityFor(((SpeedTestParams) getParams()).getSmoother().getAverage());
        }

        /**
         * Speeds under 10 kbps count as UNKNOWN. Each threshold is an inclusive upper bound: with
         * a poor threshold of 150, 150 kbps is POOR and 151 is checked against the moderate
         * threshold.
         */
        private ConnectionQuality qualityFor(int kbps) {
            if (kbps < 10) {
                return ConnectionQuality.UNKNOWN;
            }

            if (kbps <= ((SpeedTestParams) getParams()).getSettings().getPoorThreshold()) {
                return ConnectionQuality.POOR;
            } else if (kbps <= ((SpeedTestParams) getParams()).getSettings().getModerateThreshold()) {
                return ConnectionQuality.MODERATE;
            } else if (kbps <= ((SpeedTestParams) getParams()).getSettings().getGoodThreshold()) {
                return ConnectionQuality.GOOD;
            } else {
                return ConnectionQuality.EXCELLENT;
            }
        }

        /**
         * Returns 0 as soon as any sample has a negative byte count, which marks a failed
         * measurement. Otherwise bytes and times are summed and converted together: five samples
         * of 2800 bytes in 10 ms each give about 14000 bytes over 0.05 s, roughly 2187 kbps.
         */
        private int averageSample(List<SpeedSample> samples) {
            long totalTime = -1;
            long totalBytes = -1;
            for (SpeedSample s : samples) {
                if (s.getByteCount() < 0) {
                    return 0;
                }
                totalBytes += s.getByteCount();
                totalTime += s.getTimeNanos();
            }

            SpeedSample average = new SpeedSample(totalTime, totalBytes);
            return average.getKbps();

        }

        public static class SpeedTestParams {

            private final String host;
            /**
             * Fixed defaults with no setters: five samples per run, 1000 ms apart.
             */
            private int sampleCount = 5;
            private int sampleDelay = 1000;
            private final SpeedSmoother smoother;
            private final ConnectionClassConfig settings;

            public SpeedTestParams(String pHost, SpeedSmoother pSmoother, ConnectionClassConfig pSettings) {
                host = pHost;
                smoother = pSmoother;
                settings = pSettings;
            }

            public String getHost() {
                return host;
            }

            public int getSampleCount() {
                return sampleCount;
            }

            public int getSampleDelay() {
                return sampleDelay;
            }

            public ConnectionClassConfig getSettings() {
                return settings;
            }

            public SpeedSmoother getSmoother() {
                return smoother;
            }

            /**
             * Equality and the hash use host, sampleCount and sampleDelay only; smoother and
             * settings are ignored.
             */
            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                SpeedTestParams that = (SpeedTestParams) o;

                if (sampleCount != that.sampleCount) return false;
                if (sampleDelay != that.sampleDelay) return false;
                return !(host != null ? !host.equals(that.host) : that.host != null);

            }

            @Override
            public int hashCode() {
                int result = host != null ? host.hashCode() : 0;
                result = 31 * result + sampleCount;
                result = 31 * result + sampleDelay;
                return result;
            }
        }
    }

    /**
     * One measurement: elapsed nanoseconds and bytes moved. Failed measurements carry a negative
     * byte count.
     */
    private static class SpeedSample {
        private final long timeNanos;
        private final long byteCount;

        private SpeedSample(long nanos, long count) {
            timeNanos = nanos;
            byteCount = count;
        }

        public long getTimeNanos() {
            return timeNanos;
        }

        public long getByteCount() {
            return byteCount;
        }

        /**
         * Kilobits (1024 bits) per second: bytes × 8 / 1024, divided by seconds, truncated to int.
         * For example, 2800 bytes in 10,000,000 ns gives 21.875 / 0.01 = 2187.
         */
        public int getKbps() {
            return (int) ((byteCount * 8 / 1024d)/(timeNanos /1e9));
        }

        @Override
        public String toString() {
            return "HttpStatResponse{" +
                    "time=" + timeNanos +
                    ", size=" + byteCount +
                    '}';
        }
    }

    /**
     * Running speed estimate. The first sample sets the average, samples two to five are weighted
     * equally, and later ones move it by 5%: an average of 1000 with a new 2000 becomes 1050.
     * Methods lock on the instance because every command from one manager uses it.
     */
    private static class SpeedSmoother {
        private int sampleCount;
        private int average;

        public void addSample(int kbps) {
            synchronized (this) {
                if (sampleCount == 0) {
                    average = kbps;
                } else if (sampleCount < 5) {
                    // Integer mean update: an average of 1000 over 2 samples plus 1300 gives (2000
                    // + 1300) / 3 = 1100.
                    average = (average * sampleCount + kbps) / (sampleCount + 1);
                } else {
                    average = (int) (kbps * 0.05 + average * 0.95);
                }

                sampleCount++;
            }
        }

        public int getAverage() {
            synchronized (this) {
                return average;
            }
        }

        public void reset() {
            synchronized (this) {
                sampleCount = 0;
                // -1 is below qualityFor's 10 kbps floor, so after a reset the quality reads as
                // UNKNOWN until new samples arrive.
                average = -1;
            }
        }
    }

    /**
     * Handed to the NetworkStateChangeReceiver built in the constructor; decides whether a
     * reported connection change needs a new test.
     */
    private class NetworkChangeListener implements NetworkInfoCallback {


        @Override
        public void onNetworkInfo(final NetworkInfo info) {

            if (info != null) {
                // Mobile runs a test only when the subtype differs from the last one recorded, so
                // repeats for the same subtype are skipped. Wi-Fi runs a test only when arriving
                // from another type, and it clears lastSubtype so a later return to mobile tests
                // again. Other network types are ignored.
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // it is a mobile connection
                    ConnectionSpeedManager.this.networkType = ConnectivityManager.TYPE_MOBILE;
                    if (info.getSubtype() != lastSubtype) {
                        ConnectionSpeedManager.this.lastSubtype = info.getSubtype();
                        runSpeedTest();
                    }

                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    // it is a Wi-Fi connection
                    if (ConnectionSpeedManager.this.networkType != info.getType()) {
                        // we switched to Wi-Fi from another network state
                        lastSubtype = -1;
                        ConnectionSpeedManager.this.networkType = info.getType();
                        runSpeedTest();
                    }

                }
            } else {
                // No info: both markers go back to -1 and UNKNOWN is reported without a test, so
                // the next mobile or Wi-Fi callback runs one.
                ConnectionSpeedManager.this.networkType = -1;
                ConnectionSpeedManager.this.lastSubtype = -1;
                updateQuality(ConnectionQuality.UNKNOWN);

            }
        }
    }
}
