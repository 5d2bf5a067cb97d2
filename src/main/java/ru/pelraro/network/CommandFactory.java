/*
 * Produces, for one command type, a request config, a response delegate, and a processor pairing a
 * response with that delegate.
 */
package ru.pelraro.network;

import android.content.Context;

public interface CommandFactory<T extends NetworkCommand> {
    RequestConfig createHostProvider(Context context);

    NetworkCommand.ResponseDelegate createDelegate(T command);

    NetworkCommandProcessor createProcessor(NetworkCommand.HttpResponse response, NetworkCommand.ResponseDelegate delegate);
}
