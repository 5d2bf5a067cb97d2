/*
 * Downloads an image into a file inside a directory chosen by the subclass, then returns a stream
 * over that file. Subclasses supply the directory through getCacheDirectory and the network
 * command through createCommand. downloadToStream creates the directory and file when needed, runs
 * the command through RequestArbiter with the current mailbox's login and server API, and waits
 * without a limit. The caching getters return null or zero, so these sources report no etag,
 * expiry or max age.
 */
package ru.pelraro.imageloader.downloader;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.RemoteImageSource;
import ru.pelraro.imageloader.cmd.PreviewStreamCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.FileUtils;

public abstract class FileDownloader implements RemoteImageSource {
    final static Log log = Log.getLog(ResourceImageDownloader.class);

    @Override
    public DownloadResult downloadToStream(ImageParameters data, Context context, int width, int height) {
        File directory = getCacheDirectory(context);
        File file = new File(directory, data.getTableId());
        try {
            // Because && binds tighter than ||, the result is empty when a missing directory
            // cannot be made or a missing file cannot be created. An existing file is reused and
            // overwritten by the FileOutputStream.
            if (!directory.exists() && !directory.mkdirs() || !file.exists() && !file.createNewFile()) {
                log.e("Cant create file");
                return DownloadResult.empty();
            } else {
                MailApplication application = (MailApplication) context.getApplicationContext();
                MailboxContext mailboxContext = application.getMailboxContext();
                FileOutputStream stream = new FileOutputStream(file);
                PreviewStreamCommand command = createCommand(
                        data,
                        context,
                        MailboxUtils.getLogin(mailboxContext),
                        MailboxUtils.toServerApi(mailboxContext),
                        stream,
                        SettingsActivity.getCacheTime(context));

                RequestArbiter requestArbiter = RequestArbiter.getInstance(context);
                CommandStatus<?> status = null;
                try {
                    // On interruption status stays null, so the result is marked unsuccessful, yet
                    // a stream over whatever was written is still returned.
                    status = (CommandStatus<?>) command.execute(requestArbiter).get();
                } catch (InterruptedException ignored) {
                } catch (ExecutionException e) {
                    // The partial file is deleted before rethrowing, and the finally block still
                    // closes the output stream.
                    FileUtils.delete(file);
                    throw new RuntimeException(e);
                } finally {
                    stream.close();
                }
                // Reopened for reading only after the output stream has been closed in finally.
                FileInputStream result = new FileInputStream(file);
                return new DownloadResult(ApiStatus.statusOK(status), result, file);
            }
        } catch (IOException e) {
            // An IOException from creating, writing or reopening the file deletes it and yields an
            // empty result.
            FileUtils.delete(file);
            return DownloadResult.empty();
        }
    }

    @NonNull
    protected abstract File getCacheDirectory(Context context);

    @NonNull
    protected abstract PreviewStreamCommand createCommand(ImageParameters data, Context context, String login, Timestamp timestamp, FileOutputStream stream, int cacheTime);

    @Override
    public String getEtag() {
        return null;
    }

    @Override
    public Date getExpiredDate() {
        return null;
    }

    @Override
    public long getMaxAge() {
        return 0;
    }

    @Override
    public boolean isLocalAvatar() {
        return false;
    }
}
