/*
 * Lists mail folders as targets for a move, with a dark icon chosen by folder kind. Rows whose
 * folder id is in an excluded list are disabled. That list is copied once at construction, so
 * later changes to the caller's list have no effect.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.View;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.Folder;

public class FolderMoveAdapter extends MailFoldersAdapter {

    private final List<Long> excludedIds = new ArrayList<Long>();

    public FolderMoveAdapter(Context context, List<Long> excludedIds) {
        super(context, R.layout.folder_move_list_item);
        // Null is read as "exclude nothing".
        if (excludedIds != null) {
            this.excludedIds.addAll(excludedIds);
        }
    }

    @Override
    protected int getFolderIcon(Folder folderEntity) {
        // The cast assumes every folder in this adapter is a MailBoxFolder; any other Folder
        // throws ClassCastException.
        MailBoxFolder boxFolder = (MailBoxFolder) folderEntity;
        // The first match wins, so a restricted folder gets the lock icon even when it is also,
        // say, the inbox. A folder matching no kind gets the plain folder icon.
        if (boxFolder.isAccessRestricted()) {
            return R.drawable.ic_folder_lock_dark;
        } else if (MailBoxFolder.isIncoming(boxFolder)) {
            return R.drawable.ic_folder_inbox_dark;
        } else if (MailBoxFolder.isSpam(boxFolder)) {
            return R.drawable.ic_folder_spam_dark;
        } else if (MailBoxFolder.isSent(boxFolder)) {
            return R.drawable.ic_folder_sent_dark;
        } else if (MailBoxFolder.isDraft(boxFolder)) {
            return R.drawable.ic_folder_drafts_dark;
        } else if (MailBoxFolder.isTrash(boxFolder)) {
            return R.drawable.ic_folder_trash_dark;
        } else if (MailBoxFolder.isAllMail(boxFolder)) {
            return R.drawable.ic_folder_archive_dark;
        } else if (MailBoxFolder.isDiscounts(boxFolder)) {
            return R.drawable.ic_folder_discounts_dark;
        } else if (MailBoxFolder.isMailings(boxFolder)) {
            return R.drawable.ic_folder_mailings_dark;
        } else if (MailBoxFolder.isSocials(boxFolder)) {
            return R.drawable.ic_folder_users_dark;
        } else if (MailBoxFolder.isOutbox(boxFolder)) {
            return R.drawable.ic_folder_outbox_dark;
        }
        return R.drawable.ic_folder_dark;
    }

    @Override
    protected void bindHolder(Folder folder, View convertView, int position, ViewHolder folderHolder) {
        super.bindHolder(folder, convertView, position, folderHolder);
        // The row's enabled look is set from isEnabled, so it matches whether the list lets the
        // row be clicked.
        convertView.setEnabled(isEnabled(position));
    }

    @Override
    protected ViewHolder createHolder(View root) {
        // A plain ViewHolder; the root view passed in is not used here.
        return new ViewHolder();
    }

    // folders the messages can't be moved to are shown disabled
    @Override
    public boolean isEnabled(int position) {
        long id = getFolder(position).getId();
        // The long id is boxed to a Long and looked up in the list by equality, one entry at a
        // time.
        return !excludedIds.contains(id);
    }
}
