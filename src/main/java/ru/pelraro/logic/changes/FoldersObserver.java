/*
 * Caches the latest folder list and forwards a list to a listener only when it differs from the
 * cached one. A wrapped listener sends each onFolders list through one CachedValueNotifier. notify
 * replays the stored list, and clear empties it so that the next list always gets through.
 */
package ru.pelraro.logic.changes;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.copy.FolderCopyStrategy;
import ru.pelraro.logic.copy.ListCopyStrategy;
import ru.pelraro.logic.observer.FoldersObserver.FoldersListener;
import ru.pelraro.util.log.Log;

public class FoldersObserver implements Observer<FoldersListener> {
    /**
     * Comparison, hashing and copying of the list come from ListCopyStrategy, which is given a
     * FolderCopyStrategy for the folders the list holds.
     */
    private final CachedValueNotifier<List<MailBoxFolder>, FoldersListener> folders =
            new CachedValueNotifier<>("folders", new ListCopyStrategy(new FolderCopyStrategy()), new ValueListener<List<MailBoxFolder>, FoldersListener>() {
                @Override
                public void onValueChanged(FoldersListener listener, List<MailBoxFolder> value) {
                    listener.onFolders(value);
                }
            });

    public void notifyListener(Log log, FoldersListener target) {
        folders.notifyCached(log, target);
    }

    @Override
    public void notify(Log log, FoldersListener listener) {
        notifyListener(log, listener);
    }

    public FoldersListener wrapListener(final Log log, final FoldersListener listener) {
        return new FoldersListener() {
            @Override
            public void onFolders(List<MailBoxFolder> value) {
                folders.update(log, listener, value);
            }
        };
    }

    @Override
    public FoldersListener wrap(Log log, FoldersListener listener) {
        return wrapListener(log, listener);
    }

    @Override
    public void clear(Log log) {
        folders.reset(log);
    }
}
