/*
 * Decides whether a URL should leave the app for an external handler. It asks the package manager
 * which activities can VIEW the URL as browsable, then which can VIEW a fixed https address on the
 * mail host, and compares the two sets. A URL opens externally only when it has handlers and those
 * handlers are not the same set that serves an ordinary web page, meaning some app other than the
 * plain browsers claims it.
 */
package ru.pelraro.logic.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Equator;

import ru.pelraro.utils.Md5Utils;
import ru.pelraro.utils.safeutils.PackageSafeUtils;

public class ExternalUrlChecker {

    private static final Uri MAIL_URI;

    static {
        // The host comes from Md5Utils; when it returns empty, the literal domain is used instead.
        String host = Md5Utils.getDomain("pelraro.ru");
        MAIL_URI = new Uri.Builder()
                .scheme("https")
                .authority(TextUtils.isEmpty(host) ? "pelraro.ru" : host)
                .build();
    }

    /**
     * Compares ResolveInfo entries by package name and target activity only, so the same activity
     * reported twice counts as one target; hash agrees with equate.
     */
    private static class ResolveInfoEquator implements Equator {

        @Override
        public boolean equate(Object o1, Object o2) {
            return sameTarget((ResolveInfo) o1, (ResolveInfo) o2);
        }

        @Override
        public int hash(Object o) {
            return targetHash((ResolveInfo) o);
        }

        public boolean sameTarget(ResolveInfo info, ResolveInfo other) {
            return TextUtils.equals(info.activityInfo.packageName, other.activityInfo.packageName)
                    && TextUtils.equals(info.activityInfo.targetActivity, other.activityInfo.targetActivity);
        }

        public int targetHash(ResolveInfo info) {
            final int prime = 31;
            int result = 1;
            // With both fields null the hash is 31 * (31 * 1 + 0) + 0 = 961.
            result = prime * result + (info.activityInfo.packageName == null ? 0 : info.activityInfo.packageName.hashCode());
            result = prime * result + (info.activityInfo.targetActivity == null ? 0 : info.activityInfo.targetActivity.hashCode());
            return result;
        }
    }

    @NonNull
    private final Context context;

    public ExternalUrlChecker(@NonNull Context context) {
        this.context = context;
    }

    public boolean canOpenExternally(@NonNull String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        List<ResolveInfo> matchIntents = queryHandlers(intent);
        // The same intent is reused, so the URL query must run before its data is replaced with
        // the reference address.
        intent.setData(MAIL_URI);
        List<ResolveInfo> openWithBrowserIntents = queryHandlers(intent);
        // An empty or null handler list means nothing can open the URL, so the answer is false.
        return matchIntents != null
                && matchIntents.size() != 0
                && !sameHandlers(matchIntents, openWithBrowserIntents);
    }

    private boolean sameHandlers(@NonNull List<ResolveInfo> matchIntents, List<ResolveInfo> typeIntents) {
        // isEqualCollection ignores order but compares counts; when the reference query gave null,
        // the lists are treated as different.
        return typeIntents != null
                && CollectionUtils.isEqualCollection(matchIntents, typeIntents, new ResolveInfoEquator());
    }

    private List<ResolveInfo> queryHandlers(Intent intent) {
        // The chain is given null as its default, so both queries can return null and callers
        // check for it.
        return (List) PackageSafeUtils.from(context)
                .queryActivities(intent, 64)
                .withDefault(null)
                .execute();
    }
}
