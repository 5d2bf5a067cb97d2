/*
 * Offers links that ExternalUrlChecker accepts to external apps through a system chooser, and
 * returns null for every other link.
 */
package ru.pelraro.logic.navigation.resolvers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.my.mail.R;

import ru.pelraro.logic.navigation.ExternalUrlChecker;
import ru.pelraro.logic.navigation.Segue;
import ru.pelraro.logic.navigation.segues.IntentAction;

public class ChooserResolver extends ResolverBase {

    public ChooserResolver(@NonNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    public Segue resolve(@NonNull String url) {
        ExternalUrlChecker checker = new ExternalUrlChecker(getContext());
        if (checker.canOpenExternally(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
            // Wrapping the intent in a chooser titled with action_open_in makes the user pick the
            // handling app instead of going straight to a default.
            return new IntentAction(Intent.createChooser(intent, getContext().getString(R.string.action_open_in)));
        }
        return null;
    }
}
