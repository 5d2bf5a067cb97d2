/*
 * Finds the provider whose domain patterns match an email domain, and wraps it with the raw JSON
 * of its entry as ImapProviderInfo. Parsing is cached in the parser field, so one searcher parses
 * the catalogue only once.
 */
package ru.pelraro.data.cmd.imap;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.AccountSettings;
import ru.pelraro.logic.content.EmailDomain;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ProviderSearcherImpl")
public class ProviderSearcher {

    private static final Log log = Log.getLog(ProviderSearcher.class);

    private final ProviderJsonParser parser = new ProviderJsonParser();

    @Nullable
    public ImapProviderInfo findProvider(String json, String domain) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            final List<AccountSettings> providers = parser.getProviders(json);
            if (providers.size() > 0) {
                final AccountSettings matched = matchProvider(providers, domain);
                if (matched != null) {
                    // The catalogue is parsed again here to read the matched entry back under its
                    // account name. Any JSONException along the way is logged and gives null.
                    final JSONObject providerJson = new JSONObject(json);
                    return new ImapProviderInfoImpl(providerJson.getString(matched.getAccountName()), matched);
                }
            }
        } catch (JSONException e) {
            log.e("Cannot parse when finding provider info", e);
        }
        return null;
    }

    @Nullable
    private AccountSettings matchProvider(List<AccountSettings> providers, String domain) {
        for (AccountSettings provider : providers) {
            for (EmailDomain emailDomain : provider.getDomains()) {
                // The first provider in list order with a matching pattern wins, and matches()
                // requires the whole domain to match. A malformed pattern throws
                // PatternSyntaxException, which the JSONException handler does not catch.
                if (Pattern.compile(emailDomain.getAddress()).matcher(domain).matches()) {
                    return provider;
                }
            }
        }
        return null;
    }
}
