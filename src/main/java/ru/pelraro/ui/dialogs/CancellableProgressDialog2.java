/*
 * Progress dialog with a fixed resource message that ignores outside touches and cancels an
 * attached command when the dialog is cancelled.
 */
package ru.pelraro.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.mailbox.cmd.Cancellable;
import ru.pelraro.uikit.dialog.LoadingDialog;

public class CancellableProgressDialog2 extends ProgressDialog {

    private Cancellable loadCommand;

    public static CancellableProgressDialog2 newInstance(Context context) {
        CancellableProgressDialog2 dlg = new CancellableProgressDialog2();
        dlg.setArguments(createArguments(context.getString(R.string.send_mail_scale_image_attachments_progress)));
        return dlg;
    }

    /**
     * May be set after the dialog is shown; if it is never set, cancelling only closes the dialog.
     */
    public void setCommand(Cancellable command) {
        loadCommand = command;
    }

    @Override
    protected LoadingDialog createDialog(Bundle savedInstanceState) {
        LoadingDialog progressDialog = super.createDialog(savedInstanceState);
        // Overrides the base's outside-touch setting; the base still leaves back-press cancelling
        // on.
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (loadCommand != null) {
            loadCommand.cancel();
        }
    }
}
