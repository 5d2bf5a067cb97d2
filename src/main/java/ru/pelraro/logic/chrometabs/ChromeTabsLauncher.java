/*
 * Builds a VIEW intent for one url and starts it with the flags gathered beforehand. forUrl and
 * create make the same launcher. withFlags and addFlags add bits and setFlags replaces them.
 * launch adds NEW_TASK for a context that is no activity, then calls open.
 */
package ru.pelraro.logic.chrometabs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Opens a web page in the browser, with the intent flags the caller asks for (a non-activity
 * context needs FLAG_ACTIVITY_NEW_TASK).
 */
@LogConfig(logLevel = Level.D, logTag = "ChromeTabsLauncher")
public class ChromeTabsLauncher {

    private static final Log log = Log.getLog(ChromeTabsLauncher.class);

    private final String url;
    /**
     * Starts at 0 and only grows through addFlags, unless setFlags overwrites it.
     */
    private int flags;

    private ChromeTabsLauncher(String url) {
        this.url = url;
    }

    public static ChromeTabsLauncher forUrl(String url) {
        return new ChromeTabsLauncher(url);
    }

    public static ChromeTabsLauncher create(String url) {
        return forUrl(url);
    }

    public ChromeTabsLauncher withFlags(int flags) {
        addFlags(flags);
        return this;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void addFlags(int flags) {
        // OR-ing keeps the earlier bits, so adding the same flag twice changes nothing.
        this.flags |= flags;
    }

    public void open(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .addFlags(flags);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            log.w("No browser for " + url, e);
        }
    }

    /**
     * Launched from a context that is no activity, the page starts a task of its own.
     */
    public void launch(Context context) {
        if (!(context instanceof Activity)) {
            // The flag stays on this launcher, so a later open, even with an activity, still
            // carries it.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        open(context);
    }
}
