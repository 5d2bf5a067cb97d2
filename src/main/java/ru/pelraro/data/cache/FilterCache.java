/*
 * Caches Filter objects by integer id, tells observers about each change through a filter content
 * URI, and lists the filters of the current account. put and remove notify with the URI for the
 * current profile's login, while clear uses the general filter URI without a login. getAll narrows
 * the stored filters with AccountFilter, using the account name given earlier through
 * setAccountName.
 */
package ru.pelraro.data.cache;

import android.net.Uri;

import java.util.List;

import ru.pelraro.data.dao.ResourceObservable;
import ru.pelraro.data.dao.UriMapper;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailboxContext;

public class FilterCache extends BaseCache<Filter, Integer> {
    /**
     * When null, getAll does not narrow the filters by account name.
     */
    private String accountName;

    public FilterCache(MailboxContext context, ResourceObservable resourceObservable) {
        super(context, resourceObservable);
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    @Override
    public void put(Integer integer, Filter filter) {
        super.put(integer, filter);
        // The URI is built inside the UriSource, so the login is read only when the URI is asked
        // for.
        notifyAdded(new UriSource() {
            @Override
            public Uri getUri() {
                return UriMapper.getFilterContentUri(getAccount().getProfile().getLogin());
            }
        });
    }

    @Override
    public void remove(Integer integer) {
        super.remove(integer);
        notifyRemoved(new UriSource() {
            @Override
            public Uri getUri() {
                return UriMapper.getFilterContentUri(getAccount().getProfile().getLogin());
            }
        });
    }

    @Override
    public void clear() {
        super.clear();
        notifyRemoved(new UriSource() {
            @Override
            public Uri getUri() {
                return UriMapper.getFilterContentUri();
            }
        });
    }

    public List<Filter> getAll() {
        return filter(new AccountFilter(getAccount(), accountName));
    }


    /**
     * Rejects every filter while there is no profile; otherwise it accepts every filter when
     * accountName is null, or only those whose account name matches ignoring case, so "Work"
     * matches "work".
     */
    private static final class AccountFilter implements Predicate<Filter> {
        final MailboxContext profileSource;
        private final String accountName;

        public AccountFilter(MailboxContext profileSource, String accountName) {
            this.profileSource = profileSource;
            this.accountName = accountName;
        }

        @Override
        public boolean test(Filter item) {
            MailboxProfile profile = profileSource.getProfile();
            if (profile == null) {
                return false;
            }
            return accountName == null || item.getAccountName().equalsIgnoreCase(accountName);
        }
    }
}
