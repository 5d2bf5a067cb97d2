/*
 * Two-button confirmation dialog that reads its title, message and button labels from the
 * arguments. Each text is either a resource id or a plain string under a second key. The positive
 * button sends a positive result and the negative one a cancelled result, both through
 * ResultReceiverDialog.
 */
package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.uikit.dialog.AlertDialog;

public class ConfirmDialog2 extends ResultReceiverDialog {

    public static ConfirmDialog2 newInstance(int title, int message, int okRes, int cancelRes) {
        ConfirmDialog2 dlg = new ConfirmDialog2();
        Bundle args = createArguments(title, message, okRes, cancelRes);
        dlg.setArguments(args);
        return dlg;
    }

    /**
     * Sets only the title and message ids; createArguments adds the button labels on top.
     */
    protected static Bundle createBaseArguments(int title, int message) {
        Bundle args = new Bundle();
        args.putInt("extra_title_res", title);
        args.putInt("extra_message_res", message);

        return args;
    }

    protected static Bundle createArguments(int title, int message, int okRes, int cancelRes) {
        Bundle args = createBaseArguments(title, message);
        args.putInt("extra_ok_res", okRes);
        args.putInt("extra_cancel_res", cancelRes);

        return args;
    }

    protected String getTitle() {
        return resolveString("extra_title", "extra_title_res");
    }

    protected String getMessage() {
        return resolveString("extra_message", "extra_message_res");
    }

    /**
     * A nonzero id under key wins and is resolved as a resource. Otherwise the plain string under
     * str is returned, which is null if absent. Example: "extra_title_res" = 0 and "extra_title" =
     * "Delete?" gives "Delete?". The plain-string keys are never set by the factories here, so
     * callers that want them add them to the Bundle themselves.
     */
    private String resolveString(String str, String key) {
        int id = getArguments().getInt(key);
        if (id != 0) {
            return getString(id);
        }
        return getArguments().getString(str);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getTitle());
        builder.setMessage(getMessage());

        // 0, which is also what a missing key reads as, selects the default OK label; the cancel
        // label is chosen the same way below.
        int ok = getArguments().getInt("extra_ok_res");
        builder.setPositiveButton(ok == 0 ? R.string.ok : ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sendPositiveResult();
            }
        });
        int cancel = getArguments().getInt("extra_cancel_res");
        builder.setNegativeButton(cancel == 0 ? R.string.cancel : cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sendCanceledResult();
            }
        });
        builder.applyDefaultStyle();
        return builder.create().getDialog();
    }
}
