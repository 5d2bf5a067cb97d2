/*
 * Reading screen for the messages of one thread: its content fragment is built from the header's
 * thread id, and a folder refresh also refreshes the headers accessor for the current header. When
 * thread mode is on and the header qualifies, opening an item starts the thread view with a
 * representation built from the header instead of the default slide stack.
 */
package ru.pelraro.ui;

import android.content.Intent;
import android.os.Parcelable;

import com.my.mail.R;

import java.util.Date;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.mailbox.AbstractMailItemsFragment;
import ru.pelraro.ui.fragments.mailbox.ThreadMailMessagesFragment;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.readmail.ReadActivity;

public class ReadThreadMailsActivity extends ReadActivity {

    @Override
    protected AbstractMailItemsFragment getViewIntent(HeaderInfo info) {
        return ThreadMailMessagesFragment.newInstance(info.getThreadId());
    }

    @Override
    public void notifyFolderRefreshed(MailBoxFolder folder) {
        super.notifyFolderRefreshed(folder);
        getOrCreateHeadersAccessor(getHeaderInfo()).refresh();
    }

    @Override
    public void onFolderLoginCancelled(MailBoxFolder folder) {
        getAccessProcessor().onFolderLoginCancelled(folder);
    }

    @Override
    public void openSlideStack(HeaderInfo info) {
        if (BaseSettingsActivity.isThreadModeEnabled(this) && shouldOpenThread(info)) {
            openThreadView(info, buildThreadRepresentation(info));
        } else {
            super.openSlideStack(info);
        }
    }

    /**
     * True for a non-null header whenever the pager has more than one page, whatever the header
     * holds; otherwise only when the header reports several messages. Example: a pager with 3
     * pages opens the thread view even for a single-message header.
     */
    public boolean shouldOpenThread(HeaderInfo info) {
        if (info == null) {
            return false;
        }
        if ((getPagerAdapter() != null && getPagerAdapter().getCount() > 1)) {
            return true;
        }
        return info.hasMultipleMessages();
    }

    /**
     * Fills only what the header carries: thread id, account, folder, subject, flag, unread state
     * and a Date from the header's time; every other field keeps the default of the new objects.
     */
    private MailThreadRepresentation buildThreadRepresentation(HeaderInfo headerInfo) {
        MailThread mailThread = new MailThread();
        mailThread.setId(headerInfo.getThreadId());
        mailThread.setAccountName(headerInfo.getAccountName());
        MailThreadRepresentation thread = new MailThreadRepresentation();
        thread.setMailThread(mailThread);
        thread.setFolderId(headerInfo.getFolderId());
        thread.setSubject(headerInfo.getSubject());
        thread.setFlagged(headerInfo.isFlagged());
        thread.setUnread(headerInfo.isNew());
        thread.setDate(new Date(headerInfo.getTime()));
        return thread;
    }

    /**
     * CLEAR_TOP brings an existing matching activity to the top instead of stacking another; the
     * selected mail is added only when SlideStackActivity.hasTwoPanes reports a two-pane layout.
     */
    private void openThreadView(Parcelable mailLink, Parcelable threadLink) {
        Intent intent = new Intent(getString(R.string.action_view_thread));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("thread_representation", threadLink);
        intent.putExtra("from_push", true);
        if (SlideStackActivity.hasTwoPanes(getResources())) {
            intent.putExtra("selected_mail", mailLink);
        }
        startActivity(intent);
    }
}
