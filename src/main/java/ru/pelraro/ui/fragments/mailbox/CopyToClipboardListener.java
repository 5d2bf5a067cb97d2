/*
 * Copies a fixed piece of text to the system clipboard when a view is tapped or long-pressed, then
 * shows a confirmation message through the app reporter. Both click paths go through onCopy, which
 * copies first and reports second. The clip label and the message are string resource ids,
 * resolved against the clicked view's context at the moment of copying.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.StringRes;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.util.reporter.DefaultAppReporter;

public class CopyToClipboardListener implements View.OnClickListener, View.OnLongClickListener {

    @StringRes
    private final int labelResId;
    @StringRes
    private final int toastResId;
    private final String textToCopy;

    public CopyToClipboardListener(@StringRes int labelResId, String textToCopy) {
        // Falls back to the default copied-to-clipboard message when no custom message id is
        // given.
        this(labelResId, textToCopy, R.string.copied_to_clipboard_toast);
    }

    public CopyToClipboardListener(@StringRes int labelResId, String textToCopy, @StringRes int toastResId) {
        this.labelResId = labelResId;
        this.textToCopy = textToCopy;
        this.toastResId = toastResId;
    }

    @Override
    public boolean onLongClick(View v) {
        onCopy(v.getContext());
        // Returning true consumes the long press, so no click or context menu follows it.
        return true;
    }

    @Override
    public void onClick(View v) {
        onCopy(v.getContext());
    }

    public void onCopy(Context context) {
        copyToClipboard(context);
        reportCopy(context);
    }

    private void copyToClipboard(Context context) {
        // The clip holds one plain-text item. Its label string is resolved here on each copy
        // rather than stored when the listener is built.
        ClipData clipData = new ClipData(
                context.getString(labelResId), new String[]{"text/plain"},
                new ClipData.Item(textToCopy));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(clipData);
    }

    private void reportCopy(Context context) {
        DefaultAppReporter.from(context)
                .createBuilder()
                .setMessage(toastResId)
                .show();
    }
}
