/*
 * Unwraps the web host's link-check redirect: it returns the target held in the url query
 * parameter as a UrlAction, and null for anything else.
 */
package ru.pelraro.logic.navigation.resolvers;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.my.mail.R;

import ru.pelraro.logic.navigation.Segue;
import ru.pelraro.logic.navigation.segues.UrlAction;

public class RedirectLinkResolver extends ResolverBase {

    public RedirectLinkResolver(@NonNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    public Segue resolve(@NonNull String url) {
        String baseHost = getContext().getString(R.string.webview_base_host);

        // Both schemes are accepted, but the host must be webview_base_host and the path must
        // start exactly with /cgi-bin/link?check=1.
        if (url.startsWith("http://" + baseHost + "/cgi-bin/link?check=1") ||
                url.startsWith("https://" + baseHost + "/cgi-bin/link?check=1")) {
            Uri uri = Uri.parse(url);
            String relocateUrl = uri.getQueryParameter("url");
            if (relocateUrl != null) {
                return new UrlAction(relocateUrl);
            }
        }
        return null;
    }
}
