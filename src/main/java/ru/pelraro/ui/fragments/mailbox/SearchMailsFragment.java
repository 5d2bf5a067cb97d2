package ru.pelraro.ui.fragments.mailbox;

import android.os.Bundle;
import android.os.Parcelable;

import com.my.mail.R;

import java.util.Date;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.ItemBatch;
import ru.pelraro.logic.content.TripleFlags;
import ru.pelraro.logic.folders.BaseMailItemsController;
import ru.pelraro.logic.folders.FolderSearchController;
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
        FolderLoginListener folderLoginListener = getActivity() instanceof FolderLoginListener
                ? (FolderLoginListener) getActivity() : null;
        return new FolderSearchController(this, getRefreshLayout(), new SearchResultsCallback(), this, search,
                editMode, folderLoginListener, getFolderId());
    }

    private MailboxSearch getSearch() {
        Parcelable search = getArguments() == null ? null : getArguments().getParcelable("extra_search_query");
        return search != null ? (MailboxSearch) search : new MailboxSearch.Builder().setSearchText("").build();
    }

    /**
     * Narrows the search to the letters between the two dates and loads its results again.
     */
    public void onDateRangeSelected(Date startDate, Date endDate) {
        MailboxSearch search = getSearch();
        MailboxSearch.Builder builder = new MailboxSearch.Builder()
                .setSearchText(search.getSearchText())
                .setFrom(search.getFrom())
                .setTo(search.getTo())
                .setSubject(search.getSubject())
                .setFolder(search.getMailBoxFolder())
                .setUnread(search.getUnread())
                .setFlagged(search.getFlagged())
                .setTransactionCategory(search.getTransactionCategory())
                .setDates(startDate.getTime(), endDate.getTime());
        if (search.getWithAttachments()) {
            builder.setWithAttachments();
        }
        LOG.d("onDateRangeSelected " + startDate + " - " + endDate);
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        getArguments().putParcelable("extra_search_query", builder.build());
        reloadFolder();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.mails_list;
    }

    @Override
    public String formatCounter(int selectedPosition, int totalCount) {
        return getString(R.string.search_results_counter, selectedPosition, totalCount);
    }

    /**
     * The title of a search is what is searched for.
     */
    @Override
    protected void onFolderLoaded(MailBoxFolder folder) {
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
            updateCounter((int) count);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onDataLoaded(ItemBatch<MailMessage> list) {
            ((BaseMailMessagesAdapter<MailMessage, ?>) getMailsAdapter()).setMailMessages(list.getItems());
            refreshEditState();
        }

        @Override
        public void onAdapterChanged(TripleFlags triple) {
            invalidateDecorations();
        }
    }
}
