/*
 * Supplies meta-thread rows to a RecyclerView with per-row quick actions and tracks which threads
 * are selected. The row layout and holder class come from two appearance preferences, which are
 * read on each getItemViewType call and refreshed when they change. Rows call back into the
 * adapter as MetaThreadSelectionListener, and the selection lives in a MetaThreadsAdapterState.
 * Changes to the selected count are reported to the optional OnMailItemSelectedListener. saveState
 * and restoreState carry the selection across a Bundle. Only folder ids survive that trip, so
 * setMetaThreads must follow a restore before rows show as selected.
 */
package ru.pelraro.ui.fragments.adapter.metathreads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.folders.Countable;
import ru.pelraro.ui.fragments.adapter.BannerSlotHost;
import ru.pelraro.ui.fragments.adapter.metathreads.holders.AvatarAltMetaThreadHolder;
import ru.pelraro.ui.fragments.adapter.metathreads.holders.AvatarMetaThreadHolder;
import ru.pelraro.ui.fragments.adapter.metathreads.holders.BaseMetaThreadHolder;
import ru.pelraro.ui.fragments.adapter.metathreads.holders.CheckBoxAltMetaThreadHolder;
import ru.pelraro.ui.fragments.adapter.metathreads.holders.CheckBoxMetaThreadHolder;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionAdapter;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionView;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionsBinding;
import ru.pelraro.utils.datastructures.HashStorage;

public class MetaThreadsAdapter extends QuickActionAdapter implements Countable, MetaThreadSelectionListener, BannerSlotHost.EditModeListener {

	/**
	 * Each view type maps to a layout and a holder class. The declaration order must match the
	 * numbers from getItemViewType, since values()[viewType] picks the entry.
	 */
	private enum HolderType {
		NO_AVATAR_NO_SNIPPET(R.layout.no_avatar_no_snippet_meta_thread_layout) {
			@Override
			BaseMetaThreadHolder createHolder(@NonNull ViewGroup parent,
											  @NonNull Context context,
											  @NonNull MetaThreadSelectionListener selectionListener,
											  @NonNull MetaThreadActionListener actionListener) {
				return new CheckBoxAltMetaThreadHolder(parent, context, selectionListener, actionListener);
			}
		},
		NO_SNIPPET_WITH_AVATAR(R.layout.no_snippet_meta_thread_layout) {
			@Override
			BaseMetaThreadHolder createHolder(@NonNull ViewGroup parent,
											  @NonNull Context context,
											  @NonNull MetaThreadSelectionListener selectionListener,
											  @NonNull MetaThreadActionListener actionListener) {
				return new AvatarAltMetaThreadHolder(parent, context, selectionListener, actionListener);
			}
		},
		NO_AVATAR_WITH_SNIPPET(R.layout.no_avatar_meta_thread_layout) {
			@Override
			BaseMetaThreadHolder createHolder(@NonNull ViewGroup parent,
											  @NonNull Context context,
											  @NonNull MetaThreadSelectionListener selectionListener,
											  @NonNull MetaThreadActionListener actionListener) {
				return new CheckBoxMetaThreadHolder(parent, context, selectionListener, actionListener);
			}
		},
		FULL(R.layout.full_meta_thread_layout) {
			@Override
			BaseMetaThreadHolder createHolder(@NonNull ViewGroup parent,
											  @NonNull Context context,
											  @NonNull MetaThreadSelectionListener selectionListener,
											  @NonNull MetaThreadActionListener actionListener) {
				return new AvatarMetaThreadHolder(parent, context, selectionListener, actionListener);
			}
		};

		@LayoutRes
		private final int mLayoutResId;

		HolderType(@LayoutRes int layoutResId) {
			mLayoutResId = layoutResId;
		}

		@LayoutRes
		int getLayoutResId() {
			return mLayoutResId;
		}

		abstract BaseMetaThreadHolder createHolder(@NonNull ViewGroup parent,
												   @NonNull Context context,
												   @NonNull MetaThreadSelectionListener selectionListener,
												   @NonNull MetaThreadActionListener actionListener);
	}

	/**
	 * Holds the adapter only weakly, so the preferences do not keep it alive. Once the adapter is
	 * gone, the next preference change unregisters this listener.
	 */
	private static class AppearanceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

		private final WeakReference<MetaThreadsAdapter> adapterRef;

