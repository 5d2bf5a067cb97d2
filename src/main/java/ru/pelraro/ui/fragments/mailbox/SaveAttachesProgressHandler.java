/*
 * Shows attachment download progress inside the target fragment's "save_all_attaches_dialog"
 * progress dialog. Each DownloadProgress is reduced to a file name and a loaded count. On every
 * update the dialog is looked up by tag, and nothing happens while it is missing or hidden. The
 * message is a localized downloading label followed by the file name, cut to the width of the
 * message view.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.text.TextUtils;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.data.cmd.server.ServerAttachCommand;
import ru.pelraro.logic.content.ProgressDetachable;
import ru.pelraro.ui.dialogs.ProgressDialogFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SaveAttachesProgressHandler")
public class SaveAttachesProgressHandler<T extends MailboxBaseFragment> extends ProgressDetachable<T, ServerAttachCommand.DownloadProgress> {
    private static final long serialVersionUID = 7932657260586580446L;
    private static final transient Log log = Log.getLog(SaveAttachesProgressHandler.class);

    public SaveAttachesProgressHandler(T progressTarget) {
        super(progressTarget);
    }

    @Override
    protected void onProgressUpdate(ServerAttachCommand.DownloadProgress progress) {
        updateProgress(progress.getFileName(), progress.getLoaded(), progress.getTotal());
    }

    private ProgressDialogFragment findSaveDialog(T progressTarget, String dialogTag) {
        return (ProgressDialogFragment) progressTarget.getFragmentManager().findFragmentByTag(dialogTag);
    }

    private void updateProgress(String fileName, long loaded, long total) {
        // The dialog is found again on every update, so no reference to it is kept between
        // updates.
        ProgressDialogFragment progressDialog = findSaveDialog(getProgressTarget(), "save_all_attaches_dialog");
        if (progressDialog != null && progressDialog.isShowing()) {
            TextView messageTextView = progressDialog.getMessageView();
            // A name wider than the message view is cut at the end with an ellipsis, using the
            // view's paint and its current width.
            CharSequence fileNameEllipsized = TextUtils.ellipsize(fileName, messageTextView.getPaint(), messageTextView.getWidth(), TextUtils.TruncateAt.END);
            // %n inserts the platform line separator, so the label sits on the first line and the
            // file name on the second.
            progressDialog.setMessage(String.format("%s%n%s", getProgressTarget().getResources().getString(R.string.downloading_attachment),
                    fileNameEllipsized));
            // The loaded count is narrowed from long to int to become the dialog's progress value.
            progressDialog.setProgress((int) loaded);
        }
    }
}
