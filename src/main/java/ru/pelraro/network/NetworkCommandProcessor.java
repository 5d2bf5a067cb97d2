/*
 * Base for processors that turn one HTTP response into a command status; subclasses read the
 * response and delegate fixed at construction through the protected getters and implement process.
 */
package ru.pelraro.network;

import ru.pelraro.mailbox.cmd.CommandStatus;

public abstract class NetworkCommandProcessor {
    private final NetworkCommand.HttpResponse mResponse;
    private final NetworkCommand.ResponseDelegate mDelegate;

    public NetworkCommandProcessor(NetworkCommand.HttpResponse response, NetworkCommand.ResponseDelegate delegate) {
        mResponse = response;
        mDelegate = delegate;
    }

    protected NetworkCommand.HttpResponse getResponse() {
        return mResponse;
    }

    protected NetworkCommand.ResponseDelegate getDelegate() {
        return mDelegate;
    }

    public abstract CommandStatus<?> process();
}
