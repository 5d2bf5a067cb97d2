/*
 * One factory per push service, so callers get a transport without knowing which service is built
 * in.
 */
package ru.pelraro.util.push;

import android.content.Context;

/**
 * Makes the push transport of one push service.
 */
public interface PushFactory {
    PushMessagesTransport createTransport(Context context);
}
