/*
 * Sync command builder whose message load commands use a FilteringChangesCache.
 * createFilteredLoader takes filters from the provider when it has them and returns the result of
 * applyFilters. Otherwise it returns the unfiltered cache at once and starts a database load of
 * filters, whose observer is built with the cache and the provider, so filters may arrive after
 * the command exists. withRequestInitiator returns a new builder that shares the same provider.
 */
package ru.pelraro.logic.sync;

import android.content.Context;

import ru.pelraro.data.cmd.database.ChangesCache;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.data.cmd.database.pushfilters.LoadFiltersDbCommand;
import ru.pelraro.logic.cmd.SyncMessagesCommand;
import ru.pelraro.logic.cmd.SyncMessagesOnPushCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.LoadFiltersObserver;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.mailbox.cmd.Dispatchers;

public class FilterSyncCommandBuilder extends SyncCommandBuilder {

    private final FilterAccessors.Provider accessorProvider;

    public FilterSyncCommandBuilder(Context context, RequestInitiator requestInitiator, FilterAccessors.Provider provider) {
        super(context, requestInitiator);
        accessorProvider = provider;
    }


    @Override
    public SyncMessagesCommand createLoadCommand(LoadMailsParams<Long> data) {
        prepareParams(data);
        return new SyncMessagesCommand(getContext(), data, getRequestInitiator(), createFilteredLoader(data));
    }

    @Override
    public SyncMessagesOnPushCommand createAccountLoadCommand(MailboxContext params) {
        // The account-wide load uses the account id and passes zero for both remaining numeric
        // arguments.
        LoadMailsParams data = new LoadMailsParams(params, params.getAccountId(), 0, 0);
        prepareParams(data);
        return new SyncMessagesOnPushCommand(getContext(), data, getRequestInitiator(), createFilteredLoader(data));

    }

    private ChangesCache<MailMessage> createFilteredLoader(LoadMailsParams<Long> data) {
        final FilteringChangesCache cache = new FilteringChangesCache(getContext(), getRequestInitiator(), data);
        final FilterAccessor filterAccessor = accessorProvider.getFilterAccessor();
        // A null accessor means filters have not been loaded into the provider yet.
        if (filterAccessor == null) {
            // filters are not available yet: load them and hand them to the cache once loaded
            final LoadFiltersDbCommand filterLoadCommand = new LoadFiltersDbCommand(getContext());
            final RequestArbiter arbiter = RequestArbiter.getInstance(getContext());
            final LoadFiltersObserver filtersListener = new LoadFiltersObserver(cache, accessorProvider);
            filterLoadCommand.execute(arbiter).observe(Dispatchers.directExecutor(), (CommandResultFuture.CommandCallback) filtersListener);
        } else {
            // With filters ready, the value returned by applyFilters is used in place of the bare
            // cache.
            return cache.applyFilters(filterAccessor);

        }
        // Reached only on the asynchronous path, so the command starts with a cache that has no
        // filters applied.
        return cache;
    }

    @Override
    public void prepareParams(LoadMailsParams data) {
        log.d("mRequestInitiator = " + getRequestInitiator() + " params = " + data);
    }

    @Override
    public SyncCommandBuilder withRequestInitiator(RequestInitiator requestInitiator) {
        return new FilterSyncCommandBuilder(getContext(), requestInitiator, accessorProvider);
    }
}
