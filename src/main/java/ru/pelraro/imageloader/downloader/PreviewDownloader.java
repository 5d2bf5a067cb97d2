/*
 * Loads a preview into memory using the current mailbox transport's command wrapped with
 * authorization, and waits for it without a limit. An IOException, an interruption or an execution
 * failure yields DownloadResult.empty(). The caching getters report null, zero or false.
 */
package ru.pelraro.imageloader.downloader;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.RemoteImageSource;
import ru.pelraro.imageloader.cmd.LoadPreviewCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.utils.streams.ReadableOutputStream;

public class PreviewDownloader implements RemoteImageSource {

    @Override
    public DownloadResult downloadToStream(ImageParameters data, Context context, int width, int height) {
        ReadableOutputStream stream = createOutputStream();
        MailApplication application = (MailApplication) context.getApplicationContext();
        MailboxContext mailboxContext = application.getMailboxContext();
        // The command writes into stream, and toInputStream later reads back what it wrote.
        LoadPreviewCommand command = mailboxContext.getTransport().createLoadPreviewCommand(context, mailboxContext, data, stream);
        AuthorizedCommandImpl authorizedCommandImpl = AuthorizedCommandImpl.createWith(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext), command);
        RequestArbiter requestArbiter = RequestArbiter.getInstance(context.getApplicationContext());
        try {
            CommandStatus<?> status = (CommandStatus<?>) authorizedCommandImpl.execute(requestArbiter).get();
            // A status other than OK still returns the stream, marked unsuccessful.
            return new DownloadResult(ApiStatus.statusOK(status), stream.toInputStream());
        } catch (IOException | InterruptedException | ExecutionException ignored) {
        }
        return DownloadResult.empty();
    }

    private ReadableOutputStream createOutputStream() {
        return new ReadableOutputStream.ByteArrayReadableOutputStream(new ByteArrayOutputStream());
    }

    @Override
    public Date getExpiredDate() {
        return null;
    }

    @Override
    public boolean isLocalAvatar() {
        return false;
    }

    @Override
    public long getMaxAge() {
        return 0;
    }

    @Override
    public String getEtag() {
        return null;
    }
}
