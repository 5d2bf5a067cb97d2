/*
 * Fragment event that loads a paged list of mail items for a container and forwards loader
 * callbacks to the fragment's result receiver. access() subscribes a new loader and then asks it
 * for more. loadMore(threshold) and refresh() drive the current loader and do nothing before
 * access() has run. Subclasses choose the loader and how results and clears reach the receiver,
 * and the given copy strategy goes into the MailListObserver registry. A denied folder clears the
 * list when it is the current folder, and cancellation may restart the app in a new task.
 */
package ru.pelraro.logic.event;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.Objects;

import javax.annotation.CheckForNull;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.changes.MailListObserver;
import ru.pelraro.logic.copy.CopyStrategy;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.content.TripleFlags;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.observer.LoaderObserver;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.ClearTaskActivity;
import ru.pelraro.ui.fragments.mailbox.TypedMailboxFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MailItemsEvent")
public abstract class MailItemsEvent<T extends VisitableEntity<?>, ID extends Serializable, R> extends FragmentUseCaseEvent<TypedMailboxFragment, LoaderObserver.LoaderListener<R>, LoaderObserver<ID, R>> {

    private static final long serialVersionUID = 4302815229560230892L;

    /**
     * Fixed at construction, so the container and meta-thread flag do not change for this event.
     */
    private final Params<ID> mParams;


    public MailItemsEvent(final TypedMailboxFragment target, Params<ID> params, CopyStrategy<R> strategy) {
        super(target, new MailListObserver<>(strategy));
        mParams = params;
    }

    @Override
    public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
        // The base access runs first so that getUseCase returns the new loader when loadMore is
        // called on it.
        super.access(accessCallBackHolder);

        LoaderObserver<ID, R> closure = getUseCase();
        if (closure != null) {
            closure.loadMore();
        }
    }

    public void loadMore(int threshold) {
        LoaderObserver<ID, R> closure = getUseCase();
        if (closure != null) {
            // Passed unchanged to the loader. Nothing happens while there is no loader yet.
            closure.loadFromOffset(threshold);
        }
    }

    public void refresh() {
        LoaderObserver<ID, R> closure = getUseCase();
        if (closure != null) {
            // Nothing happens before access() has created a loader.
            closure.reload();
        }
    }

    protected Params<ID> getParams() {
        return mParams;
    }

    @NonNull
    @Override
    protected LoaderObserver.LoaderListener<R> createListener(@NonNull final TypedMailboxFragment target) {
        // Each callback looks up the fragment's receiver at call time rather than capturing one
        // when the listener is built.
        return new LoaderObserver.LoaderListener<R>() {

            @Override
            public void onSuccess(long lastMessageId) {
                getReceiver(target).onCompletedWithId(lastMessageId);
            }

            @Override
            public void onData(R data) {
                updateList(getReceiver(target), data);
            }

            @Override
            public void onExtras(TripleFlags extras) {
                // Extras flags are reported to the receiver through onError.
                getReceiver(target).onError(extras);
            }

            @Override
            public void onHasMore(boolean hasMore) {
                getReceiver(target).onFinished(hasMore);
            }

            @Override
            public void onResult(RefreshResult result) {
                getReceiver(target).onRefreshResult(result);
            }

            @Override
            public void onRetry() {
                // A retry is reported to the receiver as onCompleted.
                getReceiver(target).onCompleted();
            }

            @Override
            public void onLoading(boolean loading) {
                getReceiver(target).onProgress(loading);
            }
        };
    }

	@Override
	public void onFolderAccessDenied(AccessCallBack accessCallBack, MailBoxFolder folder) {
		// The base handling runs first. The list is then cleared only when a receiver and a data
		// manager exist and the denied folder is the current one: a denial for folder 7 while
		// folder 7 is current clears it, but not while folder 3 is current.
		super.onFolderAccessDenied(accessCallBack, folder);

		ResultListener<R> receiver = getReceiver();
		final CommonDataManager dataManager = getDataManager();

        if (receiver != null && dataManager != null && dataManager.getCurrentFolderId() == folder.getId()) {
            clearList(receiver);
        }

	}

	@Override
	public boolean onCancelled() {
		TypedMailboxFragment fragment = getOwner();
		if (fragment != null && fragment.isAdded()) {
			// The loader is unsubscribed before the activity may finish, so it stops delivering to
			// this event.
			LoaderObserver<ID, R> closure = getUseCase();
			if (closure != null) {
				closure.unsubscribe();
			}
			// The cast requires the fragment to be hosted by a BaseMailActivity.
			BaseMailActivity activity = (BaseMailActivity) fragment.getActivity();
			// Restart the app in a fresh task when no other folder access is pending
			if (activity != null && !activity.hasPendingFolderAccessEvents()) {
				Intent restart = new Intent(activity, ClearTaskActivity.class);
				// Android requires CLEAR_TASK to be used with NEW_TASK, which clears the existing
				// task before the launch; the current activity is then finished.
				restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(restart);
				activity.finish();
			}
		}
		// Returns false whether or not a restart was started.
		return false;
	}

    @Nullable
    private TypedMailboxFragment<ResultListener<R>> getOwnerReceiver() {
        TypedMailboxFragment target = getOwner();

        return target != null ? asReceiverOwner(target) : null;
    }

    protected abstract void updateList(ResultListener<R> receiver, R result);

    protected abstract void clearList(ResultListener<R> receiver);

    @CheckForNull
    @Nullable
    protected ResultListener<R> getReceiver() {
        // Null when there is no owner. Otherwise it is the fragment's current event source.
        TypedMailboxFragment<ResultListener<R>> eventReceiver = getOwnerReceiver();
        return eventReceiver != null ? eventReceiver.getEventSource() : null;
    }

    @NonNull
    protected ResultListener<R> getReceiver(@NonNull TypedMailboxFragment target) {
        // The target must be non-null. Its event source is returned with no null check.
        return asReceiverOwner(target).getEventSource();
    }

    private TypedMailboxFragment<ResultListener<R>> asReceiverOwner(@NonNull TypedMailboxFragment target) {
        // A raw-to-parameterized conversion, so the fragment's event source must really be a
        // ResultListener of R.
        return target;
    }

    /**
     * Value holder for a container id and the meta-thread flag. It is serialized with the event,
     * and equal when both fields match.
     */
    public static class Params<ID> implements Serializable {
        private static final long serialVersionUID = 8859795584511865387L;

        private final boolean isMetaThreadAllowed;
        private final ID containerId;

        public Params(ID id, boolean metaThread) {
            containerId = id;
            isMetaThreadAllowed = metaThread;
        }


        public ID getContainerId() {
            return containerId;
        }

        public boolean isMetaThreadAllowed() {
            return isMetaThreadAllowed;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            if (!(o instanceof Params)) return false;

            Params<?> params = (Params<?>) o;
            // Objects.equals lets two null container ids match when the flags agree as well:
            // (null, true) equals (null, true), but not (null, false).
            return isMetaThreadAllowed == params.isMetaThreadAllowed && Objects.equals(containerId, params.containerId);
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, so equal params give equal hashes.
            return Objects.hash(containerId, isMetaThreadAllowed);
        }
    }
}
