/*
 * Turns refresh and list-loading results into updates on a mail items controller. Results drive
 * the error and IMAP states on its item decoration, the error flag on its adapter wrapper, its
 * refreshing indicator, and data and count delivery to its callbacks. When progress ends, it also
 * stops the pull-to-refresh and register-account traces by requesting them again from
 * PerformanceMonitor.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import com.my.mail.R;

import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.content.TripleFlags;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.logic.event.ResultListener;
import ru.pelraro.logic.folders.BaseMailItemsController;
import ru.pelraro.ui.fragments.adapter.AbstractCompositeAdapter;
import ru.pelraro.ui.fragments.adapter.BannerSlotHost;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.reporter.AppReporter;

public class RefreshResultListener<T extends VisitableEntity<?>, V> implements ResultListener<V> {
	private static final Log LOG = Log.getLog(RefreshResultListener.class);

	private final BaseMailItemsController<T, V, ?> source;

	public RefreshResultListener(BaseMailItemsController<T, V, ?> source) {
		this.source = source;
	}

	@Override
	public void onRefreshResult(RefreshResult result) {
		// Every listed outcome except IMAP_ACTIVATION_IN_PROGRESS clears IMAP activation, and only
		// ERROR_CAN_RETRY sets the adapter wrapper's error flag to true. Any other value leaves
		// all state unchanged.
		switch (result) {
			case SUCCESS:
				source.getItemDecoration().setImapActivationInProgress(false);
				source.getItemDecoration().hideErrors();
				source.getAdapterWrapper().setError(false);
				break;
			case ERROR_NO_NETWORK:
				source.getItemDecoration().setImapActivationInProgress(false);
				source.getItemDecoration().showNoNetworkError();
				source.getAdapterWrapper().setError(false);
				break;
			case ERROR_CAN_RETRY:
				source.getItemDecoration().setImapActivationInProgress(false);
				source.getItemDecoration().showError();
				source.getAdapterWrapper().setError(true);
				break;
			case ERROR_UNEXPECTED:
				source.getItemDecoration().setImapActivationInProgress(false);
				source.getItemDecoration().showError();
				source.getAdapterWrapper().setError(false);
				break;
			case IMAP_ACTIVATION_IN_PROGRESS:
				source.getItemDecoration().setImapActivationInProgress(true);
				source.getItemDecoration().hideErrors();
				source.getAdapterWrapper().setError(false);
				break;
			default:
				break;
		}
	}

	@Override
	public void onProgress(boolean force) {
		if (force) {
			source.showRefreshing();
		} else {
			source.hideRefreshing();
			PerformanceMonitor monitor = PerformanceMonitor.from(source.getContext());
			// The getters return a CompositeTrace over the running wrappers for each name, so
			// these stop calls end traces started elsewhere. If no trace is running, a fresh one
			// is created and discarded at once; if Firebase Performance is off, the calls do
			// nothing.
			monitor.getPullToRefreshTrace().stop();
			monitor.getRegisterAccountTrace().stop();
		}
	}

	@Override
	public void onCompleted() {
		// Reports the completed-with-error string through AppReporter, with the controller's
		// filter set as the fragment.
		String errorReport = source.getContext().getString(R.string.checknew_completed_with_error);
		AppReporter.from(source.getContext()).createBuilder()
				.setFragment(source.getFilter())
				.setMessage(errorReport)
				.show();
	}

	@Override
	public void onResult(V items, int count) {
		// The count is read before the items are delivered, so the check sees whether the list was
		// empty beforehand. For example, 0 items before and a count of 5 scrolls to the first new
		// items.
		int mailItemsCount = source.getAdapter().getItemCount();
		source.getCallbacks().onDataLoaded(items);
		if (mailItemsCount == 0 && count > 0) {
			scrollToFirstNew();
		}
	}

	@Override
	public void onError(TripleFlags error) {
		source.getCallbacks().onAdapterChanged(error);
		source.getItemDecoration().setErrorDetails(error.getSecond());
	}

	private void scrollToFirstNew() {
		// Assumes the inner adapter is an AbstractCompositeAdapter whose payload is a
		// BannerSlotHost; a null payload is skipped.
		AbstractCompositeAdapter adapterCompositeAdapter = (AbstractCompositeAdapter) source.getAdapterWrapper().getInnerAdapter();
		BannerSlotHost payload = (BannerSlotHost) adapterCompositeAdapter.getPayload();
		if (payload != null) {
			payload.onFirstItemsAdded();
		}
	}

	@Override
	public void onCompletedWithId(long id) {
		source.getCallbacks().onCountChanged(id);
	}

	@Override
	public void onFinished(boolean b) {
		// Passes the flag straight to the adapter wrapper, which controls whether it keeps
		// appending more items.
		source.getAdapterWrapper().setKeepOnAppending(b);
	}
}
