/*
 * Shows a search's results through a FolderSearchController built in createFolder. The current
 * query lives only in the "extra_search_query" argument. getSearch reads it on every call, and
 * each new text or date range writes a rebuilt query there before reloadFolder, so everything that
 * runs afterwards sees the new terms. Loaded pages replace the adapter's messages through
 * SearchResultsCallback.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.my.mail.R;

import java.util.Date;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.ItemBatch;
import ru.pelraro.logic.content.TripleFlags;
import ru.pelraro.logic.folders.BaseMailItemsController;
import ru.pelraro.logic.folders.FolderSearchController;
import ru.pelraro.ui.fragments.adapter.AbstractMailItemsAdapter;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The results of a mail search, which comes in the "extra_search_query" argument. The list can be
 * edited like a folder's.
 */
@LogConfig(logLevel = Level.D, logTag = "SearchMailsFragment")
public class SearchMailsFragment extends MailsAbstractFragment {

    private static final Log LOG = Log.getLog(SearchMailsFragment.class);

    /**
     * The part of a letter that a search looks in.
     */
    public enum SearchType {
        TEXT,
        FROM,
        TO,
        SUBJECT
    }

    @Override
    protected BaseMailItemsController<?, ?, ?> createFolder() {
        MailboxSearch search = getSearch();
        LOG.d("createFolder for " + search);
        EditModeMailsRegularController editMode = new EditModeMailsRegularController(this);
        editMode.setSearchMode(true);
        // The activity acts as the snackbar host only when it implements the interface; otherwise
        // null is passed.
        FolderLoginListener folderLoginListener = getActivity() instanceof FolderLoginListener
                ? (FolderLoginListener) getActivity() : null;
        FolderSearchController controller = new FolderSearchController(this, getRefreshLayout(), new SearchResultsCallback(),
                this, search, editMode, folderLoginListener, getFolderId());
        // The rows' quick actions come from the factory and their taps come here, as in a folder's list.
        controller.getAdapter().setClickListenerFactory(getClickListenerFactory());
        ((AbstractMailItemsAdapter<?, ?>) controller.getAdapter()).setListener(this);
        return controller;
    }

    private MailboxSearch getSearch() {
        Parcelable search = getArguments() == null ? null : getArguments().getParcelable("extra_search_query");
        // When there are no arguments or no stored query, an empty-text search is returned, so
        // callers never get null.
        return search != null ? (MailboxSearch) search : new MailboxSearch.Builder().setSearchText("").build();
    }

    /**
     * Narrows the search to the letters between the two dates and loads its results again.
     */
    public void onDateRangeSelected(Date startDate, Date endDate) {
        LOG.d("onDateRangeSelected " + startDate + " - " + endDate);
        // Keeps the current text and puts in the new dates.
        search(getSearch().getSearchText(), startDate, endDate);
    }

    /**
     * Searches for the text typed into the search screen's field, with the search's other terms.
     */
    public void onSearchTextEntered(String text) {
        LOG.d("onSearchTextEntered " + text);
        MailboxSearch search = getSearch();
        // The old dates are passed on, each one null when unset; search() keeps a range only when
        // both ends exist.
        search(text, search.getBeginDate() == null ? null : search.getBeginDate().getDate(),
                search.getEndDate() == null ? null : search.getEndDate().getDate());
    }

    private void search(String text, @Nullable Date startDate, @Nullable Date endDate) {
        MailboxSearch search = getSearch();
        // Only the text changes; the sender, recipient, subject, folder, unread, flagged and
        // category are copied from the current query.
        MailboxSearch.Builder builder = new MailboxSearch.Builder()
                .setSearchText(text)
                .setFrom(search.getFrom())
                .setTo(search.getTo())
                .setSubject(search.getSubject())
                .setFolder(search.getMailBoxFolder())
                .setUnread(search.getUnread())
                .setFlagged(search.getFlagged())
                .setTransactionCategory(search.getTransactionCategory());
        // Dates go in as epoch milliseconds and only as a pair; if one end is missing, the range
        // is dropped.
        if (startDate != null && endDate != null) {
            builder.setDates(startDate.getTime(), endDate.getTime());
        }
        // The attachments flag has a setter that takes no argument, so the flag is set only when
        // the old query had it.
        if (search.getWithAttachments()) {
            builder.setWithAttachments();
        }
        // A fragment created without arguments gets an empty bundle so the new query has somewhere
        // to be stored.
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        getArguments().putParcelable("extra_search_query", builder.build());
        // The query is stored before this call, so it is already in place when the list reloads.
        reloadFolder();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.mails_list;
    }

    @Override
    public String formatCounter(int selectedPosition, int totalCount) {
        // Example: result 3 of 20 formats the counter string with 3 and 20.
        return getString(R.string.search_results_counter, selectedPosition, totalCount);
    }

    /**
     * The title of a search is what is searched for.
     */
    @Override
    protected void onFolderLoaded(MailBoxFolder folder) {
        // The loaded folder itself is not used.
        configureTitle(getSearch().getSearchText());
    }

    @Override
    protected boolean supportsEditMode() {
        return true;
    }

    /**
     * Puts each loaded page of results into the list.
     */
    private class SearchResultsCallback implements BaseMailItemsController.ItemsCallback<ItemBatch<MailMessage>> {

        @Override
        public void onCountChanged(long count) {
            // The long count is cast to int for the counter.
            updateCounter((int) count);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onDataLoaded(ItemBatch<MailMessage> list) {
            ((BaseMailMessagesAdapter<MailMessage, ?>) getMailsAdapter()).setMailMessages(list.getItems());
            // After the adapter takes the batch's items, the edit state is refreshed against the
            // new rows.
            refreshEditState();
        }

        @Override
        public void onAdapterChanged(TripleFlags triple) {
            // The triple flags are not read; any change to the adapter just redraws the
            // decorations.
            invalidateDecorations();
        }
    }
}
