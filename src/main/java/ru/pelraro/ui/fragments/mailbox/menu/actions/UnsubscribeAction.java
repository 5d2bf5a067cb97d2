/*
 * Decides on unsubscribe from the content alone: both arguments must be present and the content
 * must be a newsletter, so a letter that is not yet loaded never offers it.
 */
package ru.pelraro.ui.fragments.mailbox.menu.actions;

import android.content.Context;
import android.support.annotation.Nullable;

import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.header.HeaderInfo;

/**
 * Whether the reader can unsubscribe from a letter: only a loaded newsletter offers it.
 */
public class UnsubscribeAction {

    private final Context context;

    public UnsubscribeAction(Context context) {
        this.context = context;
    }

    public boolean isUnsubscribable(@Nullable HeaderInfo headerInfo, @Nullable MailMessageContent content) {
        return headerInfo != null && content != null && content.isNewsletter();
    }
}
