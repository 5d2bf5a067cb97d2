/*
 * Defines the filter modes of the mailbox list spinner. Each constant pairs an icon, a title, an
 * empty-list text, a view binder and an optional search factory. The spinner's closed view and its
 * dropdown rows are built by handing the constant to its binder, which inflates a layout and fills
 * it from that constant's resources. The filtered constants turn a folder into a MailboxSearch
 * through their factory. ALL has neither a factory nor an empty text, so asking it for either
 * throws.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import java.io.Serializable;

import ru.pelraro.config.translation.TextViewUtils;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.uikit.view.HighlightedTextView;

public enum Filter {
    /**
     * ALL uses the short constructor, so it has no empty text and no search factory; the other
     * three supply both.
     */
    ALL(R.drawable.ic_filter_spinner_all,
            R.string.filter_all,
            new AllFilterBinder()),

    UNREAD(R.drawable.ic_filter_spinner_unread,
            R.string.filter_unread,
            R.string.filter_no_messages_unread,
            new DefaultFilterBinder(),
            new UnreadFilterFactory()),

    FLAG(R.drawable.ic_filter_spinner_flag,
            R.string.filter_flagged,
            R.string.filter_no_messages_flagged,
            new DefaultFilterBinder(),
            new FlagFilterFactory()),

    WITH_ATTACHMENTS(R.drawable.ic_filter_spinner_attach,
            R.string.filter_with_attachments,
            R.string.filter_no_messages_with_attachments,
            new DefaultFilterBinder(),
            new WithAttachmentsFilterFactory());

    @StringRes
    private final int mTitleResId;
    @DrawableRes
    private final int mIconResId;
    @StringRes
    private final int mEmptyTextResId;
    private final DefaultFilterBinder mFilterBinder;
    private final SearchFactory mSearchFactory;

    /**
     * Stores 0 for the empty text and null for the factory, which the two getters below treat as
     * unsupported.
     */
    Filter(int icon, int title, DefaultFilterBinder binder) {
        this(icon, title, 0, binder, null);
    }

    /**
     * Arguments come as icon, title, empty text, and the constants above pass them in that order.
     */
    Filter(int icon, int title, int resId, DefaultFilterBinder binder, SearchFactory factory) {
        mIconResId = icon;
        mTitleResId = title;
        mEmptyTextResId = resId;
        mFilterBinder = binder;
        mSearchFactory = factory;
    }

    public View getView(Context context, LayoutInflater layoutInflater, ViewGroup parent, MailBoxFolder mailBoxFolder) {
        return mFilterBinder.getView(context, layoutInflater, this, parent, mailBoxFolder);
    }

    public View getDropDownView(LayoutInflater layoutInflater, boolean selected, View convertView, ViewGroup parent) {
        return mFilterBinder.bindDropDownView(layoutInflater, this, selected, convertView, parent);
    }

    /**
     * Only the three filtered constants return a factory; ALL throws here.
     */
    public SearchFactory getSearchFactory() {
        if (mSearchFactory == null) {
            throw new UnsupportedOperationException("use another constructor with SearchFactory param");
        }
        return mSearchFactory;
    }

    /**
     * The <= 0 test catches the 0 that the short constructor stores, so ALL throws here too.
     */
    public int getEmptyTextResId() {
        if (mEmptyTextResId <= 0) {
            throw new UnsupportedOperationException("use another constructor with EmptyTextResId param");
        }
        return mEmptyTextResId;
    }

    /**
     * Private, yet the nested binder classes can call it because they sit inside this enum.
     */
    private int getTitleResId() {
        return mTitleResId;
    }

    public int getIconResId() {
        return mIconResId;
    }

    /**
     * Used only by ALL: overrides getView to show the folder title alone, without a filter
     * subtitle, and inherits the dropdown row binding.
     */
    private static class AllFilterBinder extends DefaultFilterBinder {

        private static final long serialVersionUID = -7343388665980075251L;

        @Override
        protected View getView(Context context, LayoutInflater layoutInflater, Filter filter, ViewGroup parent, MailBoxFolder folder) {
            View view = layoutInflater.inflate(R.layout.mail_list_filter_spinner, parent, false);
            TextView textView = (TextView) view.findViewById(R.id.folder_name);
            textView.setText(getFolderTitle(context, folder));
            return view;
        }

        private String getFolderTitle(Context context, MailBoxFolder folder) {
            // With 5 unread messages, the title comes from folder_title_with_counter filled with
            // the folder name and 5; with 0 or fewer, the bare folder name is used.
            int unreadCount = folder.getUnreadMessagesCount();
            return unreadCount > 0 ? context.getString(R.string.folder_title_with_counter, folder.getName(context), unreadCount) : folder.getName(context);
        }
    }

    /**
     * Serializable like the binders; each factory builds a search over the given folder with one
     * extra criterion: unread, flagged or with attachments.
     */
    public interface SearchFactory extends Serializable {
        MailboxSearch createSearch(MailBoxFolder parentFolder);
    }

    private static class UnreadFilterFactory implements SearchFactory {
        @Override
        public MailboxSearch createSearch(MailBoxFolder parentFolder) {
            return new MailboxSearch.Builder()
                    .setFolder(parentFolder)
                    .setUnread(true)
                    .build();
        }
    }

    private static class FlagFilterFactory implements SearchFactory {
        @Override
        public MailboxSearch createSearch(MailBoxFolder parentFolder) {
            return new MailboxSearch.Builder()
                    .setFolder(parentFolder)
                    .setFlagged(true)
                    .build();
        }
    }

    private static class WithAttachmentsFilterFactory implements SearchFactory {

        @Override
        public MailboxSearch createSearch(MailBoxFolder parentFolder) {
            return new MailboxSearch.Builder()
                    .setFolder(parentFolder)
                    .setWithAttachments()
                    .build();
        }
    }

    /**
     * Binder for UNREAD, FLAG and WITH_ATTACHMENTS, and base of AllFilterBinder; the dropdown rows
     * for every constant go through bindDropDownView here.
     */
    private static class DefaultFilterBinder implements Serializable {

        protected View getView(Context context, LayoutInflater layoutInflater, Filter filter, ViewGroup parent, MailBoxFolder folder) {
            // Two-line closed view: the folder name on top and the filter title as a subtitle,
            // taken from the owning constant's title resource.
            View view = layoutInflater.inflate(R.layout.mail_list_filter_spinner_with_subtitle, parent, false);
            TextView textView = (TextView) view.findViewById(R.id.folder_name);
            textView.setText(folder.getName(context));
            TextView filterNameView = (TextView) view.findViewById(R.id.filter_name);
            TextViewUtils.setTextFromResource(filterNameView, filter.getTitleResId());
            return view;
        }

        /**
         * Reuses convertView when the spinner hands one back, and inflates a new row only when it
         * is null.
         */
        private View bindDropDownView(LayoutInflater layoutInflater, Filter filter, boolean selected, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = layoutInflater.inflate(R.layout.mail_list_filter_spinner_item, parent, false);
            }
            ImageView iconView = (ImageView) view.findViewById(R.id.filter_icon);
            iconView.setImageResource(filter.getIconResId());
            // The selected flag marks both the icon and the highlighted title, so the current
            // filter stands out in the list.
            iconView.setSelected(selected);
            HighlightedTextView filterNameView = (HighlightedTextView) view.findViewById(R.id.filter_name);
            TextViewUtils.setTextFromResource(filterNameView, filter.getTitleResId());
            filterNameView.setHighlighted(selected);
            return view;
        }
    }
}
