/*
 * Builds the parameter set for a configuration request from device, app and account data gathered
 * once, in the Default constructor. Annotated fields become GET or POST parameters. Several values
 * are derived: build and version numbers are parsed out of the app version string, the app
 * environment comes from a build-type provider, and a fingerprint map becomes a JSON string.
 * Public getters return the joined or nullable forms of segments, accounts and behavior name. The
 * constructor assigns fields in an order the private helpers rely on.
 */
package ru.pelraro.data.cmd.server;

import android.accounts.Account;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.my.mail.R;
import com.my.target.common.MyTargetUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.deviceinfo.DeviceInfo;
import ru.pelraro.deviceinfo.DeviceInfoCollector;
import ru.pelraro.logic.beta.BetaStateKeeper;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.serverapi.BaseParams;
import ru.pelraro.util.ContextUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.network_state.NetworkStateReceiver;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "OmicronParams")
public class OmicronParams extends BaseParams {

    private static final Log LOG = Log.getLog(OmicronParams.class);

    public static class Default extends OmicronParams {

        /**
         * Holds the two groups parsed by getBuildNumber; either both are set or both are null.
         */
        private static class BuildNumberInfo {
            private final String buildNumber;
            private final String versionNumber;

            private BuildNumberInfo(String buildNumber, String versionNumber) {
                this.buildNumber = buildNumber;
                this.versionNumber = versionNumber;
            }
        }

        /**
         * Reports the "release" build type, which makes getAppEnv consult the beta state.
         */
        static class ReleaseBuildTypeProvider implements Default.BuildTypeProvider {

            @Override
            public String getBuildType() {
                return "release";
            }

        }

        public interface BuildTypeProvider {

            public String getBuildType();

        }

        private static final String REGEXP = "(\\d+\\.\\d+\\.\\d+)\\.(\\d+)\\s*(beta|alpha|public_beta)?";

        @Param(method = HttpMethod.GET, name = "behaviorName", required = true, defaultValue = "getBehaviorName")
        private final String mBehaviorName;

        @Param(method = HttpMethod.GET, name = "cond_s")
        private final String mConfigHash;

        @Param(method = HttpMethod.GET, name = "config_v")
        private final String mConfigVersion;

        @Param(method = HttpMethod.GET, name = "device_model")
        private final String vendorId;
        @Param(method = HttpMethod.GET, name = "connection_type")
        private final String connection;
        @Param(method = HttpMethod.GET, name = "device_width")
        private final Integer width;
        @Param(method = HttpMethod.GET, name = "device_height")
        private final Integer height;
        @Param(method = HttpMethod.GET, name = "app_id")
        private final String mAppPackage;
        @Param(method = HttpMethod.GET, name = "device_id")
        private final String mAndroidId;
        @Param(method = HttpMethod.GET, name = "advertising_id")
        private final String mAdvertisingId;
        @Param(method = HttpMethod.GET, name = "operator_name")
        private final String mSimOperatorName;
        @Param(method = HttpMethod.GET, name = "os_version")
        private final String mOsVersion;
        @Param(method = HttpMethod.GET, name = "lang")
        private final String mLang;
        @Param(method = HttpMethod.GET, name = "timezone")
        private final String mTimezone;
        @Param(method = HttpMethod.GET, name = "current_session")
        private final String mSessionCurrent;
        @Param(method = HttpMethod.GET, name = "total_sessions")
        private final String mSessionTotal;
        @Param(method = HttpMethod.GET, name = "advertising_tracking_enabled")
        private final String mAdvertisingTracking;

        /**
         * Not sent as a parameter; it is the package name followed by the app_version string, kept
         * as the input for build parsing and for equality.
         */
        private final String mAppVersion;

        @Param(method = HttpMethod.GET, name = "app_build")
        private final String mBuildNumber;

        @Param(method = HttpMethod.GET, name = "app_version")
        private final String mVersionNumber;

        /**
         * Not final and not annotated; it must be set before getAppEnv runs, because that method
         * reads it.
         */
        private Default.BuildTypeProvider mBuildTypeProvider;

        @Param(method = HttpMethod.GET, name = "app_env")
        private final String mAppEnv;

        @Param(method = HttpMethod.GET, name = "segment")
        private final String mSegment;

        /**
         * The defaultValue text matches the public getSegments method name below.
         */
        @Param(method = HttpMethod.GET, name = "segments", required = true, defaultValue = "getSegments")
        private final List<String> mSegments;

        @Param(method = HttpMethod.GET, name = "mytracker_id")
        private final String mMyTrackerId;

        @Param(method = HttpMethod.POST, name = "rbfingerprint")
        private final String mRbFingerprint;

        /**
         * The defaultValue text matches the public getAccounts method name below.
         */
        @Param(method = HttpMethod.GET, name = "account", required = true, defaultValue = "getAccounts")
        private final Account[] accounts;

