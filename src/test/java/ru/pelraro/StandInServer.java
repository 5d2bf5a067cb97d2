package ru.pelraro;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.rules.ExternalResource;

/**
 * Runs the stand-in mail server (stubs/server/run.sh) on a free port of this machine for a test, and
 * points the named hosts of the app at it through their host preferences.
 */
public class StandInServer extends ExternalResource {

    private final String[] mHosts;
    private Process mProcess;
    private int mPort;
    private File mLog;

    public StandInServer(String... hosts) {
        mHosts = hosts;
    }

    @Override
    protected void before() throws Throwable {
        // Binding port 0 lets the system pick a free port. The socket is closed again so the
        // script can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            mPort = socket.getLocalPort();
        }
        // The port in the file name keeps the logs of separate runs apart; stdout and stderr both
        // go to this file.
        mLog = new File("target/stand-in-server-" + mPort + ".log");
        mProcess = new ProcessBuilder("sh", "stubs/server/run.sh", "--port", String.valueOf(mPort))
                .redirectErrorStream(true)
                .redirectOutput(mLog)
                .start();
        // Polls every 100 ms with a plain TCP connect. It gives up after 60 seconds, or at once if
        // the script has exited, and names the log in the exception.
        long deadline = System.currentTimeMillis() + 60_000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", mPort)) {
                return;
            } catch (IOException e) {
                if (!mProcess.isAlive() || System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("the stand-in server did not start, see " + mLog);
                }
                Thread.sleep(100);
            }
        }
    }

    @Override
    protected void after() {
        // destroy does not wait for the process to exit.
        mProcess.destroy();
    }

    /**
     * What the server has printed so far (it prints the codes it sends by SMS).
     */
    public String log() throws IOException {
        // Reads the whole file on each call, so a caller sees everything written since the start.
        return new String(java.nio.file.Files.readAllBytes(mLog.toPath()), java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Points the app's hosts given to the constructor at this server.
     */
    public void pointAppAt(Context context) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (String host : mHosts) {
            editor.putString("ru.pelraro.preference_scheme_" + host, "http")
                    .putString("ru.pelraro.preference_host_" + host, "127.0.0.1:" + mPort);
        }
        // commit writes synchronously, so the app reads the new hosts as soon as this returns.
        editor.commit();
    }
}
