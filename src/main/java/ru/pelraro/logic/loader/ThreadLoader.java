/*
 * Answers questions about one account's threads from the thread representation cache. Each public
 * method first passes the account's profile through the access guard. The guard can throw
 * AccessibilityException, and that ends the call before the cache is read.
 */
package ru.pelraro.logic.loader;

import java.util.List;

import ru.pelraro.data.cache.BaseCache;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.analytics.access.ProfileLoader;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.impl.CommonDataManager;

/**
 * Reads one thread of an account from the thread cache after the account's access checks.
 */
public class ThreadLoader {

    private final CommonDataManager dataManager;
    private final ProfileLoader<?> accessGuard;

    public ThreadLoader(CommonDataManager dataManager, ProfileLoader<?> accessGuard) {
        this.dataManager = dataManager;
        this.accessGuard = accessGuard;
    }

    /**
     * The listener hears of the thread only when it is held in the cache.
     */
    public void fetchThread(AccessCallBackHolder holder, Long threadId, String login, ThreadListener listener) throws AccessibilityException {
        accessGuard.loadProfile(holder, dataManager.getProfile(login));
        MailThreadRepresentation representation =
                dataManager.getCaches().getThreadRepresentationCache().getById(threadId.intValue());
        // A missing thread raises no error. The method simply returns.
        if (representation != null) {
            listener.onThreadLoaded(representation);
        }
    }

    /**
     * How many threads of the account the cache holds.
     */
    public int countThreadItems(AccessCallBackHolder holder, final String login) throws AccessibilityException {
        accessGuard.loadProfile(holder, dataManager.getProfile(login));
        List<MailThreadRepresentation> threads = dataManager.getCaches().getThreadRepresentationCache()
                .filter(new BaseCache.Predicate<MailThreadRepresentation>() {
                    @Override
                    public boolean test(MailThreadRepresentation representation) {
                        // Representations with no mail thread are skipped rather than failing. The
                        // login match is exact and case-sensitive. login is final so that the
                        // anonymous predicate can capture it.
                        return representation.getMailThread() != null
                                && login.equals(representation.getMailThread().getAccountName());
                    }
                });
        // The whole list of matching threads is built only to be counted, so the cost grows with
        // the size of the cache.
        return threads.size();
    }

    public interface ThreadListener {
        void onThreadLoaded(MailThreadRepresentation representation);
    }
}
