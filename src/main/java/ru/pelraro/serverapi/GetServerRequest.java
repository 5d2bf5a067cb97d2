/*
 * Adds nothing to ApiStatus beyond its constructors, so subclasses choose GET by extending this
 * type.
 */
package ru.pelraro.serverapi;

import android.content.Context;

import ru.pelraro.network.RequestConfig;

/**
 * A request of the mail API whose parameters all travel in the url (GET).
 */
public abstract class GetServerRequest<P, T> extends ApiStatus<P, T> {

    public GetServerRequest(Context context, P params) {
        super(context, params);
    }

    public GetServerRequest(Context context, P params, RequestConfig requestConfig) {
        super(context, params, requestConfig);
    }
}
