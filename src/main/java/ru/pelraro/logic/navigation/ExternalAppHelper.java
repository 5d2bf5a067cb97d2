/*
 * Builds a VIEW intent for a link and starts it from the application context. The given package is
 * used when the package manager reports it installed. withLink must be called before open, and the
 * link stays in the helper between calls.
 */
package ru.pelraro.logic.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ru.pelraro.util.log.Log;
import ru.pelraro.utils.safeutils.PackageSafeUtils;

/**
 * Opens a link in another app of the device: in the named app when it is installed, otherwise in
 * whatever app takes the link.
 */
public class ExternalAppHelper {

    private static final Log LOG = Log.getLog(ExternalAppHelper.class);

    private final Context context;
    private String link;

    public ExternalAppHelper(Context context) {
        // Only the application context is kept, so the helper holds no Activity. That is also why
        // NEW_TASK must be added below.
        this.context = context.getApplicationContext();
    }

    public ExternalAppHelper withLink(String link) {
        this.link = link;
        return this;
    }

    public void open(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A failing lookup counts as not installed. The intent is then left without a package, so
        // any app that takes the link may open it.
        boolean installed = PackageSafeUtils.from(context).isPackageInstalled(packageName, 0).onErrorReturn(false).execute();
        if (installed) {
            intent.setPackage(packageName);
        }
        // Neither the app nor anything else may take the link; then nothing opens.
        if (PackageSafeUtils.from(context).resolveActivity(intent).onErrorReturn(null).execute() != null) {
            context.startActivity(intent);
        } else {
            LOG.w("No activity for link " + link);
        }
    }
}
