/*
 * Presenter event that loads mailbox folders and shows them through the presenter. It passes false
 * to createFoldersUseCase, where the dialog folder event passes true. The event counts as
 * cancelled while the presenter has a search active.
 */
package ru.pelraro.logic.event;

import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.access.AccessOwner;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.observer.FoldersObserver;
import ru.pelraro.ui.fragments.mailbox.MailboxPresenter;

public class LoadFoldersEvent extends BasePresenterUseCaseEvent<MailboxPresenter, FoldersObserver.FoldersListener, FoldersObserver> {

	private static final long serialVersionUID = 6782936204837316901L;


	public LoadFoldersEvent(AccessOwner<MailboxPresenter> owner) {
		// The registry comes from the changes package, separate from the use case's
		// FoldersObserver type.
		super(owner, new ru.pelraro.logic.changes.FoldersObserver());
	}

	@Override
	protected FoldersObserver createUseCase(AccessCallBackHolder callback, MailContentApi api) {
		return api.createFoldersUseCase(callback, false);
	}

	@Override
	protected FoldersObserver.FoldersListener createListener(@NonNull final MailboxPresenter target) {
		return new FoldersObserver.FoldersListener() {
			@Override
			public void onFolders(List<MailBoxFolder> folders) {
				target.showFolders(folders);
			}
		};
	}

	@Override
	public boolean onCancelled() {
		final AccessOwner<MailboxPresenter> owner = getOwner();
		// False when there is no owner. Otherwise it is true only while the presenter reports an
		// active search.
		return owner != null && owner.getPresenter().isSearchActive();
	}
}
