/*
 * Runs a list of search results keyed by the MailboxSearch itself. The constructor stores the
 * search, builds a SearchMailMessagesAdapter with access checks, wraps it through the overridable
 * createBannersWrapper, and passes both to setupAdapter. Results arrive through a
 * SearchEventListener, and loading starts only when the search text is non-empty. The header info
 * for a selected message carries the search and the flag from reportMetaThreadClick, which
 * subclasses can override.
 */
package ru.pelraro.logic.folders;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.ItemBatch;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.MailItemsEvent;
import ru.pelraro.logic.event.ResultListener;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.HeaderInfoFactory;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.SearchMailMessagesAdapter;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.mailbox.EmptyStateDecoration;
import ru.pelraro.ui.fragments.mailbox.FolderLoginListener;
import ru.pelraro.ui.fragments.mailbox.SearchEventListener;
import ru.pelraro.ui.fragments.mailbox.TypedMailboxFragment;
import ru.pelraro.utils.Locator;

public class MailSearchController extends MailItemsController<MailMessage, MailboxSearch> {

	private final SearchMailMessagesAdapter searchAdapter;
	private final MailboxSearch search;

	public MailSearchController(TypedMailboxFragment fragment, SwipeRefreshLayout swipeRefreshLayout,
								BaseMailItemsController.ItemsCallback<ItemBatch<MailMessage>> finder, OnMailItemSelectedListener messagesHandler2, EmptyStateDecoration emptyStateDecorator,
								MailboxSearch search, EditModeController editMode, FolderLoginListener folderLoginListener, long folderId) {
        // The search object is the key that createMailEvent later receives as searchParam.
        super(fragment, swipeRefreshLayout, finder, emptyStateDecorator, editMode, search, folderLoginListener, fragment.getActivity());
		// Stored before the wrapper is built; initEvent and getHeaderInfo both read it.
		this.search = search;
		AccessCallBackHolder accessHolder = new AccessCallBackHolder(getAuthenticator(), null);
		searchAdapter = new SearchMailMessagesAdapter(getContext(), messagesHandler2, accessHolder);
		// createBannersWrapper is overridable and is called from this constructor, so a subclass
		// override runs before that subclass's own fields are set.
		BannersAdapterWrapper bannersAdapterWrapper = createBannersWrapper(searchAdapter, fragment.getActivity(), folderId);
		setupAdapter(searchAdapter, bannersAdapterWrapper);
	}

	protected BannersAdapterWrapper createBannersWrapper(SearchMailMessagesAdapter adapter, Activity activity,
			long folderId) {
		// Banners are placed by the given folder id; there is no holder slot or position strategy.
		return new BannersAdapterWrapper(adapter, new BannersAdapter(getContext(), activity, folderId), getMetaThreadsAdapter());
	}

	@Override
	public ResultListener<ItemBatch<MailMessage>> getEventListener() {
		// Each call returns a new listener bound to this controller.
		return new SearchEventListener<>(this);
	}

	@Override
	public void initEvent() {
		// TextUtils.isEmpty is true for both null and empty text, so neither one starts a search.
		if(!TextUtils.isEmpty(search.getSearchText())) {
			// The refreshing indicator is shown before the superclass starts the event.
			showRefreshing();
			super.initEvent();
		} else {
			// With no query, no event is started and the wrapper's keep-on-appending is switched
			// off.
			getAdapterWrapper().setKeepOnAppending(false);
		}
	}

	@Override
	protected MailItemsEvent<MailMessage, MailboxSearch, ?> createMailEvent(TypedMailboxFragment fragment, MailboxSearch searchParam)
	{
		// The whole search object is passed on, with the boolean argument set to true.
		return (Locator.from(getContext()).locate(EventFactory.class)).createSearchMessagesEvent(fragment, searchParam, true);
	}

	@Override
	public BaseMailMessagesAdapter<MailMessage, ?> getAdapter() {
		return searchAdapter;
	}


	@Override
	public HeaderInfo getHeaderInfo(MailMessage selectedItem) {
		// The flag comes from reportMetaThreadClick, so FolderSearchController results carry true
		// here and base results carry false.
		return HeaderInfoFactory.withSearch(HeaderInfoFactory.fromMessage(selectedItem), search, reportMetaThreadClick());
	}

	protected boolean reportMetaThreadClick() {
		return false;
	}

    @Override
    public String getClickSourceName() {
        return "MailClick";
    }
}
