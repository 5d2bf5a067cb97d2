/*
 * Wraps one operation on a stored input so that runtime failures go to a caller-chosen error
 * handler instead of propagating. A subclass supplies executeRequest, and callers must set a
 * handler through onError or onErrorReturn before execute, which otherwise throws
 * IllegalStateException.
 */
package ru.pelraro.utils.safeutils;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Base implementation of {@link SafeRequest} interface
 *
 */
@LogConfig(logLevel = Level.D, logTag = "BaseRequestImpl")
public abstract class BaseRequestImpl<T, V> implements SafeRequest<T> {

    private static final Log log = Log.getLog(BaseRequestImpl.class);
    private final V input;
    /**
     * Null until onError or onErrorReturn runs; a later call replaces the earlier handler.
     */
    private Callback<Throwable, T> errorHandler;

    public BaseRequestImpl(V input) {
        this.input = input;
    }

    protected abstract T executeRequest(V input);

    @Override
    public SafeRequest<T> onError(final Callback<Throwable, T> errorHandler) {
        this.errorHandler = errorHandler;
        return this;
    }

    @Override
    public SafeRequest<T> onErrorReturn(final T def) {
        return onError(new Callback<Throwable, T>() {
            @Override
            public T call(Throwable e) {
                return def;
            }
        });
    }

    @Override
    public T execute() {
        if (errorHandler == null) {
            throw new IllegalStateException("Use one of onError(...), onErrorReturn(...) and onErrorThrow(...) methods to set error handler");
        }
        // Only RuntimeException is caught here, so checked exceptions must be caught inside
        // executeRequest and passed to handleError.
        try {
            return executeRequest(input);
        } catch (RuntimeException e) {
            log.d("executeRequest , exc = " + e);
            return handleError(e);
        }
    }

    protected T handleError(Throwable e) {
        return errorHandler.call(e);
    }
}
