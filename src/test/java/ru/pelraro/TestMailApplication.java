/*
 * Robolectric calls beforeTest on this application before each test. It turns on the activity
 * check, so starting an intent that no activity answers throws. It then registers fake system
 * activities for the browser, the permission dialog, the document picker and the chooser through
 * the shadow package manager, so the app's outgoing intents resolve. It also empties
 * FileProvider's static root cache, because each test gets a new data directory. addSystemActivity
 * is the shared step: it installs a signed package and binds one activity and its filter to it.
 */
package ru.pelraro;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The application of every test (robolectric.properties): MailApplication as the manifest names it, with
 * Robolectric's activity check on, so that an intent that no activity answers fails the test that starts it, as it
 * fails on a device. The device's own apps that the app's intents reach stand beside it: a browser for web links, the
 * system's permission dialog, its chooser (share with, open with) and a file picker (the gallery too) for GET_CONTENT,
 * whose answer, a content uri of the file picked, a test gives it (the app's own file provider plays the picker's).
 */
public class TestMailApplication extends MailApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
        shadowOf(this).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        // Both schemes are listed so that http and https links both resolve to the browser.
        web.addDataScheme("http");
        web.addDataScheme("https");
        addSystemActivity(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"), web);
        IntentFilter permissions = new IntentFilter(PackageManager.ACTION_REQUEST_PERMISSIONS);
        permissions.addCategory(Intent.CATEGORY_DEFAULT);
        // The package name is taken from the package manager rather than written out, so the
        // filter sits in whatever package it reports as the permission controller.
        addSystemActivity(new ComponentName(getPackageManager().getPermissionControllerPackageName(),
                "com.android.permissioncontroller.GrantPermissionsActivity"), permissions);
        IntentFilter pick = IntentFilter.create(Intent.ACTION_GET_CONTENT, "*/*");
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        addSystemActivity(new ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity"), pick);
        IntentFilter chooser = new IntentFilter(Intent.ACTION_CHOOSER);
        chooser.addCategory(Intent.CATEGORY_DEFAULT);
        addSystemActivity(new ComponentName("com.android.intentresolver", "com.android.intentresolver.ChooserActivity"), chooser);
        // Runs before every test, since roots cached by an earlier test point into that test's
        // data directory.
        forgetFileProviderRoots();
    }

    /**
     * The file provider keeps the roots it read of its authority for the process, and each test has a data directory
     * of its own: the next test's files would lie outside them.
     */
    private static void forgetFileProviderRoots() {
        try {
            // sCache is a static field, so get(null) reads it. If the field is missing or access
            // is refused, IllegalStateException fails the test instead of leaving the old roots in
            // place.
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void addSystemActivity(ComponentName activity, IntentFilter filter) {
        ShadowPackageManager packages = shadowOf(getPackageManager());
        // an installed package, signed, as the browser lists of OAuth libraries read it
        PackageInfo app = new PackageInfo();
        app.packageName = activity.getPackageName();
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        // One signature, so readers of PackageInfo.signatures find a non-empty array.
        app.signatures = new Signature[] {new Signature(new byte[] {1})};
        packages.installPackage(app);
        // The IfNotPresent form keeps a second call for the same component from adding the
        // activity twice; the filter is then attached to that activity.
        packages.addActivityIfNotPresent(activity);
        packages.addIntentFilterForActivity(activity, filter);
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }
}
