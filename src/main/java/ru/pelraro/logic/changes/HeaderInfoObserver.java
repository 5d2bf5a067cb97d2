/*
 * Caches the latest header info and forwards a header to a listener only when it differs from the
 * cached one. A wrapped listener sends each onHeader value through one CachedValueNotifier. notify
 * replays the stored header, and clear empties the cache. Two headers count as equal only if
 * default equality holds and their reminder times match.
 */
package ru.pelraro.logic.changes;

import ru.pelraro.logic.copy.DefaultCopyStrategy;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.observer.HeaderObserver;
import ru.pelraro.util.log.Log;

public class HeaderInfoObserver implements Observer<HeaderObserver.HeaderListener> {
    /**
     * Headers are equal by their ids; as in MailMessageStrategy, a changed reminder time makes the
     * header a new one.
     */
    private final CachedValueNotifier<HeaderInfo, HeaderObserver.HeaderListener> headerInfo =
            new CachedValueNotifier<>("header info", new DefaultCopyStrategy<HeaderInfo>() {
                @Override
                public boolean isEqual(HeaderInfo o1, HeaderInfo o2) {
                    // CachedValueNotifier compares hashes first, and hashOf is not overridden
                    // here. This reminder-time check therefore runs only when the default hashes
                    // already match. A header whose reminder time changed is then delivered as a
                    // change even though the default equality holds.
                    return super.isEqual(o1, o2) && o1.getReminderTime() == o2.getReminderTime();
                }
            }, new ValueListener<HeaderInfo, HeaderObserver.HeaderListener>() {
                @Override
                public void onValueChanged(HeaderObserver.HeaderListener listener, HeaderInfo value) {
                    listener.onHeader(value);
                }
            });

    public void notifyListener(Log log, HeaderObserver.HeaderListener target) {
        headerInfo.notifyCached(log, target);
    }

    @Override
    public void notify(Log log, HeaderObserver.HeaderListener listener) {
        notifyListener(log, listener);
    }

    public HeaderObserver.HeaderListener wrapListener(final Log log, final HeaderObserver.HeaderListener listener) {
        return new HeaderObserver.HeaderListener() {
            @Override
            public void onHeader(HeaderInfo value) {
                headerInfo.update(log, listener, value);
            }
        };
    }

    @Override
    public HeaderObserver.HeaderListener wrap(Log log, HeaderObserver.HeaderListener listener) {
        return wrapListener(log, listener);
    }

    @Override
    public void clear(Log log) {
        headerInfo.reset(log);
    }
}
