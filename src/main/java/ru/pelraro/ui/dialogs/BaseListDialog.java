/*
 * Shows the folders as an alert list. onCreateDialog builds the adapter, then loadData queues a
 * LoadFoldersEvent on the access provider, which fills the adapter with the account's folders
 * filtered by MailFolder.foldersWithoutAllMail. A tap calls onFolderPicked, which builds the
 * move-complete progress dialog from the serialized factories in the arguments, passes on the
 * target and request code, adds it and reports RESULT_OK with folder_id. A cancel is reported as
 * such. Subclasses change the list through createAdapter and the pick through onFolderPicked.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.Folder;
import ru.pelraro.logic.content.EmptyHolder;
import ru.pelraro.logic.content.MailFolder;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;
import ru.pelraro.ui.fragments.adapter.FolderMoveAdapter;
import ru.pelraro.ui.fragments.adapter.MailFoldersAdapter;
import ru.pelraro.uikit.dialog.AlertDialog;

/**
 * The list of the account's folders to pick one from, without those in "exclude_ids". As it
 * stands it moves the mail of "editor_factory" to the picked folder, with the undo offer of the
 * move-complete dialog its factory makes.
 */
public class BaseListDialog extends BaseDialogFragment {

    private MailFoldersAdapter adapter;

    /**
     * All collaborators go into the arguments as Serializables, so they survive the fragment being
     * recreated. excludeIds is varargs, so passing none stores an empty array.
     */
    public static BaseListDialog newInstance(@StringRes int title, EditorFactory editorFactory,
                                             UndoListenerFabric undoListeners, UndoStringProvider strings,
                                             MoveCompleteDialogAbstractFactory completeDialogFactory, long... excludeIds) {
        BaseListDialog dialog = new BaseListDialog();
        Bundle args = createArguments(title, editorFactory, excludeIds);
        args.putSerializable("extra_undo_listeners", undoListeners);
        args.putSerializable("undo_messages_provider", strings);
        args.putSerializable("extra_complete_dialog_factory", completeDialogFactory);
        dialog.setArguments(args);
        return dialog;
    }

    protected static Bundle createArguments(@StringRes int title, @Nullable EditorFactory editorFactory, long... excludeIds) {
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putSerializable("editor_factory", editorFactory);
        args.putLongArray("exclude_ids", excludeIds);
        return args;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The adapter must exist before loadData, because the event later writes the folders into
        // getAdapter().
        adapter = createAdapter(getActivity());
        loadData();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        int title = getArguments().getInt("title");
        // Title 0 means the list has no title row.
        if (title != 0) {
            builder.setTitle(title);
        }
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the folder at the tapped position from the adapter's current list.
                onFolderPicked(adapter.getFolder(which));
                dismissAllowingStateLoss();
            }
        });
        builder.applyDefaultStyle();
        return builder.create().getDialog();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or a tap outside the list reports a cancel to the target.
        sendCanceledResult();
    }

    protected List<Long> getExcludedIds() {
        List<Long> ids = new ArrayList<>();
        // A missing array yields an empty list, so nothing is excluded.
        long[] excluded = getArguments().getLongArray("exclude_ids");
        if (excluded != null) {
            for (long id : excluded) {
                ids.add(id);
            }
        }
        return ids;
    }

    protected MailFoldersAdapter createAdapter(Context context) {
        return new FolderMoveAdapter(context, getExcludedIds());
    }

    /**
     * Loads the folders of the current account into the list.
     */
    protected void loadData() {
        // The list stays as createAdapter left it until the event sets the folders.
        getAccessProvider().execute(new LoadFoldersEvent(this));
    }

    public MailFoldersAdapter getAdapter() {
        return adapter;
    }

    /**
     * Moves the mail to the picked folder.
     */
    protected void onFolderPicked(Folder folder) {
        Bundle args = getArguments();
        EditorFactory editorFactory = (EditorFactory) args.getSerializable("editor_factory");
        MoveCompleteDialogAbstractFactory factory = (MoveCompleteDialogAbstractFactory) args.getSerializable("extra_complete_dialog_factory");
        UndoListenerFabric undoListeners = (UndoListenerFabric) args.getSerializable("extra_undo_listeners");
        // Without an editor factory or a dialog factory nothing is moved and no result is sent,
        // though the list still closes after the click.
        if (editorFactory == null || factory == null) {
            return;
        }
        long folderId = folder.getId();
        ActionResultDialog moveDialog = factory.createMoveCompleteDialog(folderId, editorFactory,
                (UndoStringProvider) args.getSerializable("undo_messages_provider"),
                undoListeners != null ? undoListeners.getForFolder(folderId) : null);
        if (getTargetFragment() != null) {
            moveDialog.setTargetFragment(getTargetFragment(), getTargetRequestCode());
        }
        moveDialog.setRequestCode(getRequestCode());
        // The move dialog is added as a fragment of its own, so it runs its operation after this
        // list is dismissed. The OK result with folder_id is sent right after the add is queued.
        getFragmentManager().beginTransaction().add(moveDialog, "MoveCompleteDialog").commitAllowingStateLoss();
        sendResult(Activity.RESULT_OK, new Intent().putExtra("folder_id", folderId));
    }

    private static class LoadFoldersEvent extends FragmentAccessEvent<BaseListDialog, EmptyHolder> {

        private static final long serialVersionUID = -2467012358112954339L;

        protected LoadFoldersEvent(BaseListDialog owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // Reads the folders through the data manager with this event's holder, filters them
            // and hands them to the owner's adapter. onEventComplete is reached only if none of
            // these steps throws.
            List<MailBoxFolder> folders = MailFolder.foldersWithoutAllMail(getDataManagerOrThrow().getFolders(holder));
            getOwnerOrThrow().getAdapter().setFolders(folders);
            onEventComplete();
        }

        @NonNull
        @Override
        protected EmptyHolder getCallHandler(@NonNull BaseListDialog owner) {
            // The event needs no result handling, so it gets an empty holder.
            return new EmptyHolder();
        }
    }
}
