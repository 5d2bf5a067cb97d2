/*
 * Builds the list from the serialized actions through DialogItemsAdapter. A tap wraps the row's
 * action into an Intent, lets subclasses add extras, sends the intent and closes the list. The
 * adapter is made anew in every onCreateDialog, so after recreation it is rebuilt from the same
 * arguments.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.ui.fragments.adapter.DialogItemsAdapter;
import ru.pelraro.uikit.dialog.AlertDialog;

/**
 * A list of actions to pick one from. The actions come in the "actions" argument, the title in
 * "title_res_id" or "title_string". The picked action goes back to the target in the
 * "extra_item_click_action" extra with RESULT_OK; leaving the list sends RESULT_CANCELED.
 */
public class DialogItems extends ResultReceiverDialog {

    /**
     * One row of the list.
     */
    public interface AttachAction {

        String toString(Context context);

        /**
         * The view tag of the row, or null.
         */
        String getTag(Context context);

        int getId();

        /**
         * 0 for a row without icon.
         */
        int getIconResId();
    }

    /**
     * Null until onCreateDialog runs, and onItemClick and getAdapter rely on it.
     */
    private DialogItemsAdapter<AttachAction> adapter;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        adapter = new DialogItemsAdapter<>(getActivity(), readActions());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = getDialogTitle();
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onItemClick(which);
            }
        });
        builder.applyDefaultStyle();
        return builder.create().getDialog();
    }

    private List<AttachAction> readActions() {
        List<AttachAction> actions = new ArrayList<>();
        // The actions are stored as one serialized array, and each element must be an AttachAction
        // or the cast throws. A missing array gives an empty list.
        Object[] items = (Object[]) getArguments().getSerializable("actions");
        if (items != null) {
            for (Object item : items) {
                actions.add((AttachAction) item);
            }
        }
        return actions;
    }

    private String getDialogTitle() {
        int titleResId = getArguments().getInt("title_res_id");
        // A resource id wins over the plain string. With id 0 the plain string is used, and with
        // neither the title is null, so no title row is set.
        return titleResId != 0 ? getString(titleResId) : getArguments().getString("title_string");
    }

    private void onItemClick(int which) {
        Intent intent = new Intent();
        // The action must itself be Serializable to go into the Intent, which the AttachAction
        // interface alone does not require.
        intent.putExtra("extra_item_click_action", (Serializable) adapter.getItemAt(which));
        // Extras are added before the result is sent, so subclasses can still change the intent.
        putItemExtras(intent, which);
        sendResult(Activity.RESULT_OK, intent);
        dismissAllowingStateLoss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        sendCanceledResult();
    }

    /**
     * Adds what a subclass hands back with the picked row.
     */
    protected void putItemExtras(Intent intent, int which) {
    }

    protected DialogItemsAdapter<AttachAction> getAdapter() {
        return adapter;
    }
}
