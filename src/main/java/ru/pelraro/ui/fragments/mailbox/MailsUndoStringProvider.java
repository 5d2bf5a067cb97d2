/*
 * Supplies the undo messages for a batch action on mails, each taken from a plural resource by the
 * number of mails involved. Every method reads its own plural with the same count, set at
 * construction, so the wording matches how many mails the action touched.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import com.my.mail.R;

public class MailsUndoStringProvider  implements UndoStringProvider {

    private static final long serialVersionUID = -5142187904839408545L;

    /**
     * Selects the plural form under the current locale's rules; the value is not checked, so zero
     * or a negative number goes straight to the lookup.
     */
    private int count;
    MailsUndoStringProvider(int count) {
        this.count = count;
    }

    @Override
    public String getFlagMessage(Context context) {
        return context.getResources().getQuantityString(R.plurals.undoMessageFlag, count);
    }

    @Override
    public String getUnflagMessage(Context context) {
        return context.getResources().getQuantityString(R.plurals.undoMessageUnflag, count);
    }

    @Override
    public String getReadMessage(Context context) {
        return context.getResources().getQuantityString(R.plurals.undoMessageRead, count);
    }

    @Override
    public String getUnreadMessage(Context context) {
        return context.getResources().getQuantityString(R.plurals.undoMessageUnread, count);
    }

    @Override
    public String getSpamMessage(Context context) {
        return context.getResources().getQuantityString(R.plurals.undoMessageSpam, count);
    }

    @Override
    public String getUnspamMessage(Context context) {
        return context.getResources().getQuantityString(R.plurals.undoMessageUnspam, count);
    }

    @Override
    public String getMoveToFolderMessage(Context context, String folderName) {
        int format = R.plurals.undoMessageMovedToFolder;
        // The plural pattern takes the folder name as a format argument, filled in by
        // String.format with the default locale.
        return String.format(context.getResources().getQuantityString(format, count), folderName);
    }

    @Override
    public String getMoveToTrashMessage(Context context) {
        return context.getResources().getQuantityString(R.plurals.undoMessageMovedToTrash, count);
    }

    @Override
    public String getArchiveMessage(Context context) {
        return context.getResources().getQuantityString(R.plurals.undoMessageArchived, count);
    }

    @Override
    public String getDeletedMessages(Context context) {
        return context.getResources().getQuantityString(R.plurals.undoMessageRemoved, count);
    }
}
