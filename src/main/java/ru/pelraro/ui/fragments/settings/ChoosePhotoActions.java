/*
 * Lists the photo sources offered in a chooser dialog, each pairing a label string with a
 * GetPhotoAction and the permissions it needs. takePhoto ensures those permissions are granted,
 * then delegates to the action, and getActions picks which constants to offer based on the
 * device's cameras.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.PermissionAccess;
import ru.pelraro.ui.dialogs.DialogItems;

public enum ChoosePhotoActions implements DialogItems.AttachAction {
    CAMERA(R.string.mapp_from_camera, new GetPhotoFromCamera(false)),
    /**
     * Shares CAMERA's label and differs only in the flag given to GetPhotoFromCamera.
     */
    FRONT_CAMERA(R.string.mapp_from_camera, new GetPhotoFromCamera(true)),
    GALLERY(R.string.mapp_from_gallery, new GetPhotoFromGallery(), Permission.WRITE_EXTERNAL_STORAGE),
    OTHER_APP(R.string.mapp_attach_select_from_another_app, new GetPhotoFromAnotherApp());

    int resId;
    final GetPhotoAction mGetPhotoAction;
    final List<Permission> mPermissions;

    ChoosePhotoActions(int resId, GetPhotoAction getPhotoAction, Permission... permissions) {
        this.resId = resId;
        mGetPhotoAction = getPhotoAction;
        // The varargs are copied into a list, which is empty for every constant except GALLERY, so
        // takePhoto skips the permission check for the others.
        mPermissions = new ArrayList<>(Arrays.asList(permissions));
    }

    @Override
    public String toString(Context context) {
        Resources resources = context.getResources();
        return resources.getString(resId);
    }

    @Override
    public int getId() {
        // The id is the ordinal, so reordering the constants changes the ids the dialog reports.
        return ordinal();
    }

    @Override
    public int getIconResId() {
        return 0;
    }

    @Override
    public String getTag(Context context) {
        return null;
    }

    public void takePhoto(Fragment tryFragment, GetPhotoListener listener) throws PermissionAccess.PermissionException {
        if (!mPermissions.isEmpty()) {
            // If ensureGranted throws PermissionException, it propagates to the caller and
            // getPhoto is never called.
            new PermissionAccess(tryFragment.getActivity(), mPermissions).ensureGranted();
        }
        mGetPhotoAction.getPhoto(tryFragment, listener);
    }

    public static ChoosePhotoActions[] getActions(boolean hasAnyCamera, boolean hasFrontCamera) {
        // The front camera is checked first, so hasFrontCamera=true yields FRONT_CAMERA even when
        // hasAnyCamera is false; CAMERA appears only when a camera exists but no front one.
        if (hasFrontCamera) {
            return new ChoosePhotoActions[] {FRONT_CAMERA, GALLERY, OTHER_APP};
        } else if (hasAnyCamera) {
            return new ChoosePhotoActions[] {CAMERA, GALLERY, OTHER_APP};
        } else
            return new ChoosePhotoActions[] {GALLERY, OTHER_APP};
    }
}
