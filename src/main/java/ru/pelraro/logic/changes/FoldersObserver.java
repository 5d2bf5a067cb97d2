package ru.pelraro.logic.changes;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.copy.FolderCopyStrategy;
import ru.pelraro.logic.copy.ListCopyStrategy;
import ru.pelraro.logic.observers.FolderListObserver.Listener;
import ru.pelraro.util.log.Log;

/**
 * Passes folder lists to a listener only when they change, and keeps the last list for replay.
 */
public class FoldersObserver implements Observer<Listener> {
    private final CachedValueNotifier<List<MailBoxFolder>, Listener> folders =
            new CachedValueNotifier<>("folders", new ListCopyStrategy(new FolderCopyStrategy()), new ValueListener<List<MailBoxFolder>, Listener>() {
                @Override
                public void onValueChanged(Listener listener, List<MailBoxFolder> value) {
                    listener.onFolders(value);
                }
            });

    /**
     * Replays the cached folder list, if one has been received.
     */
    public void notifyListener(Log log, Listener target) {
        folders.notifyCached(log, target);
    }

    @Override
    public void notify(Log log, Listener listener) {
        notifyListener(log, listener);
    }

    /**
     * All wrappers share a single cache, so duplicate lists are dropped across every wrapper.
     */
    public Listener wrapListener(final Log log, final Listener listener) {
        return new Listener() {
            @Override
            public void onFolders(List<MailBoxFolder> value) {
                folders.update(log, listener, value);
            }
        };
    }

    @Override
    public Listener wrap(Log log, Listener listener) {
        return wrapListener(log, listener);
    }

    @Override
    public void clear(Log log) {
        folders.reset(log);
    }
}
