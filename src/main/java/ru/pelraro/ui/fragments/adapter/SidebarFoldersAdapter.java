/*
 * Binds folder rows in a list adapter. bindHolder runs the parent's binding, then sets
 * highlighting, the icon area and the end-of-list placeholders. A row is highlighted when its
 * folder id equals the current profile id held by CommonDataManager. bindIcons chooses between an
 * unread counter and a menu button depending on the folder kind, and the menu button reports taps
 * to the FolderClickListener given at construction. getFolderIcon maps folder kinds to drawables
 * in a fixed order, with a generic icon as the fallback.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.Folder;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.uikit.view.HighlightedTextView;
import ru.pelraro.uikit.view.HightLightedLayout;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Folder list used for picking a profile or folder: the current item is highlighted, and the first
 * and last rows get extra spacing.
 */
@LogConfig(logLevel = Level.V, logTag = "MailFoldersAdapter")
public class SidebarFoldersAdapter extends MailFoldersAdapter<Folder, SidebarFoldersAdapter.FolderViewHolder> {

    private static final Log LOG = Log.getLog(SidebarFoldersAdapter.class);

    /**
     * Shared data manager obtained for this context. It is read on every bind to get the current
     * profile id.
     */
    private final MailContentApi commonDataManager;

    /**
     * May be null, in which case tapping the menu button does nothing.
     */
    private final FolderClickListener<Folder> folderClickListener;

    public SidebarFoldersAdapter(Context context, FolderClickListener<Folder> folderClickListener) {
        super(context, R.layout.folder_list_item);
        commonDataManager = CommonDataManager.getInstance(context);
        this.folderClickListener = folderClickListener;
    }

    @Override
    protected int getFolderIcon(Folder folder) {
        // Order matters: a restricted folder shows the lock icon even when it is also, for
        // example, the inbox.
        if (folder.isAccessRestricted()) {
            return R.drawable.ic_folder_lock;
        } else if (MailBoxFolder.isIncoming(folder)) {
            return R.drawable.ic_folder_inbox;
        } else if (MailBoxFolder.isSpam(folder)) {
            return R.drawable.ic_folder_spam;
        } else if (MailBoxFolder.isSent(folder)) {
           return R.drawable.ic_folder_sent;
        } else if (MailBoxFolder.isDraft(folder)) {
           return R.drawable.ic_folder_drafts;
        } else if (MailBoxFolder.isTrash(folder)) {
          return R.drawable.ic_folder_trash;
        } else if (MailBoxFolder.isAllMail(folder)) {
          return R.drawable.ic_folder_archive;
        } else if (MailBoxFolder.isVirtualFlagged(folder)) {
           return R.drawable.ic_folder_flagged;
        } else if (MailBoxFolder.isVirtualUnread(folder)) {
           return R.drawable.ic_folder_unread;
        } else if (MailBoxFolder.isVirtualWithAttachments(folder)) {
          return R.drawable.ic_folder_attachments;
        } else if (MailBoxFolder.isDiscounts(folder)) {
           return R.drawable.ic_folder_discounts;
        } else if (MailBoxFolder.isMailings(folder)) {
          return R.drawable.ic_folder_mailings;
        } else if (MailBoxFolder.isSocials(folder)) {
            return R.drawable.ic_folder_users;
        } else if (MailBoxFolder.isOutbox(folder)) {
           return R.drawable.ic_folder_outbox;
        }
        // A folder that matches none of the checks above gets the generic folder icon.
        return R.drawable.ic_folder;
    }

