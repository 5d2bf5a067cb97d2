/*
 * Handles URLs of one fixed scheme. It opens them with ACTION_VIEW when an app can, and otherwise
 * returns a TextAction carrying an error message that names the scheme.
 */
package ru.pelraro.logic.navigation.resolvers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.my.mail.R;

import ru.pelraro.logic.navigation.Segue;
import ru.pelraro.logic.navigation.segues.IntentAction;
import ru.pelraro.logic.navigation.segues.TextAction;

public class SchemeResolver extends ResolverBase {

    private final String scheme;

    public SchemeResolver(Context context, String scheme) {
        super(context);
        // Rejecting a null or empty scheme here means resolve can call equalsIgnoreCase on it
        // without a check.
        if (scheme == null || scheme.isEmpty()) {
            throw new IllegalArgumentException("Scheme can not be null or empty!");
        }
        this.scheme = scheme;
    }

    @Nullable
    @Override
    public Segue resolve(@NonNull String url) {
        Uri uri = Uri.parse(url);

        // The comparison ignores case. A URI with no scheme gives null here, which never matches,
        // so such URLs are declined.
        if (!this.scheme.equalsIgnoreCase(uri.getScheme())) {
            return null;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            return new IntentAction(intent);
        } else {
            // The no_app_to_open_link string is used as a format pattern, and the scheme fills its
            // placeholder.
            String error = String.format(getContext().getString(R.string.no_app_to_open_link), this.scheme);
            return new TextAction(error);
        }
    }
}
