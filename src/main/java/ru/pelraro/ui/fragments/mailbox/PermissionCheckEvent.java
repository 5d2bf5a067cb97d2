/*
 * Serves as the base for access events owned by a mailbox fragment that need one permission.
 * access builds an AccessChecker from the owner's activity, the data manager and its main profile,
 * then checks that permission. When access is granted, onAccess hands the event back to the
 * owner's access provider to run its work.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.AccessChecker;
import ru.pelraro.logic.content.impl.CommonDataManager;

public abstract class PermissionCheckEvent<T extends MailboxBaseFragment, C> extends FragmentAccessEvent<T, C> {
    private static final long serialVersionUID = -1570792137325310619L;

    /**
     * Fixed at construction and checked on every access call.
     */
    private final Permission mPermission;


    protected PermissionCheckEvent(T owner, Permission permission) {
        super(owner);
        mPermission = permission;
    }

    @Override
    public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
        Fragment fragment = (Fragment) getOwnerOrThrow();
        CommonDataManager manager = getDataManagerOrThrow();
        Context context = fragment.getActivity();
        AccessChecker accessChecker = new AccessChecker(context, manager.getMainProfile(), manager);
        accessChecker.checkPermissions(mPermission);
    }

    /**
     * Access granted after the permission was asked for: the work runs now.
     */
    @Override
    protected void onAccess(@NonNull T owner) {
        super.onAccess(owner);
        owner.getAccessProvider().execute(this);
    }
}
