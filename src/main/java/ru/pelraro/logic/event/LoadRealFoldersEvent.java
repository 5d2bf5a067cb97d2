/*
 * Dialog event that loads folders with the use case flag set to true. It gives the dialog the
 * folder list with the all-mail folder removed.
 */
package ru.pelraro.logic.event;

import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.MailFolder;
import ru.pelraro.logic.observer.FoldersObserver;
import ru.pelraro.ui.dialogs.BaseDialogFragment;

public class LoadRealFoldersEvent<T extends BaseDialogFragment & LoadRealFoldersEvent.RealFoldersListener> extends FragmentUseCaseEvent<T, FoldersObserver.FoldersListener, FoldersObserver> {

    private static final long serialVersionUID = 4919152619948761596L;


    public LoadRealFoldersEvent(T dialog) {
        super(dialog, new ru.pelraro.logic.changes.FoldersObserver());
    }

    @Override
    protected FoldersObserver createUseCase(AccessCallBackHolder callback, MailContentApi api) {
        return api.createFoldersUseCase(callback, true);
    }

    @NonNull
    @Override
    protected FoldersObserver.FoldersListener createListener(@NonNull final T target) {
        return new FoldersObserver.FoldersListener() {
            @Override
            public void onFolders(List<MailBoxFolder> folders) {
                // Filtering happens in the listener on each delivery, just before the dialog is
                // called.
                final List<MailBoxFolder> realFolders = MailFolder.foldersWithoutAllMail(folders);
                target.onFoldersLoaded(realFolders);
            }
        };
    }

    @Override
    public void handle(MailContentApi.ValueConsumer<FoldersObserver.FoldersListener> callback) {
        // The owner is read once into a local, so the owner that is checked is the one passed to
        // getCallHandler.
        final T owner = getOwner();
        if (owner != null) {
            callback.call(getCallHandler(owner));
        }
    }

    /**
     * The dialog must implement this, as required by the bound on T.
     */
    public interface RealFoldersListener {
        void onFoldersLoaded(List<MailBoxFolder> folders);
    }

}
