/*
 * Picks the save-to-cloud progress by argument type: a whole message gets the multiple-attachment
 * progress, and a single Attach gets the single one.
 */
package ru.pelraro.ui.dialogs;

import android.content.res.Resources;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailMessageContent;

/**
 * The progress of saving to the cloud: all attachments of a letter, or one of them.
 */
public final class SaveToCloudProgressFactory {

    private SaveToCloudProgressFactory() {
    }

    public static SaveToCloudBaseProgress create(Resources resources, MailMessageContent message) {
        return SaveToCloudMultipleProgress.newInstance(resources, message);
    }

    /**
     * This overload does not use the resources argument.
     */
    public static SaveToCloudBaseProgress create(Resources resources, Attach attach) {
        return SaveToCloudSingleProgress.newInstance(attach);
    }
}
