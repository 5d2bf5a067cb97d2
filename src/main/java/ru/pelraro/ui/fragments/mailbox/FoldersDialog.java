/*
 * Folder picker dialog for an account. It hides the folder ids passed in at creation and sends the
 * picked folder's id and name to its target fragment through onActivityResult with RESULT_OK. Two
 * events fill the adapter. A GetFoldersEvent for the account starts in createAdapter. A
 * LoadFoldersEvent from loadData filters the data manager's folders through
 * FolderUtils.foldersWithoutAllMail and sets them straight on the adapter.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.Detachable;
import ru.pelraro.logic.content.EmptyHolder;
import ru.pelraro.logic.content.Folder;
import ru.pelraro.logic.content.FolderUtils;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.ui.dialogs.BaseListDialog;
import ru.pelraro.ui.fragments.adapter.FolderMoveAdapter;
import ru.pelraro.ui.fragments.adapter.MailFoldersAdapter;

public class FoldersDialog extends BaseListDialog implements FoldersCallback {

    @Override
    protected MailFoldersAdapter createAdapter(Context context) {
        Bundle arguments = getArguments();
        String accountName = arguments.getString("extra_account_name");
        // Excluded ids come from the arguments built by createArguments in newInstance.
        MailFoldersAdapter adapter = new FolderMoveAdapter(context, getExcludedIds());
        // The load starts before the adapter is returned, and the folders arrive later through the
        // event.
        loadFolders(context, accountName);
        return adapter;
    }

    @Override
    protected void loadData() {
        getAccessProvider().execute(new LoadFoldersEvent(this));
    }

    @Override
    public void onFoldersReceived(List<MailBoxFolder> folders) {
        // Replaces the whole list, dropping whatever either event set before.
        getAdapter().setFolders(folders);
    }

    @Override
    protected void onFolderPicked(Folder folder) {
        // Without a target fragment the pick is dropped and nothing is reported.
        if (getTargetFragment() != null) {
            Intent intent = new Intent();
            intent.putExtra("folder_id", folder.getId());
            intent.putExtra("folder_name", folder.getName(getActivity()));
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
    }

    public static BaseListDialog newInstance(String accountName, @StringRes int title, long... excludeIds) {
        BaseListDialog dialog = new FoldersDialog();
        Bundle args = createArguments(title, null, excludeIds);
        // Stored under the key that createAdapter reads back.
        args.putString("extra_account_name", accountName);
        dialog.setArguments(args);
        return dialog;
    }

    private void loadFolders(Context context, String accountName) {
        getAccessProvider().execute(new GetFoldersEvent(this, accountName));
    }

    private static final class GetFoldersEvent extends ru.pelraro.logic.content.GetFoldersEvent<FoldersDialog> {

        private static final long serialVersionUID = -3217559768437682474L;

        protected GetFoldersEvent(FoldersDialog owner, String accountName) {
            super(owner, accountName);
        }

        /**
         * On completion the event removes itself from the owner's access provider.
         */
        @Override
        public void onEventComplete() {
            // The cast picks the Detachable overload
            getOwnerOrThrow().getAccessProvider().removeDetachable((Detachable) this);
        }
    }

    /**
     * Typed on BaseListDialog, so it needs only the adapter getter, and it uses an EmptyHolder as
     * its call handler.
     */
    private static class LoadFoldersEvent extends FragmentAccessEvent<BaseListDialog, EmptyHolder> {

        private static final long serialVersionUID = 4919152619948761596L;

        protected LoadFoldersEvent(BaseListDialog owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // Filters the data manager's folders, writes them directly into the owner's adapter,
            // then signals completion itself.
            List<MailBoxFolder> folders = FolderUtils.foldersWithoutAllMail(getDataManagerOrThrow().getFolders(holder));
            getOwnerOrThrow().getAdapter().setFolders(folders);
            onEventComplete();
        }

        @Override
        @NonNull
        protected EmptyHolder getCallHandler(@NonNull BaseListDialog owner) {
            return new EmptyHolder();
        }
    }
}
