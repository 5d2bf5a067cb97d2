/*
 * Base access event for filter progress dialogs that adds dismissal of the owner dialog to the
 * PIN, auth and data-manager-not-ready denials and to cancellation.
 */
package ru.pelraro.ui.dialogs;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailContentApi;

abstract class FilterDialogFragmentAccessEvent<T extends ActionResultDialog, C> extends FragmentAccessEvent<T, C> {

    protected FilterDialogFragmentAccessEvent(T owner) {
        super(owner);
    }

    @Override
    public void onPinAccessDenied(AccessCallBack accessCallBack) {
        super.onPinAccessDenied(accessCallBack);
        getOwnerOrThrow().dismissAllowingStateLoss();
    }

    @Override
    public void onAuthAccessDenied(AccessCallBack accessCallBack, MailboxProfile mailboxProfile) {
        super.onAuthAccessDenied(accessCallBack, mailboxProfile);
        getOwnerOrThrow().dismissAllowingStateLoss();
    }

    @Override
    public void onDataManagerNotReady(AccessCallBack accessCallBack, MailContentApi manager) {
        super.onDataManagerNotReady(accessCallBack, manager);
        getOwnerOrThrow().dismissAllowingStateLoss();
    }

    @Override
    public boolean onCancelled() {
        T dialog = getOwner();
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
        return true;
    }
}
