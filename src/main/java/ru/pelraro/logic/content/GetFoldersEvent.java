/*
 * Loads an account's folders in order through the shared data manager and delivers the list to the
 * owning fragment's onFoldersReceived. It extends FragmentAccessEventBase directly, so it has no
 * onAccess hook. The event is still removed from the access provider when handle sees it complete.
 */
package ru.pelraro.logic.content;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import java.util.List;

import ru.pelraro.access.PresenterOwner;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.ui.fragments.mailbox.FoldersCallback;

public abstract class GetFoldersEvent<T extends Fragment & FoldersCallback & PresenterOwner & AccessProvider> extends FragmentAccessEventBase<T, MailContentApi.FolderOrderCallback> {

    private static final long serialVersionUID = -4528059396740441892L;
    private final String mAccount;

    protected GetFoldersEvent(T owner, String account) {
        super(owner);
        mAccount = account;
    }

    @Override
    public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
        getDataManagerOrThrow().loadFoldersOrdered(mAccount, this);
    }

    @NonNull
    @Override
    protected MailContentApi.FolderOrderCallback getCallHandler(@NonNull final T owner) {
        return new MailContentApi.FolderOrderCallback() {
            @Override
            public void onLoaded(List<MailBoxFolder> folderList) {
                // The list is passed on as received, with no null check, so the fragment receives
                // whatever the loader returns.
                owner.onFoldersReceived(folderList);
            }

            @Override
            public void onError() {
            }
        };
    }
}
