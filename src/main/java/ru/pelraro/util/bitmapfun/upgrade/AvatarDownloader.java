/*
 * Image source for avatars that loads a preview through PreviewImageLoadCommand for the current
 * mailbox account and returns it as a stream. It blocks the calling thread until the command
 * completes. It supplies no caching metadata, so expiry and validation are left to the caller's
 * defaults.
 */
package ru.pelraro.util.bitmapfun.upgrade;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.server.PreviewImageLoadCommand;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.RemoteImageSource;
import ru.pelraro.imageloader.cmd.LoadPreviewCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.utils.Streams;

public class AvatarDownloader implements RemoteImageSource {
    @Override
    public DownloadResult downloadToStream(ImageParameters parameters, Context context, int expectedWidth, int expectedHeight) {
        // The application context must be a MailApplication, or this cast throws
        // ClassCastException.
        MailboxContext mailboxContext = ((MailApplication) context.getApplicationContext()).getMailboxContext();
        // The image key, the account login and its server API identify the preview; the cache time
        // comes from the settings screen's stored value.
        PreviewImageLoadCommand loadPreviewCommand = new PreviewImageLoadCommand(context, new LoadPreviewCommand.Params(
                parameters.getKey(),
                MailboxUtils.getLogin(mailboxContext),
                MailboxUtils.toServerApi(mailboxContext)
        ),
                SettingsActivity.getCacheTime(context));

        try {
            // get() blocks until the command finishes, so this must not run on the main thread.
            CommandStatus result = (CommandStatus) loadPreviewCommand.execute(RequestArbiter.getInstance(context)).get();
            InputStream avatar = null;
            if (ApiStatus.statusOK(result)) {
                Streams.StreamProvider extra = ((LoadPreviewCommand.PreviewResult) result.getData()).getExtra();
                if (extra != null) {
                    try {
                        // A stream that fails to open is treated like a missing one and yields an
                        // empty stream below.
                        avatar = extra.openStream();
                    } catch (IOException ignore) {
                    }
                }
            }

            // The stream is never null: with no data an empty byte array is returned, while the
            // success flag still reflects the command status.
            return new DownloadResult(ApiStatus.statusOK(result), avatar == null ? new ByteArrayInputStream(new byte[0]) : avatar);
        } catch (InterruptedException | ExecutionException e) {
            // Interruption and execution failures are rethrown unchecked, so the caller sees an
            // exception rather than a failed result.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getEtag() {
        // No ETag, expiry date or max age is provided, so these getters give no caching hints.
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
