/*
 * Decides whether a calling package may get account data by matching it against entries read from
 * an asset once, when a Config is built. check takes the first entry with that package name, asks
 * the package manager for the package's signing certificates, and compares their SHA-256 digests
 * with the entry's list. Last, it requires the entry's internal flag. CertificateData narrows the
 * entries to one client id, so a package can be allowed for one client and unknown for another.
 * Asset fingerprints are normalized to upper-case hex without colons so they compare equal to the
 * computed ones.
 */
package ru.pelraro.auth.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.pelraro.util.log.Log;

/**
 * Lets only known apps get account data: the calling package must be on the allow-list, be signed
 * with one of the certificates listed for it (SHA-256 fingerprints), and be marked internal. The
 * allow-list is the asset friendly_apps.json, an array of
 * {"package":..,"client_id":..,"certificates":["AB:CD:.."],"internal":bool}; without it no app is
 * let in.
 */
public class CertificateChecker {

    private static final Log LOG = Log.getLog(CertificateChecker.class);
    private static final String ALLOW_LIST_ASSET = "friendly_apps.json";

    public static class InvalidCertificate extends Exception {
        InvalidCertificate(String message) {
            super(message);
        }
    }

    public static class UnknownPackage extends Exception {
        UnknownPackage(String message) {
            super(message);
        }
    }

    public static class NotInternalClient extends Exception {
        NotInternalClient(String message) {
            super(message);
        }
    }

    /**
     * One allowed app.
     */
    static class Entry {
        final String packageName;
        final String clientId;
        /**
         * The fingerprints are normalized when read, so "ab:cd" and "ABCD" count as the same
         * certificate.
         */
        final List<String> certificates = new ArrayList<>();
        final boolean internal;

        Entry(JSONObject json) throws JSONException {
            // getString throws when "package" is missing. That ends the whole read in readEntries
            // at this entry, not just this one entry.
            packageName = json.getString("package");
            // Null when absent, so such an entry never matches any CertificateData client id.
            clientId = json.optString("client_id", null);
            JSONArray array = json.optJSONArray("certificates");
            for (int i = 0; array != null && i < array.length(); i++) {
                certificates.add(normalize(array.getString(i)));
            }
            // A missing flag reads as false, which makes check reject the package even after its
            // certificate passes.
            internal = json.optBoolean("internal");
        }
    }

    /**
     * The allowed apps of an allow-list asset.
     */
    public static class Config {
        final Context context;
        final List<Entry> entries;

        public Config(Context context, String assetName) {
            // Only the application context is kept, so holding a Config does not hold on to a
            // caller's activity.
            this.context = context.getApplicationContext();
            // The asset is read here, on the calling thread, once per Config.
            this.entries = readEntries(context, assetName);
        }

        List<Entry> getEntries() {
            return entries;
        }
    }

    /**
     * The allowed apps of one OAuth client id.
     */
    public static class CertificateData extends Config {
        private final String clientId;

        public CertificateData(Context context, String clientId) {
            super(context, ALLOW_LIST_ASSET);
            this.clientId = clientId;
        }

        @Override
        List<Entry> getEntries() {
            // The list is built anew on every call. A null clientId matches nothing, so check then
            // throws UnknownPackage for any package.
            List<Entry> result = new ArrayList<>();
            for (Entry entry : entries) {
                if (clientId != null && clientId.equals(entry.clientId)) {
                    result.add(entry);
                }
            }
            return result;
        }
    }

    private final Config config;

    public CertificateChecker(Config config) {
        this.config = config;
    }

    /**
     * Returns when the package may get account data; else throws why not.
     */
    public void check(String packageName) throws InvalidCertificate, UnknownPackage, NotInternalClient {
        Entry entry = null;
        // The first match wins: a package listed twice is judged by its first entry only.
        for (Entry candidate : config.getEntries()) {
            if (candidate.packageName.equals(packageName)) {
                entry = candidate;
                break;
            }
        }
        if (entry == null) {
            throw new UnknownPackage("Not on the allow-list: " + packageName);
        }
        // The certificate is checked before the internal flag, so a wrongly signed package gets
        // InvalidCertificate even when it is also not internal.
        if (!isSignedWithAllowed(packageName, entry.certificates)) {
            throw new InvalidCertificate("Not signed with an allowed certificate: " + packageName);
        }
        if (!entry.internal) {
            throw new NotInternalClient("Not an internal client: " + packageName);
        }
    }

    @SuppressWarnings("deprecation")
    private boolean isSignedWithAllowed(String packageName, List<String> allowed) throws UnknownPackage {
        PackageInfo info;
        try {
            // GET_SIGNATURES fills info.signatures. A package that is not installed is reported as
            // UnknownPackage, the same type as one that is missing from the list.
            info = config.context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnknownPackage("Not installed: " + packageName);
        }
        if (info.signatures == null) {
            return false;
        }
        // One matching signature is enough; the other signers are not looked at.
        for (Signature signature : info.signatures) {
            if (allowed.contains(fingerprint(signature.toByteArray()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A 32-byte digest gives 64 upper-case hex characters with no separators, the same form that
     * normalize makes of the asset's strings.
     */
    private static String fingerprint(byte[] certificate) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(certificate);
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format(Locale.US, "%02X", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is an algorithm every Java platform must provide, so this path is not
            // expected to run.
            throw new IllegalStateException(e);
        }
    }

    private static String normalize(String fingerprint) {
        // Locale.US keeps the upper-casing independent of the device's language.
        return fingerprint.replace(":", "").toUpperCase(Locale.US);
    }

    private static List<Entry> readEntries(Context context, String assetName) {
        List<Entry> entries = new ArrayList<>();
        // try-with-resources closes the asset stream on every path, the failing ones included.
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // The asset is read in 4096-byte chunks until the end of the stream, so its size has
            // no fixed limit.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                entries.add(new Entry(array.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            // A missing asset and bad JSON both end here. Entries parsed before the failure stay
            // in the list, so a bad entry late in the file still lets the earlier ones in.
            LOG.w("No allow-list " + assetName + ": no app is let in");
        }
        return entries;
    }
}
