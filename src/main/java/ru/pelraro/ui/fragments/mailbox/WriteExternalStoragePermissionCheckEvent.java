/*
 * Fixes the permission of a PermissionCheckEvent to WRITE_EXTERNAL_STORAGE, so subclasses supply
 * only the owner and their own work.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.logic.content.Permission;

/**
 * Access event that needs the external storage to be writable: before its work runs, checks that
 * the write permission is granted for the owning fragment.
 */
public abstract class WriteExternalStoragePermissionCheckEvent<T extends MailboxBaseFragment, C> extends PermissionCheckEvent<T, C> {
    /**
     * Kept fixed so that serialized instances still match this class.
     */
    private static final long serialVersionUID = 3964163618046512127L;

    protected WriteExternalStoragePermissionCheckEvent(T owner) {
        super(owner, Permission.WRITE_EXTERNAL_STORAGE);
    }
}
