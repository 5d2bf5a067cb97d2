/*
 * Runs the list of messages inside one thread, keyed by the thread id string. The constructor
 * stores the thread, then builds a message adapter with access checks and a ThreadHeaderAdapter
 * for that thread. The header adapter fills the banner wrapper's holder slot and also supplies the
 * keys for a position strategy. The header info for a selected message is tagged with the stored
 * thread's id, and the header adapter is exposed for outside use.
 */
package ru.pelraro.logic.folders;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.ItemBatch;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.MailItemsEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.HeaderInfoFactory;
import ru.pelraro.ui.fragments.adapter.BannerPosition;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.MailMessageListAdapter;
import ru.pelraro.ui.fragments.adapter.StrategyPositionConverter;
import ru.pelraro.ui.fragments.adapter.ThreadHeaderAdapter;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.mailbox.EmptyStateDecoration;
import ru.pelraro.ui.fragments.mailbox.FolderLoginListener;
import ru.pelraro.ui.fragments.mailbox.TypedMailboxFragment;
import ru.pelraro.utils.Locator;

public class FolderThreadController extends MailItemsController<MailMessage, String> {


	private final MailMessageListAdapter messagesAdapter;
	private final ThreadHeaderAdapter threadItemProvider;
	private final MailThreadRepresentation thread;

	public FolderThreadController(TypedMailboxFragment fragment, SwipeRefreshLayout swipeRefreshLayout,
								  BaseMailItemsController.ItemsCallback<ItemBatch<MailMessage>> finder, OnMailItemSelectedListener messagesHandler2, EditModeController editMode,
								  MailThreadRepresentation thread, FolderLoginListener folderLoginListener) {
        // The thread id is the key, and the fragment's activity doubles as context.
        super(fragment, swipeRefreshLayout, finder, EmptyStateDecoration.createThreadsEmpty(), editMode, thread.getMailThreadId(), folderLoginListener, fragment.getActivity());
		// Set before the adapters are built, since getHeaderInfo reads it on every selection.
		this.thread = thread;
		// The holder is built from the superclass's authenticator, with null as its second
		// argument.
		AccessCallBackHolder accessHolder = new AccessCallBackHolder(getAuthenticator(), null);
		messagesAdapter = new MailMessageListAdapter(getContext(), messagesHandler2, accessHolder);
		threadItemProvider = new ThreadHeaderAdapter(getContext(), thread);
		// Banners are placed by the thread's folder id, not by the thread id.
		BannersAdapterWrapper bannersAdapterWrapper = createBannersWrapper(messagesAdapter, threadItemProvider, fragment.getActivity(), thread.getFolderId());
		setupAdapter(messagesAdapter, bannersAdapterWrapper);
	}

	/**
	 * threadAdapter is final because the anonymous key provider below captures it.
	 */
	private BannersAdapterWrapper createBannersWrapper(MailMessageListAdapter session, final ThreadHeaderAdapter threadAdapter,
			Activity mailboxActivity, long folderId) {
		// Here the holder slot gets the thread header adapter, where the folder lists use a
		// PlateAdapter.
		BannersAdapterWrapper.AdapterHolder adapterHolder = new BannersAdapterWrapper.AdapterHolder(threadAdapter);
		BannersAdapterWrapper bannersAdapterWrapper = new BannersAdapterWrapper(session, new BannersAdapter(getContext(), mailboxActivity, folderId), getMetaThreadsAdapter(), adapterHolder);
		// The key provider turns a position into the header adapter's item id, boxed to Long.
		bannersAdapterWrapper.addPositionStrategy(3,
				new StrategyPositionConverter.KeyProvider(threadAdapter) {
					@Override
					public Long getKey(int position) {
						return threadAdapter.getItemId(position);
					}
				}, new BannerPosition(0, 0));
		// Refresh runs only after the position strategy is registered, so the strategy is already
		// in place when it runs.
		bannersAdapterWrapper.refresh();

		return bannersAdapterWrapper;
	}

	@Override
	protected MailItemsEvent<MailMessage, String, ?> createMailEvent(TypedMailboxFragment fragment, String s)
	{
		// Unlike the folder list events, this one takes only the thread id and no boolean flag.
		return (Locator.from(getContext()).locate(EventFactory.class)).createMessageListInThreadEvent(fragment, s);
	}

	@Override
	public BaseMailMessagesAdapter<MailMessage, ?> getAdapter() {
		return messagesAdapter;
	}

	@Override
	public HeaderInfo getHeaderInfo(MailMessage selectedItem) {
		// The thread id is added from the stored thread rather than read from the message.
		return HeaderInfoFactory.withThreadId(HeaderInfoFactory.fromMessage(selectedItem), thread.getMailThreadId());
	}

	public ThreadHeaderAdapter getThreadHeaderAdapter() {
		// Returns the same header adapter that sits in the banner wrapper's holder.
		return threadItemProvider;
	}

    @Override
    public String getClickSourceName() {
        // Keeps clicks inside a thread apart from MailClick and ThreadClick.
        return "ThreadMailClick";
    }
}
