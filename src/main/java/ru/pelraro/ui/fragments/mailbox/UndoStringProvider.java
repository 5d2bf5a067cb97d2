/*
 * Supplies the undo snackbar text for each mail operation. Each text is resolved against the
 * Context passed in at call time, not against one stored in the provider.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import java.io.Serializable;

/**
 * Texts of the undo snackbar shown after an operation on mails; travels in the arguments of the
 * result dialogs, so it is Serializable.
 */
public interface UndoStringProvider extends Serializable {

    String getFlagMessage(Context context);

    String getUnflagMessage(Context context);

    String getReadMessage(Context context);

    String getUnreadMessage(Context context);

    String getSpamMessage(Context context);

    String getUnspamMessage(Context context);

    /**
     * The caller passes the name of the target folder for use in the text.
     */
    String getMoveToFolderMessage(Context context, String folderName);

    String getMoveToTrashMessage(Context context);

    String getArchiveMessage(Context context);

    String getDeletedMessages(Context context);
}
