/*
 * Confirmation step before the selected entities are moved to a folder. The folder id goes through
 * the argument builder and the message goes under "extra_message". onResultReady opens
 * MoveToFolderCompleteDialog with them, for the same target fragment, under the
 * MOVE_WITH_META_THREADS request code.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.my.mail.R;

import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.ui.RequestCode;

public class MoveToFolderDialog extends BaseActionDialog {

    public static MoveToFolderDialog newInstance(@NonNull String selectedEntityString, @NonNull EditorFactory factory, long folderId) {
        MoveToFolderDialog fragment = new MoveToFolderDialog();
        fragment.setArguments(createArguments(selectedEntityString, factory, folderId));
        return fragment;
    }

    private static Bundle createArguments(String selectedEntityString, EditorFactory factory, long folderId) {
        Bundle args = builder()
                .setTitle(R.string.mapp_move_dialog_title)
                .setFolderId(folderId)
                .setEditorFactory(factory)
                .build();
        args.putString("extra_message", selectedEntityString);
        return args;
    }

    @Override
    protected String getMessage() {
        return getArguments().getString("extra_message");
    }

    private long getFolderId() {
        // Bundle.getLong returns 0 when nothing is stored under "folder_id", so this relies on
        // setFolderId writing that key.
        return getArguments().getLong("folder_id");
    }

    @Override
    protected void onResultReady() {
        ActionResultDialog dialog = MoveToFolderCompleteDialog.newInstance(getEditorFactory(), getFolderId());
        dialog.setTarget(getTargetFragment(), RequestCode.MOVE_WITH_META_THREADS);
        // State loss is allowed, so the add does not throw once the activity has saved its state.
        getFragmentManager().beginTransaction().add(dialog, "MoveWithMetaThreadsComplete").commitAllowingStateLoss();
    }

    @Override
    public boolean isShowAgainEnabled() {
        return false;
    }
}
