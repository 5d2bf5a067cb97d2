/*
 * Whenever a permission is reported as checked, requests it through the held fragment under the
 * fragment permission request code.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.support.v4.app.Fragment;

import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.PermissionRequestListener;

public class FragmentPermissionRequester implements PermissionRequestListener {

    private final Fragment fragment;

    public FragmentPermissionRequester(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPermissionChecked(Permission permission) {
        permission.request(fragment, RequestCode.GET_PERMISSIONS_FOR_FRAGMENT);
    }
}
