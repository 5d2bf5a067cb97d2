/*
 * Uploads a crash report as a multipart form with a "log" byte part and a "description" stream
 * part, both encoded as UTF-8. It skips session setup and platform parameters. Upload progress is
 * passed to observers while the command is not cancelled, and the reply body is ignored.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.support.annotation.NonNull;

import com.my.mail.R;

import java.nio.charset.Charset;

import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.mailbox.cmd.ReusePolicy;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandInfo;
import ru.pelraro.network.NetworkCommandWithSession;
import ru.pelraro.network.ParamNames;
import ru.pelraro.network.body.MultipartFormBody;
import ru.pelraro.network.service.NetworkService;

@NetworkCommandInfo(name = "hockeyapp_cmd",
        titleRes = R.string.hockeyapp_default_scheme, messageRes = R.string.hockeyapp_default_host)
@ParamNames(names = {"api", "2", "apps", "{key}", "crashes", "upload"})
public class HockeyappCrashUploadCommand extends UploadFileCommand {

    public static final Charset UTF8 = Charset.forName("UTF-8");

    // Carries the sent and total byte counts from onProgress, so observers can work out a
    // fraction, e.g. 512 of 2048 bytes is one quarter.
    public static class UploadProgress {
        final long bytesSent;
        final long bytesTotal;

        private UploadProgress(long bytesSent, long bytesTotal) {
            this.bytesSent = bytesSent;
            this.bytesTotal = bytesTotal;
        }
    }

    @NonNull
    @Override
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response2) throws NetworkCommand.PostExecuteException {
        return parseResponse(response2);
    }

    public HockeyappCrashUploadCommand(Context context, HockeyappAssertReportParams params) {
        super(context, params);
    }

    @NonNull
    @Override
    protected ReusePolicy getReusePolicy() {
        return new ReusePolicy.DefaultReusePolicy();
    }

    @Override
    protected boolean needPlatformParams() {
        return false;
    }

    // Left empty, so no session is prepared and no BadSessionException is raised here.
    @Override
    protected void prepareSession(NetworkService service) throws NetworkCommandWithSession.BadSessionException {
    }

    @Override
    protected void prepareRequest(MultipartFormBody body) {
        // The log goes in as a single byte array, while the description is streamed from its
        // string; each part uses its own name as its file name.
        body.addBytePart("log",  ((HockeyappAssertReportParams) getParams()).getLog().getBytes(UTF8), "log");
        body.addStreamPart("description", new ru.pelraro.utils.stream.StringInputStream(((HockeyappAssertReportParams) getParams()).getDescription(), UTF8), "description");
    }

    @Override
    public void onProgress(long written, long sent, long total) {
        // The written count is dropped; only the sent and total counts reach observers.
        if (!isCancelled()) notifyObservers(new UploadProgress(sent, total));
    }

    @NonNull
    protected MailCommandResult parseResponse(NetworkCommand.HttpResponse response2) throws NetworkCommand.PostExecuteException {
        // The reply is never read, so every successful upload yields the same empty result.
        return new MailCommandResult();
    }
}
