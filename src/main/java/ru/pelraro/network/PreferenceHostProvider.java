/*
 * Supplies scheme, host, user agent, platform query parameters and signature for one named
 * endpoint. Scheme and host are read from shared preferences under keys derived from the name,
 * falling back to string resources. An optional bundle overrides device info and adds extra
 * parameters. User agent, platform parameters and signing are final and each checks one options
 * flag before calling an overridable protected step.
 */
package ru.pelraro.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import ru.pelraro.deviceinfo.DeviceIdentity;
import ru.pelraro.deviceinfo.DeviceInfo;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "PreferenceHostProvider", logLevel = Level.V)
public class PreferenceHostProvider implements RequestConfig {

	private static final Log log = Log.getLog(PreferenceHostProvider.class);

	private final Context context;

	private final SharedPreferences preferences;

	private final String hostKey;

	private final String schemeKey;

	private final String defaultHost;

	private final String defaultScheme;

	private Bundle bundle;

	private RequestOptions options;

	public PreferenceHostProvider(Context context, String name, @StringRes int schemeRes, @StringRes int hostRes, Bundle bundle,
								  RequestOptions options) {
		// A zero id is rejected here; getIdentifier also returns zero for an unknown name, so the
		// string-based constructor fails the same way.
		if (hostRes == 0 || schemeRes == 0) {
			throw new IllegalArgumentException("Check HostProviderAnnotation scheme and host resource ids");
		}
		this.context = context;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// These key prefixes must match clearPreferences, which rebuilds them to remove stored
		// overrides.
		this.schemeKey = "ru.pelraro.preference_scheme_" + name;
		this.hostKey = "ru.pelraro.preference_host_" + name;
		this.defaultHost = context.getString(hostRes);
		this.defaultScheme = context.getString(schemeRes);
		this.bundle = bundle;
		this.options = options;
	}

	public PreferenceHostProvider(Context context, String name, @StringRes int schemeRes, @StringRes int hostRes, Bundle bundle){
		// Defaults to options constructed with all three flags true.
		this(context, name, schemeRes, hostRes, bundle, new DefaultRequestOptions(true, true, true));
	}

	public PreferenceHostProvider(Context context, String name, @StringRes int schemeRes, @StringRes int hostRes) {
		this(context, name, schemeRes, hostRes, null);
	}

	public PreferenceHostProvider(Context context, String name, String scheme, String host, Bundle bundle, RequestOptions options){
		this(context, name, getResourceId(context, scheme), getResourceId(context, host), bundle, options);
	}

	private static int getResourceId(Context context, String identificator){
		return context.getResources().getIdentifier(identificator, "string", context.getPackageName());
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}

	public Context getContext() {
		return context;
	}

	public String getHostKey() {
		return hostKey;
	}

	public String getSchemeKey() {
		return schemeKey;
	}

	public String getScheme(){
		// Read on every call, so a stored override takes effect on the next URL without recreating
		// the provider.
		return preferences.getString(schemeKey, defaultScheme);
	}

	public String getHost() {
		return  preferences.getString(hostKey, defaultHost);
	}

	@Override
	public Uri.Builder getUrlBuilder() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(getScheme());
		// encodedAuthority takes the host as is, so a stored value like host:8080 keeps its port
		// and is not escaped.
		builder.encodedAuthority(getHost());
		return builder;
	}

	protected String buildUserAgent() {
		String userAgent = "mobmail android ";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// For version 1.2 of package x.y this appends "1.2 x.y" to the prefix; if the package
			// lookup fails, only the prefix is returned.
			userAgent += info.versionName + ' ' + info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			log.e("error while retrieving app version info", e);
		}
		return userAgent;
	}

	protected void appendPlatformParams(Uri.Builder builder) {
		DeviceIdentity identity = DeviceIdentity.getInstance(context);
		// appendQueryParameter never replaces, so a name already on the builder gets a second
		// value.
		builder.appendQueryParameter("mp", "android").appendQueryParameter("mmp", "mail");
		if (shouldAppendDeviceId()) {
			builder.appendQueryParameter("DeviceID", identity.getDeviceId());
		}
		builder.appendQueryParameter("client", "mobile");
		// Null or empty udid and instance id are skipped rather than sent blank.
		appendParam(builder, "udid", identity.getUdid());
		appendParam(builder, "instanceid", FirebaseInstanceId.getInstance().getId());
		getDeviceInfo(identity).appendQueryParameters(builder);
		appendIdfa(builder);
        // Bundle keys map to different query names; each is added only when the bundle holds a
        // non-null string.
        if(bundle != null) {
            appendBundleParam(builder, "appsflyerid", "extenid");
            appendBundleParam(builder, "current", "authCurrent");
            appendBundleParam(builder, "first", "authFirst");
        }
	}

    protected void appendIdfa(Uri.Builder builder) {
        String idfa = getIdfa();
        // Only null is skipped here, so an empty advertising id is still sent.
        if (idfa != null) {
            builder.appendQueryParameter("idfa", idfa);
        }
    }

    protected void appendParam(Uri.Builder builder, String name, String param) {
        if (!TextUtils.isEmpty(param)) {
            builder.appendQueryParameter(name, param);
        }
    }

    private void appendBundleParam(Uri.Builder builder, String uriParam, String bundleParam){
        // Called only after the caller has checked that the bundle is non-null.
        String param = bundle.getString(bundleParam);
        if(param != null) {
            builder.appendQueryParameter(uriParam, param);
        }
    }

    protected void appendSignature(Uri.Builder builder, SigningKeyProvider provider) {
            builder.appendQueryParameter("md5_signature", provider.getSigningKey());
    }

    protected DeviceInfo getDeviceInfo(DeviceIdentity identity) {
        // A serialized DeviceInfo stored under deviceInfo in the bundle overrides the one from
        // DeviceIdentity.
        if (bundle != null && bundle.containsKey("deviceInfo")){
            return (DeviceInfo)bundle.getSerializable("deviceInfo");
        }
        return identity.getDeviceInfo();
    }

    protected String getIdfa(){
        return AdvertisingIdHelper.getAdvertisingId(context);
    }

    public static void clearPreferences(Context context, String name){
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String scheme = "ru.pelraro.preference_scheme_" + name;
        final String host = "ru.pelraro.preference_host_" + name;
        // apply updates the in-memory preferences at once, so later reads fall back to the
        // resource defaults.
        preferences.edit().remove(scheme).remove(host).apply();
    }

    protected RequestOptions getOptions() {
        return options;
    }

    @Override
    public final String getUserAgent() {
        // Returns null when the options report not cacheable.
        return getOptions().isCacheable() ? buildUserAgent() : null;
    }

    @Override
	public final void getPlatformSpecificParams(Uri.Builder builder) {
		// Without the retryable flag no platform parameters are added at all, including any a
		// subclass appends.
		if(getOptions().isRetryable()) {
            appendPlatformParams(builder);
        }
	}

	@Override
	public final void sign(Uri.Builder builder, SigningKeyProvider provider) {
		// Appends the signing key only when the options report secure; the key is computed at this
		// call.
		if(getOptions().isSecure()){
            appendSignature(builder, provider);
        }
	}

    /**
     * Hook for subclasses to omit the DeviceID parameter; here it is always sent.
     */
    protected boolean shouldAppendDeviceId() {
        return true;
    }
}
