/*
 * A sync command builder with the standard request initiator. getFilterSync hands out the same
 * filter provider that the base builder was built with.
 */
package ru.pelraro.logic.sync;

import android.content.Context;

import ru.pelraro.data.cmd.server.RequestInitiator;

/**
 * The app's sync command builder: standard requests, with the push filters held for all the
 * builders made from it.
 */
public class SyncCommandBuilderImpl extends FilterSyncCommandBuilder implements SyncController {

    private final FilterAccessors.Provider filters;

    public SyncCommandBuilderImpl(Context context) {
        // Each builder gets a new Holder. The private constructor exists so that this one instance
        // reaches both super and the field.
        this(context, new FilterAccessors.Holder());
    }

    private SyncCommandBuilderImpl(Context context, FilterAccessors.Provider filters) {
        super(context, RequestInitiator.STANDARD, filters);
        this.filters = filters;
    }

    @Override
    public FilterAccessors.Provider getFilterSync() {
        return filters;
    }
}
