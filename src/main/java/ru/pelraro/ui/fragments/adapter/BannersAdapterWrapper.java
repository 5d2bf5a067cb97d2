/*
 * Merges a mail list adapter, an optional banner adapter, an optional meta-thread adapter and any
 * extra adapters into one composite RecyclerView adapter. A MailsListPositionsConverter decides
 * which child adapter owns each list position. It does this from prioritized strategies: banners
 * at 1, meta threads at 2 and extra holders from 3 upward, each keyed by a per-item key. A shared
 * BannerSlotHost payload is wired to every child adapter's quick actions, slots and listeners.
 * Layout changes follow one order: reset the converter, update its strategies or data, then
 * recalculate. Banner content loads and banner removals also log analytics events.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.AdvertisingSettings;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadsAdapter;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionAdapter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "BannersAdapterWrapper")
public class BannersAdapterWrapper extends AbstractCompositeAdapter<BannerSlotHost> implements BannersAdapter
		.BannerRemovalListener, BannerSlotHost.MetaThreadsListener, BannerSlotHost.BannersContentListener {

	private final static Log LOG = Log.getLog(BannersAdapterWrapper.class);
	@Nullable
	private MetaThreadsAdapter metaThreadsAdapter;
	/**
	 * Kept separately from the child adapter list because it supplies the Context used by
	 * getContext and the analytics calls.
	 */
	private BaseMailMessagesAdapter<?, ?> messagesAdapter;
	private BannersAdapter bannersAdapter;
	/**
	 * Holds the last visible range reported by the slot host. It is read when a banner is removed,
	 * to tell whether that banner was on screen.
	 */
	private final VisibleRangeTracker visibleRangeTracker = new VisibleRangeTracker();
	@NonNull
	private AdPositionsFilter threadDataHolder = new AdPositionsFilter();

	@Override
	protected ItemsProvider getPositionConverter() {
		return getPositionAdapter();
	}

	private BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> messagesAdapter,
								  ItemsProvider strategy,
								  Adapter<? extends ItemActionListener>... adapters) {
		// The new BannerSlotHost becomes the payload that getPayload returns. The setters below
		// use that payload to wire each child adapter to it.
		super(strategy, new BannerSlotHost(), adapters);
		setHasStableIds(messagesAdapter.hasStableIds());
		setMessagesAdapter(messagesAdapter);
		// This first layout pass covers only the messages and holder strategies. The banner and
		// meta-thread strategies are added by the public constructors after this call returns.
		getPositionAdapter().recalculate();
	}

	public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> messagesAdapter, AdapterHolder... holders) {
		this(messagesAdapter, createMessageIdConverter(messagesAdapter), holders);
	}

	public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> messagesAdapter,
								 BannersAdapter bannersAdapter,
								 MetaThreadsAdapter metaThreadsAdapter, AdapterHolder... holders) {
		this(messagesAdapter, createMessageIdConverter(messagesAdapter), bannersAdapter, metaThreadsAdapter, holders);
	}

	public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> messagesAdapter,
								 BannersAdapter bannersAdapter,
								 MetaThreadsAdapter metaThreadsAdapter,
								 StrategyItemFactory strategyItemFactory,
								 AdapterHolder... holders) {
		// Holder strategies must be final before this call, because createPositionStrategy reads
		// each holder's strategy only once, here.
		this(messagesAdapter,
				createPositionStrategy(createMessageIdConverter(messagesAdapter), holders, strategyItemFactory),
				collectAllAdapters(messagesAdapter, bannersAdapter, metaThreadsAdapter, holders));
		setBannersAdapter(bannersAdapter);
		setMetaThreadsAdapter(metaThreadsAdapter);
	}

	public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> messagesAdapter,
								 StrategyPositionConverter.KeyProvider keyProvider,
								 BannersAdapter bannersAdapter,
								 MetaThreadsAdapter metaThreadsAdapter,
								 StrategyItemFactory strategyItemFactory,
								 AdapterHolder... holders) {
		this(messagesAdapter, createPositionStrategy(keyProvider, holders, strategyItemFactory),
				collectAllAdapters(messagesAdapter, bannersAdapter, metaThreadsAdapter, holders));
		setBannersAdapter(bannersAdapter);
		setMetaThreadsAdapter(metaThreadsAdapter);
	}

	public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> messagesAdapter,
								 StrategyPositionConverter.KeyProvider keyProvider,
								 AdapterHolder... holders) {
		this(messagesAdapter, createPositionStrategy(keyProvider, holders, new StrategyItemFactory()), collectAdapters(messagesAdapter, holders));
	}

	public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> messagesAdapter,
								 StrategyPositionConverter.KeyProvider keyProvider,
								 BannersAdapter bannersAdapter,
								 MetaThreadsAdapter metaThreadsAdapter,
								 AdapterHolder... holders) {
		this(messagesAdapter,
				createPositionStrategy(keyProvider, holders, new StrategyItemFactory()),
				collectAllAdapters(messagesAdapter, bannersAdapter, metaThreadsAdapter, holders));
		setBannersAdapter(bannersAdapter);
		setMetaThreadsAdapter(metaThreadsAdapter);
	}

	/**
	 * Casts the adapter to QuickActionAdapter and SlotAdapter, so it must implement both. It also
	 * installs a selection listener that keeps selection exclusive across child adapters.
	 */
	public void setMessagesAdapter(BaseMailMessagesAdapter<?, ?> mailsAdapter) {
		messagesAdapter = mailsAdapter;
		final BannerSlotHost payload = getPayload();
		if (payload != null) {
			payload.addQuickActionAdapter((QuickActionAdapter) mailsAdapter);
			payload.addSlotAdapter((BannerSlotHost.SlotAdapter) mailsAdapter);
			mailsAdapter.setSelectionListener(new AdapterSelectionListener(messagesAdapter));
		}
	}

	private void setBannersAdapter(BannersAdapter bannersAdapter) {
		// Detaches the previous adapter first, so removal callbacks from a replaced adapter no
		// longer reach this wrapper.
		if (this.bannersAdapter != null) {
			this.bannersAdapter.removeRemovalListener(this);
		}
		this.bannersAdapter = bannersAdapter;
		if (this.bannersAdapter != null) {
			this.bannersAdapter.addRemovalListener(this);

			final BannerSlotHost payload = getPayload();
			if (payload != null) {
				// The banners adapter must implement every interface it is cast to below, or a
				// ClassCastException is thrown. The wrapper registers itself as a content listener
				// too, so onBannersContentLoaded runs when content arrives.
				payload.setBannerAdapterBinding(new BannerSlotHost.BannerAdapterBinding(getPositionAdapter(), bannersAdapter));
				payload.setVisibleRangeListener(visibleRangeTracker);
				payload.addQuickActionAdapter((QuickActionAdapter) bannersAdapter);
				payload.setBannerSelectListener((BannerSelectListener) bannersAdapter);
				payload.addSlotAdapter((BannerSlotHost.SlotAdapter) bannersAdapter);
				payload.addBannersContentListener((BannerSlotHost.BannersContentListener) bannersAdapter);
				payload.setBannerBindListener((BannerSlotHost.LifecycleListener) bannersAdapter);
				payload.addBannersContentListener((BannerSlotHost.BannersContentListener) this);
				payload.setBannerClickListener((BannerSlotHost.ClickListener) bannersAdapter);
				payload.setBannerCloseListener((BannerSlotHost.PinListener) bannersAdapter);
				payload.setBannerShowListener((BannerSlotHost.ScrollListener) bannersAdapter);
				bannersAdapter.setSelectionListener(new AdapterSelectionListener(bannersAdapter));
			}
		}
	}

	public BannersAdapter getBannersAdapter() {
		return bannersAdapter;
	}

	@Override
	public void onBannerRemoved(AdvertisingBanner banner, int pos) {
		// Maps the removed banner's adapter position to its list position before checking it
		// against the visible range. The reported index is one-based, so pos 0 is sent as 1.
		final int adPos = getPositionAdapter().getAdPosition(pos);
		reportSpinnerHidden(visibleRangeTracker.isInRange(adPos), (pos + 1));
	}

	private void setMetaThreadsAdapter(MetaThreadsAdapter metaThreadsAdapter) {
		this.metaThreadsAdapter = metaThreadsAdapter;
		final BannerSlotHost payload = getPayload();

		// Does nothing when no meta-thread adapter is given. Its strategy takes effect on the next
		// recalculate, for example in onMetaThreadsLoaded.
		if (payload != null && this.metaThreadsAdapter != null) {
			payload.setMetaThreadsListener((BannerSlotHost.MetaThreadsListener) this);
			payload.addQuickActionAdapter((QuickActionAdapter) this.metaThreadsAdapter);
			payload.addSlotAdapter((BannerSlotHost.SlotAdapter) this.metaThreadsAdapter);
			this.metaThreadsAdapter.setSelectionListener(new AdapterSelectionListener(this.metaThreadsAdapter));
			getPositionAdapter().addStrategy(2, new StrategyPositionConverter.KeyProvider(this.metaThreadsAdapter) {
				@Override
				public Comparable getKey(int position) {
					return getAdapter().getItemId(position);
				}
			}, threadDataHolder);
		}
	}

	/**
	 * Keys each mail item by its last message id when it is a MailThreadRepresentation or a
	 * MetaThread, and by its entity id otherwise. Every item must be a non-null VisitableEntity,
	 * or the cast or getId call fails.
	 */
	private static <T extends BaseMailMessagesAdapter<?, ?>> StrategyPositionConverter.KeyProvider createMessageIdConverter(final T messagesAdapter) {
		return new StrategyPositionConverter.KeyProvider(messagesAdapter) {

			@Override
			public Comparable<?> getKey(int position) {
				VisitableEntity metaThread = (VisitableEntity) messagesAdapter.getItem(position);
				if (metaThread instanceof MailThreadRepresentation) {
					return ((MailThreadRepresentation) metaThread).getLastMessageId();
				}
				return (metaThread instanceof MetaThread) ?
						((MetaThread) metaThread).getLastMessageId() : metaThread.getId();
			}
		};
	}

	private static ItemsProvider createPositionStrategy(StrategyPositionConverter.KeyProvider keyConverter,
														AdapterHolder[] holders,
														StrategyItemFactory strategyItemFactory) {
		final MailsListPositionsConverter converter = new MailsListPositionsConverter(keyConverter, strategyItemFactory);
		// Holders get priorities in array order starting at 3, so two holders get 3 and 4.
		// Priorities 1 and 2 are used for banners and meta threads.
		for (int i = 0; i < holders.length; i++) {
			converter.addStrategy(i + 3, holders[i].getConverter(), holders[i].getStrategy());
		}
		return converter;
	}

	public void applySettings(final AdvertisingSettings settings) {
		// Rebuilds the banner placement from scratch. The reset comes first, then the priority-1
		// interval strategy keyed by banner item id, then a recalculation, and the settings are
		// stored last.
		getPositionAdapter().reset();
		getPositionAdapter().addStrategy(1, new StrategyPositionConverter.KeyProvider(bannersAdapter) {

			@Override
			public Comparable getKey(int position) {
				return itemIdAt(position);
			}
			public Long itemIdAt(int position) {
				return getAdapter().getItemId(position);
			}
		}, new IntervalPositionStrategy(settings.getFirstPosition(), settings.getInterval(), settings.getLetterInjectionMin()));
		getPositionAdapter().recalculate();
		getPositionAdapter().setSettings(settings);
	}

	public void addPositionStrategy(int priority, StrategyPositionConverter.KeyProvider<? extends ItemActionListener, ? extends Comparable> converter, PositionStrategy strategy) {
		getPositionAdapter().addStrategy(priority, converter, strategy);
	}

	/**
	 * Drops the slot host's adapters and listeners.
	 */
	@Override
	public void release() {
		BannerSlotHost slotHost = getPayload();
		if (slotHost != null) {
			slotHost.release();
		}
	}

	/**
	 * Repeats the reset and recalculate steps without changing any strategy or data.
	 */
	public void refresh() {
		getPositionAdapter().reset();
		getPositionAdapter().recalculate();
	}

	private static Adapter<? extends ItemActionListener>[] collectAdapters(BaseMailMessagesAdapter<?, ?> mailsAdapter,
																		   AdapterHolder... holders) {
		List<Adapter> adapters = new ArrayList<>();
		adapters.add(mailsAdapter);
		return appendAdapters(adapters, holders);
	}

	private static Adapter<? extends ItemActionListener>[] collectAllAdapters(BaseMailMessagesAdapter<?, ?> mailsAdapter,
																			  BannersAdapter bannersAdapter,
																			  MetaThreadsAdapter metaThreadsAdapter,
																			  AdapterHolder... holders) {
		// Child order is mail, banners, meta threads, then holder adapters in array order. A null
		// banner or meta-thread adapter is stored as given.
		List<Adapter> adapters = new ArrayList<>();
		adapters.add(mailsAdapter);
		adapters.add(bannersAdapter);
		adapters.add(metaThreadsAdapter);
		return appendAdapters(adapters, holders);
	}

	private static Adapter<? extends ItemActionListener>[] appendAdapters(List<Adapter> adapters, AdapterHolder... holders) {
		for (AdapterHolder holder : holders) {
			adapters.add(holder.getAdapter());
		}
		return adapters.toArray(new Adapter[adapters.size()]);
	}

	/**
	 * Returns the converter's ad position for the given list position, not the index of a child
	 * adapter.
	 */
	public int findAdapterIndex(int position) {
		return getPositionAdapter().getAdPosition(position);
	}

	public List<Integer> getPositionsInRange(int minPosition, int maxPosition) {
		return getPositionAdapter().collectAdIds(minPosition, maxPosition);
	}

	protected MailsListPositionsConverter getPositionAdapter() {
		return ((MailsListPositionsConverter) super.getPositionConverter());
	}

	@Override
	public long getItemId(int position) {
		// The position one past the last item gets Long.MIN_VALUE instead of being passed to the
		// superclass. For example, with a count of 10, position 10 returns Long.MIN_VALUE.
		if (position == getItemCount()) {
			return Long.MIN_VALUE;
		}
		return super.getItemId(position);
	}

	@Override
	public int getItemCount() {
		// The count comes from the position converter, so it covers the items of every child
		// adapter placed by the strategies.
		return getPositionAdapter().getCount();
	}

	Context getMessagesContext() {
		return messagesAdapter.getContext();
	}

	@Override
	@Nullable
	protected Context getContext() {
		return getMessagesContext();
	}

	@Analytics
	@Override
	public void onBannersContentLoaded(BannersContent content) {
		// Settings are applied before the formatters run, so AdDisplayCaseFormatter checks the new
		// banner placement.
		applySettings(content.getSettings());
		Context context = getMessagesContext();
		Map<String, String> params = new LinkedHashMap();
		AdDisplayCaseFormatter adDisplayCaseFormatter = new AdDisplayCaseFormatter(getBannersAdapterWrapper());
		params.put("adDisplayCase", String.valueOf(adDisplayCaseFormatter.format(content)));
		boolean adFilled = adDisplayCaseFormatter.isDisplayed();
		SettingsHashFormatter settingsHashFormatter = new SettingsHashFormatter();
		params.put("bannerSettingsHash", String.valueOf(settingsHashFormatter.format(content)));
		boolean settingsHashChanged = adFilled || settingsHashFormatter.hasSettingsChanged();
		ClosedBannersFormatter closedBannersFormatter = new ClosedBannersFormatter();
		params.put("closedBanners", String.valueOf(closedBannersFormatter.format(content)));
		boolean closedBanners = settingsHashChanged || closedBannersFormatter.hasClosedBanners();
		// The event is logged only outside an AnalyticsContext, and only when none of the
		// formatter flags is set.
		if (!(context instanceof AnalyticsContext) && !closedBanners) {
			AnalyticsLoggers.getLogger(context).logEvent("Ad_Case_State", params);
		}
	}

	@Override
	public void onMetaThreadsLoaded(List<MetaThread> threads, List<Integer> adPositions, int threshold) {
		if (metaThreadsAdapter != null) {
			// The filter and the adapter data are both updated between reset and recalculate, so
			// positions are computed from the new threads and positions. Nothing happens when no
			// meta-thread adapter was given.
			getPositionAdapter().reset();
			threadDataHolder.setIds(adPositions);
			threadDataHolder.setThreshold(threshold);
			metaThreadsAdapter.setMetaThreads(threads);
			getPositionAdapter().recalculate();
		}
	}

	@Analytics
	private void reportSpinnerHidden(boolean onScreen, int index) {
		final Context context = getMessagesContext();
		Map<String, String> params = new LinkedHashMap();
		params.put("onScreen", String.valueOf(onScreen));
		params.put("index", String.valueOf(index));

		// Skipped when the messages context is an AnalyticsContext, matching the rule in
		// onBannersContentLoaded.
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.getLogger(context).logEvent("AdSpinerHided_Event", params);
		}
	}

	@Keep
	private BannersAdapterWrapper getBannersAdapterWrapper() {
		return this;
	}

	/**
	 * Pairs an extra child adapter with its placement strategy and key provider. The defaults are
	 * BannerPosition(0, 0) and a DefaultKeyProvider over the same adapter.
	 */
	public static class AdapterHolder {

		private RecyclerView.Adapter<? extends ItemActionListener> adapter;
		private PositionStrategy strategy;
		private StrategyPositionConverter.KeyProvider converter;

		public AdapterHolder(RecyclerView.Adapter<? extends ItemActionListener> adapter) {
			this.adapter = adapter;
			strategy = new BannerPosition(0, 0);
			converter = new StrategyPositionConverter.DefaultKeyProvider(this.adapter);
		}

		public void setStrategy(PositionStrategy strategy) {
			this.strategy = strategy;
		}

		public RecyclerView.Adapter<? extends ItemActionListener> getAdapter() {
			return adapter;
		}

		public PositionStrategy getStrategy() {
			return strategy;
		}

		public StrategyPositionConverter.KeyProvider getConverter() {
			return converter;
		}
	}

	private static class VisibleRangeTracker implements BannerSlotHost.VisibleRangeListener {
		/**
		 * Both bounds start at -1 until the slot host reports a range, so at that point only -1
		 * counts as in range.
		 */
		private int minPosition = -1;
		private int maxPosition = -1;

		@Override
		public void onVisibleRangeChanged(int minPosition, int maxPosition) {
			this.minPosition = minPosition;
			this.maxPosition = maxPosition;
		}

		private boolean isInRange(int position) {
			// Inclusive on both ends: for the range 3 to 7, positions 3 and 7 are in range and 8
			// is not.
			return position >= minPosition && position <= maxPosition;
		}

		@Override
		public void onReset() {
			// nop
		}
	}

	private class AdapterSelectionListener implements QuickActionAdapter.SelectionListener<QuickActionAdapter.QuickActionItem> {

		@NonNull
		private final Adapter<?> adapter;

		AdapterSelectionListener(@NonNull Adapter<?> adapter) {
			this.adapter = adapter;
		}

		@Override
		public void onSelectionChanged(boolean isSelected, QuickActionAdapter.QuickActionItem item) {
			// Mirrors each selection change into the slot host's selected items whenever a payload
			// exists.
			final BannerSlotHost payload = getPayload();
			if (payload != null) {
				if (isSelected) {
					payload.addSelectedItem(item);
				} else {
					payload.removeSelectedItem(item);
				}
			}
			// On selection, every other QuickActionAdapter child has its selection cleared.
			// Adapters are compared by reference, so this one keeps its selection.
			if (isSelected) {
				for (Adapter anotherAdapter : getAdapters()) {
					if (anotherAdapter != adapter && anotherAdapter instanceof QuickActionAdapter) {
						((QuickActionAdapter) anotherAdapter).clearSelection();
					}
				}
			}
		}
	}

	static class AdDisplayCaseFormatter implements Formatter<BannersContent> {
		private final BannersAdapterWrapper wrapper;

		AdDisplayCaseFormatter(BannersAdapterWrapper wrapper) {
			this.wrapper = wrapper;
		}

		/**
		 * Returns "1" when any banner is placed in the list, otherwise "2" when the list holds
		 * fewer items than the first ad position, otherwise "3". For example, 3 items with first
		 * position 5 and no placed banner gives "2".
		 */
		@Override
		public String format(BannersContent data) {
			if (hasPositionedBanners(data)) {
				return "1";
			} else if (wrapper.getItemCount() < data.getSettings().getFirstPosition()) {
				return "2";
			}
			return "3";
		}

		private boolean hasPositionedBanners(BannersContent data) {
			boolean hasAd = false;
			// Checks the converter's ad position for each index from 0 to the banner count minus
			// one. A non-negative value counts as placed.
			for (int i = 0; i < data.getBanners().size(); i++) {
				if (wrapper.getPositionAdapter().getAdPosition(i) >= 0) {
					hasAd = true;
				}
			}
			return hasAd;
		}

		public boolean isDisplayed() {
			return false;
		}
	}

	static class SettingsHashFormatter implements Formatter<BannersContent> {

		@Override
		public String format(BannersContent data) {
			// Sends the settings' hashCode as a decimal string.
			return String.valueOf(data.getSettings().hashCode());
		}

		public boolean hasSettingsChanged() {
			return false;
		}
	}

	static class ClosedBannersFormatter implements Formatter<BannersContent> {

		@Override
		public String format(BannersContent data) {
			// Lists the indices of banners whose close timestamp is positive, each followed by ",
			// ". Closed banners at indices 0 and 2 give "0, 2, ", and no closed banners give an
			// empty string.
			StringBuilder closed = new StringBuilder();
			int i = 0;
			for (AdvertisingBanner banner : data.getBanners()) {
				if (banner.getCloseTimestamp() > 0) {
					closed.append(i).append(", ");
				}
				++i;
			}
			return closed.toString();
		}

		public boolean hasClosedBanners() {
			return false;
		}
	}
}
