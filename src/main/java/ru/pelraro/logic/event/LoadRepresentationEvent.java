/*
 * Fragment event that loads one thread's representation from a folder id and a thread id. It
 * forwards both the representation and a message count to the fragment. Its params are
 * serializable and compared by value.
 */
package ru.pelraro.logic.event;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Objects;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.observer.ThreadObserver;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;

public class LoadRepresentationEvent<T extends AbstractAccessFragment & LoadRepresentationEvent.RepresentationListener> extends FragmentUseCaseEvent<T, ThreadObserver.ThreadListener, ThreadObserver> {

	private static final long serialVersionUID = -7267688888436541404L;

	/**
	 * Fixed at construction and read each time access() builds a use case, so another thread needs
	 * a new event.
	 */
	private final Params mParams;

	public LoadRepresentationEvent(T target, Params params) {
        super(target, new ru.pelraro.logic.changes.ThreadObserver());
		mParams = params;
	}

    @Override
    protected ThreadObserver createUseCase(AccessCallBackHolder callback, MailContentApi api) {
        return api.createThreadRepresentationUseCase(callback, mParams.getFolderId(), mParams.getThreadId());
    }

    @NonNull
    @Override
	protected ThreadObserver.ThreadListener createListener(@NonNull final T target) {
        return new ThreadObserver.ThreadListener() {
            @Override
            public void onThread(MailThreadRepresentation thread) {
                // Each representation goes straight to the fragment.
                target.onRepresentationLoaded(thread);
            }

            @Override
            public void onCount(int count) {
                // The count arrives by its own callback, separate from the representation.
                target.onCountLoaded(count);
            }
        };
	}

	/**
	 * Value holder for the folder and thread ids. It is serialized with the event, and equal when
	 * both fields match.
	 */
	public static class Params implements Serializable {
		private static final long serialVersionUID = 2143926350101417633L;

        private final long mFolderId;
		private final String mThreadId;

		public Params(long folderId, String threadId) {
            mFolderId = folderId;
			mThreadId = threadId;
		}

		public long getFolderId() {
			return mFolderId;
		}

		public String getThreadId() {
			return mThreadId;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;

			if (!(o instanceof Params)) return false;

			Params params = (Params) o;
			// Objects.equals lets two null thread ids match: folder 5 with a null thread equals
			// another folder 5 with a null thread.
			return mFolderId == params.mFolderId && Objects.equals(mThreadId, params.mThreadId);
		}

		@Override
		public int hashCode() {
			// Hashes the same two fields that equals compares, so equal params give equal hashes.
			return Objects.hash(mFolderId, mThreadId);
		}
	}

	public interface RepresentationListener {
		void onRepresentationLoaded(MailThreadRepresentation thread);

		void onCountLoaded(int count);
	}
}
