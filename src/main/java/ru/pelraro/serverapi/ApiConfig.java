/*
 * Supplies API client settings: login and token, base URL, host pattern and allowed hosts, API
 * version, user agent, access key and extra query parameters.
 */
package ru.pelraro.serverapi;

import android.net.Uri;

import java.util.Collection;
import java.util.regex.Pattern;

public interface ApiConfig {
    int getApiVersion();
    String getLogin();
    boolean isSecure();
    String getBaseUrl();
    String getToken();
    void appendQuery(Uri.Builder builder);
    Pattern getHostPattern();
    Collection<String> getAllowedHosts();
    String getAccessKey();
    String getUserAgent();
}
