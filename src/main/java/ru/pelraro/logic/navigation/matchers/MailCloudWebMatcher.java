/*
 * Looks only at the URL's scheme. Host and path are not checked, so any http or https link
 * resolves to a UrlAction.
 */
package ru.pelraro.logic.navigation.matchers;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.logic.navigation.Segue;
import ru.pelraro.logic.navigation.resolvers.ResolverBase;
import ru.pelraro.logic.navigation.segues.UrlAction;

/**
 * Opens a cloud link on the web, in Chrome tabs; only http and https links are taken.
 */
public class MailCloudWebMatcher extends ResolverBase {

    public MailCloudWebMatcher(@NonNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    public Segue resolve(@NonNull String url) {
        // getScheme gives null for a link with no scheme. Calling equalsIgnoreCase on the constant
        // handles that, and the scheme's case does not matter, so "HTTPS" also passes.
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) ? new UrlAction(url) : null;
    }
}
