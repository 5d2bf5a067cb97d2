/*
 * Recognises mailto links, either bare or embedded as a mailto query parameter on mail.ru or
 * my.com compose URLs. It opens the app's compose screen through SharingActivity with
 * ACTION_SENDTO and the extracted mailto data.
 */
package ru.pelraro.logic.navigation.resolvers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.logic.navigation.Segue;
import ru.pelraro.logic.navigation.segues.IntentAction;
import ru.pelraro.ui.writemail.SharingActivity;
import ru.pelraro.ui.writemail.WriteActivity;

public class MailtoResolver extends ResolverBase {

    /**
     * Group 5 holds the text after "?mailto=" in the web form, and group 6 holds the whole bare
     * "mailto:..." string.
     */
    private static final Pattern mailtoPattern = Pattern.compile("((http|https)://(.*mail\\" +
            ".ru|.*my\\.com)/(cgi-bin/sentmsg|compose/)\\?mailto=(.*?)$)|(mailto:.*$)");

    public MailtoResolver(@NonNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    public Segue resolve(@NonNull String url) {
        // The URL is decoded first so that a percent-encoded address inside the web form matches.
        Matcher matcher = mailtoPattern.matcher(Uri.decode(url));
        if (matcher.matches()) {
            String mailUrl = matcher.group(matcher.group(5) == null ? 6 : 5);
            if (mailUrl != null) {
                Intent writeIntent = WriteActivity.createIntent(getContext(), SharingActivity.class);
                writeIntent.setData(Uri.parse(mailUrl))
                        .setAction(Intent.ACTION_SENDTO);
                return new IntentAction(writeIntent);
            }
        }
        return null;
    }
}