        public static Default from(Context context, List<String> segments, String decisionName, String configVersion, String configHash, String segment) {
            // Uses the release provider, so the environment here is either "beta" or "release",
            // depending on the stored beta state.
            return from(context, segments, decisionName, configVersion, configHash, segment, new Default.ReleaseBuildTypeProvider());
        }

        @VisibleForTesting
        public static Default from(Context context, List<String> segments, String decisionName, String configVersion, String configHash, String segment, Default.BuildTypeProvider buildProvider) {
            return new Default(context, segments, decisionName, configVersion, configHash, segment, buildProvider);
        }

        /**
         * The order of assignments matters: mAppVersion is set before getBuildNumber reads it, and
         * mBuildTypeProvider is set before getAppEnv reads it. Swapping either pair causes an
         * exception.
         */
        public Default(Context context, List<String> segments, String decisionName, String configVersion, String configHash, String segment, Default.BuildTypeProvider buildTypeProvider) {
            mBehaviorName = decisionName;
            mConfigHash = configHash;
            mConfigVersion = configVersion;
            mSegment = segment;
            mMyTrackerId = context.getString(R.string.adman_install_tracker_app_id);
            // Joins manufacturer and model with one space, e.g. "Acme X1".
            vendorId = String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
            DeviceInfo deviceInfo = new DeviceInfo(context);
            connection = getConnection(context);
            width = getScreenWidth(context);
            height = getScreenHeight(context);
            // Only accounts of the account type named in this call are collected.
            accounts = Authenticator.getAccountManager(context).getAccountsByType("com.my.mail");
            mSimOperatorName = retrieveOperatorName(context);
            mAppPackage = context.getPackageName();
            mAndroidId = new DeviceInfoCollector().getAndroidId(context);
            mAdvertisingId = AdvertisingInfo.getAdvertisingId(context);
            mAppVersion = context.getPackageName() + context.getResources().getString(R.string.app_version);
            mOsVersion = deviceInfo.getOsVersion();
            mLang = deviceInfo.getLanguage();
            mTimezone = deviceInfo.getTimezone();
            mSessionCurrent = String.valueOf(ContextUtils.getCurrentSession(context));
            mSessionTotal = String.valueOf(ContextUtils.getTotalSessions(context));
            mAdvertisingTracking = AdvertisingInfo.isAdsEnabled(context);
            // Because mAppVersion begins with the package name, find() searches inside the string
            // rather than matching it whole.
            BuildNumberInfo buildNumberInfo = getBuildNumber();
            mBuildNumber = buildNumberInfo.buildNumber;
            mVersionNumber = buildNumberInfo.versionNumber;
            mBuildTypeProvider = buildTypeProvider;
            mAppEnv = getAppEnv(context);
            mSegments = segments;
            // The POST fingerprint is the collected info map serialized as one JSON object string.
            mRbFingerprint = getRbFingerprintInfo(MyTargetUtils.collectInfo(context));
        }

        private String getAppEnv(Context context) {
            // Maps test and debug build types to "alpha", the beta types to "beta", and "release"
            // to a runtime beta check. Any other value yields an empty string.
            switch (mBuildTypeProvider.getBuildType()) {
                case "unitTest":
                case "mailUiTest":
                case "branchAlpha":
                case "debug":
                case "alpha":
                    return "alpha";
                case "publicBeta":
                case "beta":
                    return "beta";
                case "release":
                    BetaStateKeeper betaStateKeeper = Locator.from(context).locate(BetaStateKeeper.class);
                    return betaStateKeeper.isBetaState(context) ? "beta" : "release";
                default:
                    return "";
            }
        }

        private BuildNumberInfo getBuildNumber() {
            if (mAppVersion == null) {
                throw new IllegalArgumentException("mAppVersion not initialized!!!");
            }
            List<String> buildNumbers = getMatchResults(mAppVersion);
            String buildNumber;
            String appVersionNumber;
            if (buildNumbers.size() >= 2) {
                buildNumber = buildNumbers.get(1);
                appVersionNumber = buildNumbers.get(0);
            } else {
                appVersionNumber = null;
                buildNumber = null;
            }
            return new BuildNumberInfo(buildNumber, appVersionNumber);
        }

        /**
         * Adds three entries per match, so the list size is a multiple of three and may contain
         * null for a missing suffix. A RuntimeException while matching ends the loop and returns
         * the entries collected so far.
         */
        public static List<String> getMatchResults(String version) {
            // The pattern is compiled again on every call.
            final Pattern compile = Pattern.compile(REGEXP);
            final Matcher matcher = compile.matcher(version);
            final List<String> result = new ArrayList<>();
            try {
                while (matcher.find()) {
                    result.add(matcher.group(1));
                    result.add(matcher.group(2));
                    result.add(matcher.group(3));
                }
                return result;
            } catch (RuntimeException ignore) {
                //do nothing
            }
            return result;
        }

