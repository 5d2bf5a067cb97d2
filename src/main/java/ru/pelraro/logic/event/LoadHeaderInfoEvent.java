/*
 * Fragment event that loads header info for the HeaderInfo given at construction and passes the
 * loaded header to the fragment. When folder access is denied, the fragment is told instead, but
 * only while it is still added.
 */
package ru.pelraro.logic.event;

import android.support.annotation.NonNull;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.changes.HeaderInfoObserver;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.observer.HeaderObserver;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "LoadHeaderInfoEvent")
public class LoadHeaderInfoEvent<T extends AbstractAccessFragment & LoadHeaderInfoEvent.HeaderInfoListener> extends FragmentUseCaseEvent<T, HeaderObserver.HeaderListener, HeaderObserver> {

	private static final long serialVersionUID = 9074578488588399815L;

	/**
	 * Serialized with the event and handed to every use case that access() builds.
	 */
	private HeaderInfo mHeaderInfo;

	public LoadHeaderInfoEvent(T target, HeaderInfo headerInfo) {
		super(target, new HeaderInfoObserver());
		mHeaderInfo = headerInfo;
	}

	@Override
	protected HeaderObserver createUseCase(AccessCallBackHolder callback, MailContentApi api) {
		return api.createHeaderInfoUseCase(callback, mHeaderInfo);
	}

	@NonNull
	@Override
	protected HeaderObserver.HeaderListener createListener(@NonNull final T target) {
		return new HeaderObserver.HeaderListener() {
			@Override
			public void onHeader(HeaderInfo header) {
				// Each loaded header goes straight to the fragment.
				target.onHeaderInfoLoaded(header);
			}
		};
	}

	@Override
	public void onFolderAccessDenied(AccessCallBack callback, MailBoxFolder folder) {
		final T owner = getOwner();
		// Skipped when the fragment is gone or not added, so no call reaches a detached fragment.
		if (owner != null && owner.isAdded()) {
			owner.onAccessDenied();
		}
	}


	/**
	 * The fragment must implement this, as required by the bound on T, to receive both the loaded
	 * header and the denial.
	 */
	public interface HeaderInfoListener {
		void onHeaderInfoLoaded(HeaderInfo item);

		void onAccessDenied();
	}

}
