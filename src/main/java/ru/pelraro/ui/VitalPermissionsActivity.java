/*
 * Checks the listed permissions once and requests only those not yet granted. It finishes with a
 * result as soon as the answer arrives, or at once when nothing needs asking.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.content.Permission;

/**
 * Asks for the permissions the app cannot work without ("extra_permissions") and answers
 * RESULT_OK when all of them were granted, RESULT_CANCELED otherwise.
 */
public class VitalPermissionsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation nothing is requested again; the activity only waits for the answer to
        // the earlier request.
        if (savedInstanceState != null) {
            return;
        }
        @SuppressWarnings("unchecked")
        List<Permission> permissions = (List<Permission>) getIntent().getSerializableExtra("extra_permissions");
        List<Permission> missing = new ArrayList<>();
        // A missing list counts as nothing missing, so the activity finishes with RESULT_OK.
        if (permissions != null) {
            for (Permission permission : permissions) {
                if (!permission.isGranted(this)) {
                    missing.add(permission);
                }
            }
        }
        // Below Android M no runtime request is made, so the check alone decides: RESULT_OK only
        // if nothing was missing.
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finishWith(missing.isEmpty());
        } else {
            for (Permission permission : missing) {
                // Each permission is told that it was requested before the system dialog opens.
                permission.notifyRequested(this);
            }
            ActivityCompat.requestPermissions(this, Permission.permissionsToNames(this, missing),
                    RequestCode.GET_BASE_PERMISSIONS.id());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty answer, as when the request is cut short, or a count mismatch counts as
        // refused; otherwise every result must be granted. Example: two permissions answered
        // GRANTED and DENIED give RESULT_CANCELED.
        boolean granted = grantResults.length > 0 && grantResults.length == permissions.length;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        finishWith(granted);
    }

    private void finishWith(boolean granted) {
        setResult(granted ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }
}
