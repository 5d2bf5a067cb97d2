/*
 * Runs the list of thread summaries in one folder, keyed by the folder id. Selection wiring
 * matches the plain folder list: one CountingSelectionListener is shared by the thread adapter and
 * the meta-thread adapter, with the thread adapter counted first. The banner wrapper gets a
 * PlateAdapter holder at a fixed BannerPosition, plus a key provider that maps each list position
 * to that thread's last message id. No outbox-specific position factory is chosen here.
 */
package ru.pelraro.logic.folders;

import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;

import java.util.Arrays;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailThreadRepresentation;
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
import ru.pelraro.ui.fragments.adapter.StrategyPositionConverter;
import ru.pelraro.ui.fragments.adapter.ThreadListAdapter;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.mailbox.EmptyStateDecoration;
import ru.pelraro.ui.fragments.mailbox.FolderLoginListener;
import ru.pelraro.ui.fragments.mailbox.TypedMailboxFragment;
import ru.pelraro.utils.Locator;

public class FolderThreadListController extends MailItemsController<MailThreadRepresentation, Long> {

	private final ThreadListAdapter threadAdapter;
	private PlateAdapter bannerListener;

	public FolderThreadListController(TypedMailboxFragment fragment, SwipeRefreshLayout swipeRefreshLayout,
									  OnMailItemSelectedListener messagesHandler2, BaseMailItemsController.ItemsCallback<ItemBatch<MailThreadRepresentation>> finder,
									  EditModeController editMode, MailBoxFolder folder, FolderLoginListener activity) {
        // The FolderLoginListener parameter named activity goes to super, and the fragment's
        // activity serves as context.
        super(fragment, swipeRefreshLayout, finder, EmptyStateDecoration.createFolderEmpty(), editMode, folder.getId(), activity, fragment.getActivity());
		CountingSelectionListener countingSelectionListener = new CountingSelectionListener(messagesHandler2);
		threadAdapter = new ThreadListAdapter(getContext(), countingSelectionListener);

		// This call also assigns the bannerListener field.
		BannersAdapterWrapper bannersAdapterWrapper = createBannersWrapper(threadAdapter, fragment.getActivity(), folder.getId());
		setupAdapter(threadAdapter, bannersAdapterWrapper);
		getMetaThreadsAdapter().setSelectionListener(countingSelectionListener);
		// The cast gives a List of Countable; the thread adapter comes first and the meta-thread
		// adapter second.
		countingSelectionListener.setItems(Arrays.asList((Countable)threadAdapter, getMetaThreadsAdapter()));
	}

	private BannersAdapterWrapper createBannersWrapper(ThreadListAdapter session, FragmentActivity activity,
			long folderId) {
		bannerListener = new PlateAdapter(activity);
		BannersAdapterWrapper.AdapterHolder adapterHolder = new BannersAdapterWrapper.AdapterHolder(bannerListener);
		adapterHolder.setStrategy(new BannerPosition(0, 0));
		// Unlike the plain folder list, the wrapper receives a key provider built from the thread
		// adapter and has no strategy factory.
		BannersAdapterWrapper bannersAdapterWrapper = new BannersAdapterWrapper(session, createPositionConverter(session), new BannersAdapter(getContext(), activity, folderId), getMetaThreadsAdapter(), adapterHolder);
		// The plate adapter hears the slot host's show, state and result events.
		bannersAdapterWrapper.getPayload().addListener(bannerListener);

		return bannersAdapterWrapper;
	}

	/**
	 * Keys each list position by the last message id of the thread at that position.
	 */
	private StrategyPositionConverter.KeyProvider createPositionConverter(ThreadListAdapter adapter) {
		return new StrategyPositionConverter.KeyProvider(adapter) {
			@Override
			public Comparable getKey(int position) {
				// Both the adapter and the item are cast back to their concrete types before the
				// id is read.
				return ((MailThreadRepresentation)((ThreadListAdapter) getAdapter()).getItem(position)).getLastMessageId();
			}
		};
	}

	@Override
	public HeaderInfo getHeaderInfo(MailThreadRepresentation selectedItem) {
		// The header is built from the thread summary, not from any single message.
		return HeaderInfoFactory.fromThread(selectedItem);
	}

	@Override
	public BaseMailMessagesAdapter<MailThreadRepresentation, ?> getAdapter() {
		return threadAdapter;
	}

	@Override
	protected MailItemsEvent<MailThreadRepresentation, Long, ?> createMailEvent(TypedMailboxFragment fragment, Long folder)
	{
		// The thread-list event takes only the fragment and folder id, with no boolean flag.
		return (Locator.from(getContext()).locate(EventFactory.class))
				.createThreadRepresentationListEvent(fragment, folder);
	}

    @Override
    public String getClickSourceName() {
        // Marks clicks on thread rows, as distinct from MailClick and ThreadMailClick.
        return "ThreadClick";
    }
}
