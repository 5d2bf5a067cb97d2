package ru.pelraro.network;

import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * Turns a response and its delegate into a command status.
 */
public abstract class NetworkCommandProcessor {
    private final NetworkCommand.Response2 mResponse;
    private final NetworkCommand.ResponseDelegate mDelegate;

    public NetworkCommandProcessor(NetworkCommand.Response2 response, NetworkCommand.ResponseDelegate delegate) {
        mResponse = response;
        mDelegate = delegate;
    }

    protected NetworkCommand.Response2 getResponse() {
        return mResponse;
    }

    protected NetworkCommand.ResponseDelegate getDelegate() {
        return mDelegate;
    }

    public abstract CommandStatus<?> process();
}
