/*
 * A link resolver that targets the cloud app. It limits a VIEW intent for the URL to the package
 * named by a string resource, then asks the package manager whether any activity in that package
 * takes the intent.
 */
package ru.pelraro.logic.navigation.matchers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.navigation.Segue;
import ru.pelraro.logic.navigation.resolvers.ResolverBase;
import ru.pelraro.logic.navigation.segues.IntentAction;
import ru.pelraro.utils.safeutils.PackageSafeUtils;

/**
 * Opens a cloud link in the cloud application when it is installed and handles the link; gives
 * no segue otherwise.
 */
public class MailCloudHomeMatcher extends ResolverBase {

    public MailCloudHomeMatcher(@NonNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    public Segue resolve(@NonNull String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(getContext().getString(R.string.cloud_package_name));
        // A failing query falls back to an empty list. Null and empty both mean no handler, so the
        // result is null rather than an exception.
        List<?> handlers = (List<?>) PackageSafeUtils.from(getContext()).queryActivities(intent, 0)
                .withDefault(new ArrayList<>()).execute();
        return handlers == null || handlers.isEmpty() ? null : new IntentAction(intent);
    }
}
