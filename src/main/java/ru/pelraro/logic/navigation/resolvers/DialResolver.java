/*
 * Turns "tel:" links into a dial intent, but only when some installed activity can handle
 * ACTION_DIAL for that number.
 */
package ru.pelraro.logic.navigation.resolvers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.navigation.Segue;
import ru.pelraro.logic.navigation.segues.IntentAction;
import ru.pelraro.utils.safeutils.PackageSafeUtils;

public class DialResolver extends ResolverBase {

    public DialResolver(@NonNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    public Segue resolve(@NonNull String url) {
        // The prefix check is case-sensitive, so "TEL:" links fall through to null.
        if (url.startsWith("tel:")) {
            // ACTION_DIAL opens the dialer with the number filled in; it does not start the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            List<?> resolveInfos = (List<?>) PackageSafeUtils.from(getContext()).queryActivities(intent, 0).withDefault(new ArrayList<>()).execute();
            if (!resolveInfos.isEmpty()) {
                return new IntentAction(intent);
            }
        }
        return null;
    }
}
