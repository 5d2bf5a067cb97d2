/*
 * Fragment event that runs the folder-counters use case from the data API and gives the fragment
 * the number of unread messages in other folders. A CountersObserver serves as its listener
 * registry. The listener forwards each counters result to the fragment's onCounted.
 */
package ru.pelraro.logic.event;

import android.support.annotation.NonNull;

import ru.pelraro.logic.changes.CountersObserver;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.observer.FolderCountersObserver;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CalculateCounterEvent")
public class CalculateCounterEvent<T extends AbstractAccessFragment & CalculateCounterEvent.CounterListener> extends FragmentUseCaseEvent<T, FolderCountersObserver.CountersListener, FolderCountersObserver> {
	private static final long serialVersionUID = 2027561008215144401L;

	public CalculateCounterEvent(final T target) {
		// The CountersObserver becomes the registry that wraps and notifies this event's
		// listeners.
		super(target, new CountersObserver());
	}

	@Override
	protected FolderCountersObserver createUseCase(AccessCallBackHolder callback, MailContentApi api) {
		return api.createFolderCountersUseCase(callback);
	}

	@Override
	protected FolderCountersObserver.CountersListener createListener(@NonNull final T target) {
		return new FolderCountersObserver.CountersListener() {
			@Override
			public void onCounters(FolderCountersObserver.FolderCounters counters) {
				// Only the unread-in-other-folders figure of each counters result reaches the
				// fragment.
				target.onCounted(counters.getUnreadInOtherFolders());
			}
		};
	}

	/**
	 * The fragment must implement this, as required by the bound on T.
	 */
	public interface CounterListener {
		void onCounted(int unreadOtherFolders);
	}
}
