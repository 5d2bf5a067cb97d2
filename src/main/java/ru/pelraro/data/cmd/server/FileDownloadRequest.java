/*
 * Base for downloads that overrides the response handling of GetServerRequest. The response is not
 * read as a string, and processResponse checks the HTTP status itself before asking the subclass's
 * onPostExecuteRequest for a result.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.net.HttpURLConnection;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * A GET whose body is a file's bytes: a 200 answer is OK with what onPostExecuteRequest makes of
 * it; anything else is an error with the HTTP status.
 */
@LogConfig(logLevel = Level.D, logTag = "FileDownloadRequest")
abstract class FileDownloadRequest<P, T> extends GetServerRequest<P, T> {

    private static final Log LOG = Log.getLog(FileDownloadRequest.class);

    FileDownloadRequest(Context context, P params) {
        super(context, params);
    }

    @Override
    protected boolean isStringResponse() {
        return false;
    }

    @Override
    protected CommandStatus<?> processResponse(NetworkCommand.HttpResponse response) {
        // Example: a 404 gives ERROR carrying 404, and onPostExecuteRequest never runs.
        if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
            return new CommandStatus.ERROR<>(response.getStatusCode());
        }
        try {
            return new CommandStatus.OK<>(onPostExecuteRequest(response));
        } catch (NetworkCommand.PostExecuteException e) {
            // A subclass's PostExecuteException is logged with the subclass's simple name and
            // wrapped in ERROR instead of propagating.
            LOG.w(getClass().getSimpleName() + " download failed", e);
            return new CommandStatus.ERROR<>(e);
        }
    }
}
