/*
 * Decides whether to ask the user for a runtime permission. shouldRequest is true only when the
 * permission is not granted and either the system asks for a rationale or the app's permission
 * history has no record of a request. Below API 23 (M) the permission counts as granted, so
 * shouldRequest is false there. The history comes from the MailApplication instance, so the
 * context's application must be a MailApplication.
 */
package ru.pelraro.ui.fragments.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.PermissionAccess;

public class ContactPermissionChecker {

    private final Permission permission;
    private final MailApplication application;

    public ContactPermissionChecker(Context context, Permission permission) {
        this.permission = permission;
        // Throws ClassCastException if the application object is not a MailApplication.
        application = (MailApplication) context.getApplicationContext();
    }

    public MailApplication getApplication() {
        return application;
    }

    public boolean shouldRequest(Activity activity) {
        return !isGranted(activity) && shouldShowRationale(activity);
    }

    public boolean isGranted(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(context, permission.getName())
                    == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * shouldShowRequestPermissionRationale is false before the first request, so the history check
     * is what makes a never-requested permission count as worth asking.
     */
    public boolean shouldShowRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity,
                permission.getName())
                || !getPermissionsHistory().wasRequested(permission);
    }

    private PermissionAccess.PermissionsAccessHistory getPermissionsHistory() {
        return getApplication().getPermissionsAccessHistory();
    }

}
