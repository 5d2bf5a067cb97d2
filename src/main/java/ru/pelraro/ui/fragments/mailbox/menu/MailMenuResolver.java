/*
 * Builds a Resolution for the letter screen's menu: an ordered map from menu item id to an enabled
 * flag, which MenuApplier then applies by showing the listed items and hiding the rest. The folder
 * id, whether the content is loaded, whether the sender is muted and whether a reminder is set
 * decide which ids go in and which of them are enabled.
 */
package ru.pelraro.ui.fragments.mailbox.menu;

import android.content.Context;
import android.support.annotation.Nullable;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.mailbox.menu.actions.UnsubscribeAction;

/**
 * Works out the menu of an opened letter from its folder and content: spam or no spam, archive
 * outside the archive, unsubscribe for newsletters, mute or unmute for the sender, a reminder
 * while none is set, and the attachment actions when there are attachments. Actions that need
 * the letter's content stay disabled until it is loaded.
 */
public class MailMenuResolver {

    private static final long SPAM_FOLDER_ID = 950L;
    private static final long ARCHIVE_FOLDER_ID = 500009L;

    private final Context context;

    public MailMenuResolver(Context context) {
        this.context = context;
    }

    public Resolution resolve(HeaderInfo headerInfo, @Nullable MailMessageContent content, boolean senderMuted,
                              boolean reminderSet) {
        // A null content means the letter body is not loaded yet; the items that need it are
        // listed but disabled.
        boolean loaded = content != null;
        long folderId = headerInfo.getFolderId();
        // LinkedHashMap keeps the items in the order they are added here.
        Map<Integer, Boolean> items = new LinkedHashMap<>();
        items.put(R.id.toolbar_mailview_action_delete, true);
        if (folderId != ARCHIVE_FOLDER_ID) {
            items.put(R.id.toolbar_mailview_action_archive, true);
        }
        items.put(R.id.toolbar_mailview_action_move, true);
        // Exactly one of spam and unspam is added: in the folder with SPAM_FOLDER_ID the letter
        // can only be taken out of spam.
        items.put(folderId == SPAM_FOLDER_ID ? R.id.toolbar_mailview_action_unspam : R.id.toolbar_mailview_action_spam, true);
        items.put(R.id.toolbar_mailview_action_change_cat, loaded);
        if (!reminderSet) {
            items.put(R.id.toolbar_mailview_action_remind, loaded);
        }
        items.put(R.id.toolbar_mailview_action_redirect, loaded);
        if (new UnsubscribeAction(context).isUnsubscribable(headerInfo, content)) {
            items.put(R.id.toolbar_mailview_action_unsubscribe, true);
        }
        // Likewise one of mute and unmute is added, chosen by senderMuted, and it is enabled only
        // when the content is loaded.
        items.put(senderMuted ? R.id.toolbar_mailview_action_unmute : R.id.toolbar_mailview_action_mute, loaded);
        items.put(R.id.toolbar_mailview_action_print, loaded);
        items.put(R.id.toolbar_mailview_action_save_as_pdf, loaded);
        // The && keeps content from being read when it is null.
        if (loaded && content.getAttachCount() > 0) {
            items.put(R.id.toolbar_mailview_action_save_to_cloud, true);
            items.put(R.id.toolbar_mailview_action_save_all_attachments, true);
            items.put(R.id.toolbar_mailview_action_share_all_attachments, true);
        }
        return new Resolution(items);
    }
}
