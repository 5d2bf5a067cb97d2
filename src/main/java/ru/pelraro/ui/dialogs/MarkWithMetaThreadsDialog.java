/*
 * Confirmation step before a mark operation is applied to the selected entities. The message, the
 * editor factory and the operation travel in the fragment arguments, so they survive recreation.
 * onResultReady then opens MarkCompleteDialog for the same target fragment under the
 * MARK_WITH_META_THREADS request code.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.my.mail.R;

import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.ui.RequestCode;

public class MarkWithMetaThreadsDialog extends BaseActionDialog {

    public static MarkWithMetaThreadsDialog newInstance(@NonNull String selectedEntityString,
                                                        @NonNull EditorFactory factory,
                                                        MarkOperation cmdParam) {
        MarkWithMetaThreadsDialog fragment = new MarkWithMetaThreadsDialog();
        fragment.setArguments(createArguments(selectedEntityString, factory, cmdParam));
        return fragment;
    }

    private static Bundle createArguments(String selectedEntityString,
                                          EditorFactory factory,
                                          MarkOperation cmdParam) {
        Bundle args = builder()
                .setTitle(R.string.mapp_mark_dialog_title)
                .setEditorFactory(factory)
                .build();
        args.putString("extra_message", selectedEntityString);
        // Stored as a Serializable; getOperation casts it back, and a null operation comes back as
        // null.
        args.putSerializable("extra_operation", cmdParam);
        return args;
    }

    @Override
    protected String getMessage() {
        return getArguments().getString("extra_message");
    }

    private MarkOperation getOperation() {
        return (MarkOperation) getArguments().getSerializable("extra_operation");
    }

    @Override
    protected void onResultReady() {
        // Takes the operation from the arguments rather than from a field, so it is still
        // available after the fragment is recreated.
        ActionResultDialog dialog = MarkCompleteDialog.newInstance(getEditorFactory(), getOperation());
        dialog.setTarget(getTargetFragment(), RequestCode.MARK_WITH_META_THREADS);
        // State loss is allowed, so the add does not throw after the activity has saved its state.
        getFragmentManager().beginTransaction().add(dialog, "MarkWithMetaThreadsComplete").commitAllowingStateLoss();
    }

    @Override
    public boolean isShowAgainEnabled() {
        return false;
    }
}
