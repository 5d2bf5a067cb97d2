/*
 * Builds the parameters for an assert report. The constructor writes a plain-text header with the
 * package, version code, OS release, device, date and a hashed device key, then appends the
 * throwable's stack trace, and keeps the caller's log lines beside it. The app id becomes the
 * "key" URL parameter. Each private helper supplies one header value, and the version and crash
 * key helpers fall back to 0 or null when the platform lookup fails.
 */
package ru.pelraro.data.cmd.server;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.serverapi.BaseParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "HockeyappAssertReportParams")
public class HockeyappAssertReportParams extends BaseParams {

    public static final String DESCRIPTION_KEY = "description";
    public static final String LOG_KEY = "log";

    private static final Log LOG = Log.getLog(HockeyappAssertReportParams.class);

    @Param(method = HttpMethod.URL, name = "key")
    private final String mKey;

    private final String mLog;
    private final Iterable<String> mLogs;

    public HockeyappAssertReportParams(Context context, String appId, Throwable throwable, Iterable<String> logs) {
        mKey = appId;
        mLogs = logs;

        // Each header line has the form "Name: value\n", so appendItem("OS", "10") adds "OS:
        // 10\n". A null value, such as a missing crash key, is written by StringBuilder as the
        // text "null".
        StringBuilder traceBuilder = new StringBuilder();
        String packageName = context.getPackageName();
        appendItem(traceBuilder, "Package", packageName);
        appendItem(traceBuilder, "Version", Integer.toString(getVersion(context, packageName)));
        appendItem(traceBuilder, "OS", Build.VERSION.RELEASE);
        appendItem(traceBuilder, "Manufacturer", Build.MANUFACTURER);
        appendItem(traceBuilder, "Model", Build.MODEL);
        appendItem(traceBuilder, "Date", getFormattedDate());
        appendItem(traceBuilder, "CrashReporter Key", getCrashIdentifier(context, packageName));
        // The extra newline leaves a blank line between the header and the stack trace.
        traceBuilder.append("\n");
        traceBuilder.append(getStackTrace(throwable));

        mLog = traceBuilder.toString();
    }

    private void appendItem(StringBuilder builder, String name, String value) {
        builder.append(name);
        builder.append(": ");
        builder.append(value);
        builder.append("\n");
    }

    public String getLog() {
        return mLog;
    }

    /**
     * Returns the log lines given to the constructor, not a formatted description text.
     */
    public Iterable<String> getDescription() {
        return mLogs;
    }

    private static int getVersion(Context context, String packageName) {
        // Stays 0 when the package is not found, so the "Version" line reads 0 instead of the
        // report failing.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e("Couldn't get version code", e);
        }
        return versionCode;
    }

    private static String getFormattedDate() {
        // Single-letter fields are not zero-padded and the month is numeric. Locale.US keeps day
        // and zone names in English whatever the device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("E M d H:m:s z y", Locale.US);
        return dateFormat.format(Calendar.getInstance().getTime());
    }

    private static String getStackTrace(Throwable throwable) {
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        throwable.printStackTrace(printWriter);
        return result.toString();
    }

    @SuppressLint("HardwareIds")
    @Nullable
    private static String getCrashIdentifier(Context context, String packageName) {
        // Returns null when the package name or ANDROID_ID is empty, or when hashing throws.
        // Otherwise it returns the hex SHA-1 of "package:androidId:salt".
        String crashIdentifier = null;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(androidId)) {
            String appIdentifier = packageName + ":" + androidId + ":" + createSalt();
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                byte[] value = appIdentifier.getBytes("UTF-8");
                digest.update(value, 0, value.length);
                byte[] appIdentifierBinary = digest.digest();
                // SHA-1 gives 20 bytes, which bytesToHex turns into 40 hex characters.
                crashIdentifier = bytesToHex(appIdentifierBinary);
            } catch (Throwable th) {
                LOG.e("Couldn't create CrashIdentifier", th);
            }
        }
        return crashIdentifier;
    }

    private static String createSalt() {
        String serial = "";
        String abi = Build.SUPPORTED_ABIS[0];
        // String concatenation appends the last digit of each length rather than adding them:
        // board, brand, ABI and product lengths of 12, 7, 9 and 15 give "HA2795".
        String appSalt = "HA" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + abi.length() % 10 + Build.PRODUCT.length() % 10;
        try {
            Field field = Build.class.getField("SERIAL");
            // The serial is read by reflection. If that fails it stays empty and the salt ends in
            // a bare colon, for example "HA2795:".
            serial = field.get(null).toString();
        } catch (Throwable th) {
            LOG.i("Couldn't get serial number", th);
        }
        return appSalt + ":" + serial;
    }

    /**
     * The 32-character pattern matches only the first 32 of the 40 digits. The result is
     * 8-4-4-4-12 groups joined by hyphens, followed by the remaining 8 digits unchanged.
     */
    private static String bytesToHex(byte[] hexChars) {
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] chars = new char[hexChars.length * 2];
        for (int j = 0; j < hexChars.length; ++j) {
            // Masking with 0xFF maps a negative byte into 0..255, so both indexes stay inside the
            // 16-entry table; 0xFF gives 'F','F' and 0x3A gives '3','A'.
            int v = hexChars[j] & 0xFF;
            chars[j * 2] = hexArray[v >>> 4];
            chars[j * 2 + 1] = hexArray[v & 0x0F];
        }

        // add uuid format
        return new String(chars).replaceAll("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5");
    }

}