        private int getScreenWidth(Context context) {
            return context.getResources().getDisplayMetrics().widthPixels;
        }

        private int getScreenHeight(Context context) {
            return context.getResources().getDisplayMetrics().heightPixels;
        }

        /**
         * A connected Wi-Fi network maps to WIFI, any other connected type maps to MOBILE, and no
         * active network or a disconnected one maps to NONE.
         */
        private String getConnection(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            NetworkStateReceiver.NetworkState connectionState;
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    connectionState = NetworkStateReceiver.NetworkState.WIFI;
                } else {
                    connectionState = NetworkStateReceiver.NetworkState.MOBILE;
                }
            } else {
                connectionState = NetworkStateReceiver.NetworkState.NONE;
            }
            // Lowercases with the English locale so that the output, e.g. "wifi", does not depend
            // on the device language.
            return connectionState.toString().toLowerCase(Locale.ENGLISH);
        }

        /**
         * An empty list gives null; ["a","b"] gives "a,b". A null list would throw.
         */
        public String getSegments() {
            return mSegments.isEmpty() ? null : TextUtils.join(",", mSegments);
        }

        /**
         * Prefixes every name with ", " and then strips the first prefix: two accounts "a" and "b"
         * build ", a, b", which becomes "a, b". No accounts gives an empty string.
         */
        public String getAccounts() {
            StringBuilder builder = new StringBuilder();
            for (Account account : accounts) {
                builder.append(", ").append(account.name);
            }
            return builder.toString().replaceFirst(", ", "");
        }

        /**
         * Turns an empty or null name into null.
         */
        public String getBehaviorName() {
            return TextUtils.isEmpty(mBehaviorName) ? null : mBehaviorName;
        }

        private String getRbFingerprintInfo(Map<String, String> info) {
            JSONObject json = collectToJson(info);
            String jsonString = json.toString();
            LOG.d("Fingerprint info json : \n" + jsonString);
            return jsonString;
        }

        /**
         * A JSONException stops the loop, so the returned object holds only the entries added
         * before the failure.
         */
        private JSONObject collectToJson(Map<String, String> info) {
            JSONObject data = new JSONObject();
            try {
                for (Map.Entry<String, String> entry : info.entrySet()) {
                    data.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                LOG.e("Error while transforming to json", e);
            }
            return data;
        }

        @Nullable
        private String retrieveOperatorName(Context context) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return telephonyManager.getSimOperatorName();
            } catch (IllegalStateException ignored) {
                return null;
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }
            Default aDefault = (Default) o;
            // Compares the parent state and the device, app, session, segment and behavior fields.
            // Config hash, config version, segment, app environment, tracker id, fingerprint and
            // provider are not compared. Accounts use Arrays.equals so that element contents are
            // compared, not the array reference.
            return Objects.equals(vendorId, aDefault.vendorId) &&
                    Objects.equals(connection, aDefault.connection) &&
                    Objects.equals(width, aDefault.width) &&
                    Objects.equals(height, aDefault.height) &&
                    Arrays.equals(accounts, aDefault.accounts) &&
                    Objects.equals(mAdvertisingId, aDefault.mAdvertisingId) &&
                    Objects.equals(mSimOperatorName, aDefault.mSimOperatorName) &&
                    Objects.equals(mOsVersion, aDefault.mOsVersion) &&
                    Objects.equals(mLang, aDefault.mLang) &&
                    Objects.equals(mTimezone, aDefault.mTimezone) &&
                    Objects.equals(mSessionTotal, aDefault.mSessionTotal) &&
                    Objects.equals(mSessionCurrent, aDefault.mSessionCurrent) &&
                    Objects.equals(mVersionNumber, aDefault.mVersionNumber) &&
                    Objects.equals(mBuildNumber, aDefault.mBuildNumber) &&
                    Objects.equals(mAdvertisingTracking, aDefault.mAdvertisingTracking) &&
                    Objects.equals(mAppPackage, aDefault.mAppPackage) &&
                    Objects.equals(mAndroidId, aDefault.mAndroidId) &&
                    Objects.equals(mAppVersion, aDefault.mAppVersion) &&
                    Objects.equals(mSegments, aDefault.mSegments) &&
                    Objects.equals(mBehaviorName, aDefault.mBehaviorName);
        }

        @Override
        public int hashCode() {
            // Hashes the same field set that equals compares, keeping the two consistent. Accounts
            // are added through Arrays.hashCode to match the Arrays.equals comparison.
            int result = Objects.hash(super.hashCode(), vendorId, connection, width, height, mAdvertisingId, mSimOperatorName, mOsVersion, mLang, mTimezone, mSessionTotal, mSessionCurrent, mVersionNumber, mBuildNumber, mAdvertisingTracking, mAppPackage, mAndroidId, mAppVersion, mSegments, mBehaviorName);
            return 31 * result + Arrays.hashCode(accounts);
        }

    }

}