		AppearanceChangeListener(@NonNull MetaThreadsAdapter adapter) {
			adapterRef = new WeakReference<>(adapter);
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			MetaThreadsAdapter adapter = adapterRef.get();
			if (adapter != null) {
				// Only these two keys change the type getItemViewType returns, so every row is
				// refreshed and can pick up the new layout.
				if ("prefs_key_appearance_avatar".equals(key)
						|| "prefs_key_appearance_snippets".equals(key)) {
					adapter.notifyDataSetChanged();
				}
			} else {
				sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
			}
		}
	}

	/**
	 * Positions index this list. It is the list passed to setMetaThreads and starts empty.
	 */
	private List<MetaThread> metaThreads;
	@Nullable
	private OnMailItemSelectedListener listener;
	private final MetaThreadActionListener actionListener;

	private HashStorage<Long> shownThreadHashes = new HashStorage<>();

	private MetaThreadsAdapterState selectionState = new MetaThreadsAdapterState();

	private AppearanceChangeListener appearanceChangeListener;

	public MetaThreadsAdapter(@NonNull Context context, @NonNull MetaThreadActionListener actionListener) {
		super(context);
		registerPreferenceListener();

		metaThreads = Collections.emptyList();
		this.actionListener = actionListener;
	}

	@Override
	public RecyclerView.ViewHolder createQuickActionViewHolder(QuickActionView quickActionView, int viewType) {
		return createHolder(quickActionView, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((BaseMetaThreadHolder) holder, position);
	}

	/**
	 * Preferences hold change listeners weakly, so an anonymous listener could be collected; this
	 * one is kept in a field so it stays reachable as long as the adapter does.
	 */
	private void registerPreferenceListener() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		appearanceChangeListener = new AppearanceChangeListener(this);
		preferences.registerOnSharedPreferenceChangeListener(appearanceChangeListener);
	}

	public void saveState(@NonNull Bundle bundle) {
		bundle.putSerializable("extra_meta_threads_save_state", selectionState);
	}

	public void restoreState(@NonNull Bundle bundle) {
		MetaThreadsAdapterState savedState = (MetaThreadsAdapterState) bundle.getSerializable("extra_meta_threads_save_state");
		if (savedState != null) {
			selectionState = savedState;
			// Reported as growing from zero to the restored count. The restored state holds folder
			// ids only, so isSelected is false for every thread until setMetaThreads resyncs it.
			notifySelectionChanged(0, selectionState.getSelectionLength(), OnMailItemSelectedListener.SelectionChangedReason.UNKNOWN);
		}
	}

	public void setMetaThreads(@NonNull List<MetaThread> metaThreads) {
		this.metaThreads = metaThreads;
		// The old count is read before syncing, because syncing drops ids of folders no longer in
		// the list. With folders 3 and 8 selected and only 3 left, the listener hears 2 then 1.
		int prevSelectionLength = selectionState.getSelectionLength();
		selectionState.syncWithNewMetaThreads(metaThreads);
		notifySelectionChanged(prevSelectionLength, selectionState.getSelectionLength(), OnMailItemSelectedListener.SelectionChangedReason.UNKNOWN);
	}

	public void setSelectionListener(@Nullable OnMailItemSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public int getSelectedCount() {
		return selectionState.getSelectionLength();
	}

	/**
	 * Walks only the current list, so selected threads absent from it are not counted.
	 */
	public int countUnreadSelected() {
		int count = 0;
		for (MetaThread metaThread : metaThreads) {
			if (metaThread.isUnread() && selectionState.isSelected(metaThread)) {
				count++;
			}
		}
		return count;
	}

	public void unselectAll() {
		int oldSelectionLength = selectionState.getSelectionLength();
		selectionState.unselectAll();
		// The full refresh lets every visible row redraw as unchecked before the listener is told
		// the count fell to zero.
		notifyDataSetChanged();
		notifySelectionChanged(oldSelectionLength, 0, OnMailItemSelectedListener.SelectionChangedReason.SELECT_UNSELECT_ALL);
	}

	public List<MetaThread> getSelectedMetaThreads() {
		return selectionState.getSelectedMetaThreads();
	}

	@Override
	public int getItemViewType(int position) {
		// Avatar adds 1 and snippet adds 2. Both off gives 0 (NO_AVATAR_NO_SNIPPET), avatar only
		// gives 1 (NO_SNIPPET_WITH_AVATAR), snippet only gives 2 (NO_AVATAR_WITH_SNIPPET), and
		// both give 3 (FULL). The value is the same for every position.
		boolean avatarOn = BaseSettingsActivity.isAvatarEnabled(getContext());
		boolean subjectOn = BaseSettingsActivity.isSnippetEnabled(getContext());
		int type = 0;
		type += (avatarOn ? 1 : 0) + (subjectOn ? 2 : 0);
		return type;
	}

	@Override
	public View createItemView(ViewGroup parent, int viewType) {
		// viewType indexes HolderType.values(), so it must be one of the values 0 to 3 that
		// getItemViewType produces.
		int layoutId = HolderType.values()[viewType].getLayoutResId();
		return LayoutInflater.from(getContext()).inflate(layoutId, null);
	}

	public BaseMetaThreadHolder createHolder(QuickActionView quickActionView, int viewType) {
		return HolderType.values()[viewType].createHolder(quickActionView, getContext(), this, actionListener);
	}

	public void bindHolder(BaseMetaThreadHolder holder, int position) {
		// The base class binds first, then the thread's data, then the checked state taken from
		// the selection.
		super.onBindViewHolder(holder, position);
		MetaThread metaThread = metaThreads.get(position);
		holder.bind(metaThread);
		holder.setSelected(selectionState.isSelected(metaThread));

		// The view event is sent only when shownThreadHashes.putIfHasNotEqualHash returns true for
		// this folder id and the thread's hashCode.
		if (shownThreadHashes.putIfHasNotEqualHash(metaThread.getFolderId(), metaThread.hashCode())) {
			sendViewAnalytics();
		}
	}

	@Analytics
	private void sendViewAnalytics() {
		Context context = getContext();
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		// The event is logged only when the context is not an AnalyticsContext, and it carries an
		// empty parameter map.
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.getLogger(context).logEvent("MetaThread_View", params);
		}
	}

	@Override
	public long getItemId(int position) {
		// The folder id serves both as the stable item id and, boxed, as the item key.
		return metaThreads.get(position).getFolderId();
	}

	@Override
	public Object getItemKey(int position) {
		return getItemId(position);
	}

	@Override
	public QuickActionsBinding createQuickActions(int position, QuickActionsListener listener) {
		return new QuickActionsItem(buildActions(metaThreads.get(position)), listener);
	}

	/**
	 * Delete is always offered. Mark-read is added only for unread threads, so a read thread gets
	 * a single action.
	 */
	private List<QuickAction> buildActions(@NonNull MetaThread metaThread) {
		List<QuickAction> result = new ArrayList<>();
		result.add(createDeleteAction(metaThread));
		if (metaThread.isUnread()) {
			result.add(createMarkReadAction(metaThread));
		}
		return result;
	}

	private QuickAction createDeleteAction(@NonNull final MetaThread metaThread) {
		return new QuickAction(R.drawable.ic_action_delete_contrast, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.onThreadDeleted(metaThread);
				}
			}
		});
	}

	private QuickAction createMarkReadAction(@NonNull final MetaThread metaThread) {
		return new QuickAction(R.drawable.ic_action_read_contrast, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.onThreadRead(metaThread);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return metaThreads.size();
	}

	@Override
	public void setThreadSelected(@NonNull MetaThread thread, boolean selected, OnMailItemSelectedListener.SelectionChangedReason selectionReason) {
		int oldSelectionLength = selectionState.getSelectionLength();
		if (selected) {
			selectionState.select(thread);
		} else {
			selectionState.unselect(thread);
		}

		int newSelectionLength = selectionState.getSelectionLength();
		// Selecting an already selected folder, or unselecting one that is not selected, leaves
		// the count unchanged and sends no notice.
		if (oldSelectionLength != newSelectionLength) {
			notifySelectionChanged(oldSelectionLength, newSelectionLength, selectionReason);
		}
	}

	@Override
	public boolean isSelectionActive() {
		// Reports the edit-mode flag set by setEditMode, not whether any thread is selected.
		return selectionState.isInEditMode();
	}

	private void notifySelectionChanged(int oldSelectionLength,
										int newSelectionLength,
										OnMailItemSelectedListener.SelectionChangedReason reason) {
		if (listener != null) {
			listener.onSelectionChanged(oldSelectionLength, newSelectionLength, reason, true);
		}
	}

	@Override
	public void setEditMode(boolean isEditMode, boolean animate) {
		if (isEditMode) {
			selectionState.enterEditMode();
		} else {
			selectionState.leaveEditMode();
		}
	}
}
