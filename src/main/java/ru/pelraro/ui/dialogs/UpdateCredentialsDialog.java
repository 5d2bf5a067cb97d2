/*
 * Non-cancelable list dialog that offers sign in, disconnect or cancel for one account whose
 * credentials need updating. The account login travels in the arguments and is added to the result
 * intent of the chosen item.
 */
package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.data.entities.MailboxProfile;

public class UpdateCredentialsDialog extends DialogItems {

    public static UpdateCredentialsDialog newInstance(Context context, MailboxProfile accountProfile) {
        UpdateCredentialsDialog dialog = new UpdateCredentialsDialog();
        dialog.setArguments(createArguments(context, accountProfile));
        return dialog;
    }

    protected static Bundle createArguments(Context context, MailboxProfile accountProfile) {
        Bundle bundle = new Bundle();
        // All three enum actions, in declaration order.
        bundle.putSerializable("actions", UpdateCredentialsActions.values());
        String title = context.getString(R.string.update_credentials_dialog_title, accountProfile.getLogin());
        bundle.putString("title_string", title);
        // Stored with putSerializable but read with getString in putItemExtras; this works because
        // the value is a String.
        bundle.putSerializable("login", accountProfile.getLogin());

        return bundle;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Neither the back button nor a touch outside closes the dialog, so one of the actions has
        // to be picked.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    protected void putItemExtras(Intent intent, int resId) {
        super.putItemExtras(intent, resId);
        // Added after the base extras, so every chosen item's intent also names the account.
        intent.putExtra("login", getArguments().getString("login"));
    }

    public enum UpdateCredentialsActions implements AttachAction {
        SIGN_IN(R.string.sign_in, R.string.tag_sign_in),
        DISCONNECT(R.string.update_credentials_dialog_disconnect, R.string.tag_disconnect),
        CANCEL(R.string.cancel, R.string.tag_cancel);



        /**
         * String resources for the item label and for the item tag.
         */
        int resId;
        int tagResId;
        UpdateCredentialsActions(int resId, int tagResId) {
            this.resId = resId;
            this.tagResId = tagResId;
        }

        @Override
        public String toString(Context context) {
            return context.getResources().getString(resId);
        }

        @Override
        public String getTag(Context context) {
            return context.getResources().getString(tagResId);
        }

        @Override
        public int getId() {
            // The id is the ordinal, so SIGN_IN is 0, DISCONNECT 1 and CANCEL 2; reordering the
            // constants changes these ids.
            return this.ordinal();
        }

        @Override
        public int getIconResId() {
            // Every action reports 0 as its icon resource.
            return 0;
        }
    }


}
