/*
 * Classifies mail folders by id and gives the fixed kinds localized names. Each kind test compares
 * an id with one constant; the Folder overloads read getId and pass it to the long overloads, so
 * both forms agree. getName walks the tests in turn and, when none matches, falls back to the name
 * the folder reports itself. Virtual ids are negative: -2, -3 and -4, while isPermamentTrash
 * checks -1.
 */
package ru.pelraro.logic.content;

import android.content.Context;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;

public abstract class MailFolder implements Folder {

    @Override
    public String getName(Context context) {
        // At most one test can match, since every constant differs, so the order does not change
        // the result; the ids of isDiscounts, isMailings and isSocials are missing from the chain
        // and keep the folder's own name.
        if (isIncoming(this)) {
            return context.getString(R.string.inbox_folder);
        } else if (isSpam(this)) {
            return context.getString(R.string.spam_folder);
        } else if (isSent(this)) {
            return context.getString(R.string.sent_folder);
        } else if (isDraft(this)) {
            return context.getString(R.string.drafts_folder);
        } else if (isTrash(this)) {
            return context.getString(R.string.trash_folder);
        } else if (isAllMail(this)) {
            return context.getString(R.string.all_mail_folder);
        } else if (isVirtualUnread(this)) {
            return context.getString(R.string.mailbox_all_unread);
        } else if (isVirtualFlagged(this)) {
            return context.getString(R.string.mailbox_all_flagged);
        } else if (isVirtualWithAttachments(this)) {
            return context.getString(R.string.mailbox_all_with_attachments);
        } else if (isOutbox(this.getId())) {
            return context.getString(R.string.outbox_folder);
        }
        // Reached for any id outside the chain, for example 500012 or -1.
        return getName();
    }

    public static boolean isOutbox(Folder folder) {
        return isOutbox(folder.getId());
    }

    public static boolean isIncoming(Folder folder) {
        return folder.getId() == 0L;
    }

    /**
     * True unless the id is virtual, the spam id 950 or the trash id 500002; inbox 0 gives true,
     * -3 gives false.
     */
    public static boolean supportFilter(Folder folder) {
        return !isVirtual(folder.getId())
                && !isSpam(folder)
                && !isTrash(folder);
    }

    public static boolean isVirtual(Folder folder) {
        return MailFolder.isVirtual(folder.getId());
    }

    public static boolean isVirtual(long folderId) {
        // True only for -2, -3 and -4; -1, which isPermamentTrash tests, and 0 both give false.
        return isVirtualUnread(folderId) || isVirtualFlagged(folderId) || isVirtualWithAttachments(folderId);
    }

    public static boolean isVirtualUnread(Folder folder) {
        return isVirtualUnread(folder.getId());
    }

    public static boolean isVirtualFlagged(Folder folder) {
        return isVirtualFlagged(folder.getId());
    }

    public static boolean isVirtualWithAttachments(Folder folder) {
        return isVirtualWithAttachments(folder.getId());
    }

    public static boolean isDraft(Folder folder) {
        return isDraft(folder.getId());
    }

    public static boolean isSent(Folder folder) {
        return isSent(folder.getId());
    }

    public static boolean isSpam(Folder folder) {
        return isSpam(folder.getId());
    }

    public static boolean isTrash(Folder folder) {
        return isTrash(folder.getId());
    }

    public static boolean isAllMail(Folder folder) {
        return isAllMail(folder.getId());
    }

    public static boolean isDiscounts(Folder folder) {
        return isDiscounts(folder.getId());
    }

    public static boolean isMailings(Folder folder) {
        return isMailings(folder.getId());
    }

    public static boolean isSocials(Folder folder) {
        return isSocials(folder.getId());
    }

    /**
     * Returns a new list in the original order without the all-mail entries, leaving the argument
     * as it was; an empty list gives an empty result.
     */
    public static List<MailBoxFolder> foldersWithoutAllMail(List<MailBoxFolder> folders) {
        List<MailBoxFolder> result = new ArrayList<>();
        for (MailBoxFolder folder : folders) {
            if (!MailBoxFolder.isAllMail(folder)) {
                result.add(folder);
            }
        }
        return result;
    }

    public static boolean isAllMail(long folderId) {
        return folderId == 500009L;
    }

    public static boolean isDiscounts(long folderId) {
        return folderId == 500012L;
    }

    public static boolean isDraft(long folderId) {
        return folderId == 500001L;
    }

    public static boolean isIncoming(long folderId) {
        return folderId == 0L;
    }

    public static boolean isMailings(long folderId) {
        return folderId == 500013L;
    }

    /**
     * True only for 500011, 500012 and 500013, the ids of isSocials, isDiscounts and isMailings.
     */
    public static boolean isMetaFolder(long folderId) {
        return isSocials(folderId) || isDiscounts(folderId)
                || isMailings(folderId);
    }

    public static boolean isOutbox(long folderId) {
        return folderId == 500014L;
    }

    /**
     * No other test here checks -1, so that id is neither virtual nor given a localized name.
     */
    public static boolean isPermamentTrash(long folderId) {
        return folderId == -1L;
    }

    public static boolean isSent(long folderId) {
        return folderId == 500000L;
    }

    public static boolean isSocials(long folderId) {
        return folderId == 500011L;
    }

    public static boolean isSpam(long folderId) {
        return folderId == 950L;
    }

    public static boolean isTrash(long folderId) {
        return folderId == 500002L;
    }

    public static boolean isVirtualFlagged(long folderId) {
        return folderId == -3L;
    }

    public static boolean isVirtualUnread(long folderId) {
        return folderId == -2L;
    }

    public static boolean isVirtualWithAttachments(long folderId) {
        return folderId == -4L;
    }
}