    @Override
    protected void bindHolder(Folder folder, View convertView, int position, FolderViewHolder folderHolder) {
        // The parent's binding runs first, so the lines below override anything it set on these
        // views.
        super.bindHolder(folder, convertView, position, folderHolder);

        // Selection compares the folder id with the current profile id, not with a folder id.
        boolean isSelected = folder.getId().longValue() == commonDataManager.getCurrentProfileId();
        folderHolder.titleView.setHighlighted(isSelected);
        folderHolder.highlightedRoot.setHighlighted(isSelected);
        // Bold marks the selected row. Setting the typeface on every bind keeps a recycled row
        // from staying bold.
        folderHolder.titleView.setTypeface(isSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        bindIcons(folder, folderHolder);

        int topPadding = getTopPadding(position);
        // The padding values are used only to choose placeholder visibility. With 5 rows, row 0
        // shows the top placeholder and row 4 the bottom one; a single row shows both.
        int bottomPadding = getBottomPadding(position);

        // Only the first and last rows show their placeholders, which gives the list dialog
        // padding at both ends.
        folderHolder.topPlaceholder.setVisibility(topPadding == 0 ? View.GONE : View.VISIBLE);
        folderHolder.bottomPlaceholder.setVisibility(bottomPadding == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected FolderViewHolder createHolder(View root) {
        // Delegates to createHolder2, which subclasses can override to supply their own holder.
        return createHolder2(root);
    }

    private int getTopPadding(int position) {
        return position == 0 ? getContext().getResources().getDimensionPixelSize(R.dimen.dialog_padding) : 0;
    }

    private int getBottomPadding(int position) {
        // Compares with getCount, so the last row is judged against the count at the time of
        // binding.
        return position == getCount() - 1 ? getContext().getResources().getDimensionPixelSize(R.dimen.dialog_padding) : 0;
    }

    private void bindIcons(final Folder folder, FolderViewHolder folderHolder) {
        // Uses the same profile-id comparison as bindHolder, so the counter is highlighted
        // together with its row.
        folderHolder.counterView.setHighlighted(folder.getId().longValue() == commonDataManager.getCurrentProfileId());
        // All-mail shows neither a counter nor a menu button. Trash and spam show the menu button
        // instead of the unread count.
        if (MailBoxFolder.isAllMail(folder)) {
            // Every branch sets the visibility of both views, so a recycled row never shows a
            // counter or button left over from another folder.
            folderHolder.menuButton.setVisibility(View.GONE);
            folderHolder.counterView.setVisibility(View.GONE);
        } else {
            if (MailBoxFolder.isTrash(folder) || MailBoxFolder.isSpam(folder)) {
                folderHolder.counterView.setVisibility(View.GONE);
                // Whether the menu button is visible depends on the message count, which
                // bindFolderClick checks.
                bindFolderClick(folder, folderHolder.menuButton);
            } else {
                folderHolder.menuButton.setVisibility(View.GONE);
                bindUnreadCounter(folder, folderHolder.counterView);
            }
        }
    }

    private void bindFolderClick(final Folder folder, TextView menuButton) {
        // The menu button appears only when the folder has messages. Its listener is replaced on
        // every bind, so a recycled view never acts on an old folder.
        if (folder.getMessagesCount() > 0) {
            menuButton.setVisibility(View.VISIBLE);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked when the click happens, because the listener field may be null.
                    if (folderClickListener != null) {
                        folderClickListener.onFolderClick(folder);
                    }
                }
            });
        } else {
            menuButton.setVisibility(View.GONE);
        }
    }

    private void bindUnreadCounter(Folder folder, TextView counterView) {
        int unreadMessagesCount = folder.getUnreadMessagesCount();
        // A count of zero or less hides the counter; a count of 3 shows the text "3".
        if (unreadMessagesCount > 0) {
            counterView.setText(String.valueOf(unreadMessagesCount));
            counterView.setVisibility(View.VISIBLE);
        } else {
            counterView.setVisibility(View.GONE);
        }
    }

    protected FolderViewHolder createHolder2(View root) {
        return new FolderViewHolder(root);
    }


    /**
     * Holds the row's views, each looked up once by id. If the view under one of these ids has a
     * different type, the cast throws ClassCastException here.
     */
    public final class FolderViewHolder extends ViewHolder {

        private final HightLightedLayout highlightedRoot;
        private final HighlightedTextView titleView;
        private final HighlightedTextView counterView;
        private final TextView menuButton;
        private final View topPlaceholder;
        private final View bottomPlaceholder;

        public FolderViewHolder(View root) {
            highlightedRoot = (HightLightedLayout) root.findViewById(R.id.highlighted_root_view);
            titleView = (HighlightedTextView) root.findViewById(R.id.text);
            counterView = (HighlightedTextView) root.findViewById(R.id.counter);
            menuButton = (TextView) root.findViewById(R.id.menu_button);
            topPlaceholder = root.findViewById(R.id.top_placeholder);
            bottomPlaceholder = root.findViewById(R.id.bottom_placeholder);
        }
    }

    /**
     * Receives the folder whose menu button was tapped.
     */
    public interface FolderClickListener<T extends Folder> {
        void onFolderClick(T folder);
    }
}
