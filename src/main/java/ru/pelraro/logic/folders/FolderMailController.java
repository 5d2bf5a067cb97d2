/*
 * Runs the plain message list of one mail folder, keyed by the folder id. The constructor first
 * lets the superclass set up shared state, then builds the message adapter, wraps it with banners,
 * and hands both to setupAdapter. One CountingSelectionListener is shared by the message adapter
 * and the superclass's meta-thread adapter, so selections in either reach messagesHandler2 through
 * the same counter. The loading event, header info and click source name are supplied here for the
 * superclass to use.
 */
package ru.pelraro.logic.folders;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;

import java.util.Arrays;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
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
import ru.pelraro.ui.fragments.adapter.PlateAdapter;
import ru.pelraro.ui.fragments.adapter.RegularMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.StrategyItemFactory;
import ru.pelraro.ui.fragments.adapter.StrategyPositionConverterImpl;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.mailbox.EmptyStateDecoration;
import ru.pelraro.ui.fragments.mailbox.FolderLoginListener;
import ru.pelraro.ui.fragments.mailbox.TypedMailboxFragment;
import ru.pelraro.utils.Locator;

public class FolderMailController extends MailItemsController<MailMessage, Long> {

	private final RegularMailMessagesAdapter messagesAdapter;
	private PlateAdapter bannerListener;

	public FolderMailController(FragmentActivity context, TypedMailboxFragment fragment, SwipeRefreshLayout swipeRefreshLayout,
			OnMailItemSelectedListener messagesHandler2, BaseMailItemsController.ItemsCallback<ItemBatch<MailMessage>> finder, EditModeController editMode,
			MailBoxFolder folder, FolderLoginListener folderLoginListener, Activity activity) {
            // The folder id becomes this controller's Long key, the same type that createMailEvent
            // later receives as its folder argument.
            super(fragment, swipeRefreshLayout, finder, EmptyStateDecoration.createMailsEmpty(), editMode, folder.getId(), folderLoginListener, context);
		// One instance serves both adapters, wired here and at the meta-thread line below, so
		// selection counts span both lists.
		CountingSelectionListener countingSelectionListener = new CountingSelectionListener(messagesHandler2);
		messagesAdapter = new RegularMailMessagesAdapter(getContext(), countingSelectionListener);
		// Besides returning the wrapper, this call assigns the bannerListener field as a side
		// effect.
		BannersAdapterWrapper bannersAdapterWrapper = createBannersWrapper(messagesAdapter, context, folder.getId(), activity);
		setupAdapter(messagesAdapter, bannersAdapterWrapper);
		// The meta-thread adapter comes from the superclass and gets the same listener as the
		// message adapter.
		getMetaThreadsAdapter().setSelectionListener(countingSelectionListener);
		// The cast makes Arrays.asList build a List of Countable rather than one of some other
		// common supertype of the two adapters.
		countingSelectionListener.setItems(Arrays.asList((Countable)messagesAdapter, getMetaThreadsAdapter()));//первый - обычные письма
	}

	/**
	 * Puts a PlateAdapter in the wrapper's holder slot, places banners for the given folder, and
	 * picks a position factory by folder type; session is the message adapter to wrap.
	 */
	private BannersAdapterWrapper createBannersWrapper(RegularMailMessagesAdapter session, FragmentActivity mailboxActivity,
													   long folderId, Activity activity) {
		bannerListener = new PlateAdapter(mailboxActivity);
		BannersAdapterWrapper.AdapterHolder adapterHolder = new BannersAdapterWrapper.AdapterHolder(bannerListener);
		adapterHolder.setStrategy(new BannerPosition(0, 0));
		// The choice is made only from the folder id: an outbox gets
		// StrategyPositionConverterImpl, and every other folder gets the plain
		// StrategyItemFactory.
		StrategyItemFactory strategyItemFactory = MailBoxFolder.isOutbox(folderId) ?
				new StrategyPositionConverterImpl() : new StrategyItemFactory();
		// The wrapper combines the messages, the folder's banners, the meta-thread adapter, the
		// chosen factory and the plate holder.
		BannersAdapterWrapper bannersAdapterWrapper = new BannersAdapterWrapper(session,
				new BannersAdapter(getContext(), activity, folderId), getMetaThreadsAdapter(), strategyItemFactory, adapterHolder);
		// The plate adapter hears the slot host's show, state and result events.
		bannersAdapterWrapper.getPayload().addListener(bannerListener);

		return bannersAdapterWrapper;
	}

	@Override
	protected MailItemsEvent<MailMessage, Long, ?> createMailEvent(TypedMailboxFragment fragment, Long folder)
	{
		// EventFactory is looked up through Locator on each call rather than cached, and the
		// boolean argument is passed as true.
		return (Locator.from(getContext()).locate(EventFactory.class))
				.createMessageListEvent(fragment, folder, true);
	}

	@Override
	public BaseMailMessagesAdapter<MailMessage, ?> getAdapter() {
		// Returns the inner message adapter, not the banner wrapper built around it.
		return messagesAdapter;
	}

	@Override
	public HeaderInfo getHeaderInfo(MailMessage selectedItem) {
		// The header comes from the selected message alone, with no folder or thread data added.
		return HeaderInfoFactory.fromMessage(selectedItem);
	}

	@Override
	public String getClickSourceName() {
		// The same name is returned by MailSearchController, so these clicks share a source with
		// search results.
		return "MailClick";
	}
}
