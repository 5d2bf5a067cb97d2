/*
 * Loads one avatar into memory and keeps its caching metadata for the caller. downloadToStream
 * asks loadPreview for a server preview. loadPreview sends the mailbox transport's command wrapped
 * in AuthorizedCommandImpl when an account is set, and a plain PreviewStreamCommand otherwise;
 * either way awaitCommand applies the configured timeout. If the server answers OK or NOT_MODIFIED
 * but the result is not an avatar, and contacts permission is granted, loadFromAddressBook is
 * tried and its bytes are returned instead. expiredDate, localAvatar, etag and maxAge are written
 * by downloadToStream and read through the getters, so those getters only reflect a download that
 * has already run.
 */
package ru.pelraro.imageloader.downloader;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.RemoteImageSource;
import ru.pelraro.imageloader.cmd.LoadAvatarFromLocalAdressbookCommand;
import ru.pelraro.imageloader.cmd.LoadPreviewCommand;
import ru.pelraro.imageloader.cmd.PreviewStreamCommand;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.streams.ReadableOutputStream;

@LogConfig(logLevel = Level.D, logTag = "AvatarDownloader")
public class AvatarDownloader implements RemoteImageSource {
    private static final Log LOG = Log.getLog(AvatarDownloader.class);
    /**
     * Fixed at construction. Its account chooses between the authorized and unauthorized request
     * in loadPreview, resolveMailboxContext compares against it, and it is handed to the address
     * book command.
     */
    private final ImageParameters params;
    /**
     * Stays null until downloadToStream takes one of its success paths, and getExpiredDate throws
     * while it is null.
     */
    private Date expiredDate = null;
    /**
     * Set to true only when the address book photo was returned.
     */
    private boolean localAvatar = false;
    /**
     * Wait limit for server commands in awaitCommand, where zero means no limit.
     */
    private final long timeoutMs;
    /**
     * Copied from the server preview result, and left untouched when the address book photo is
     * returned.
     */
    private String etag = null;
    /**
     * Copied from the server preview result alongside etag; the default of zero is kept until such
     * a copy happens.
     */
    private long maxAge = 0;

    public AvatarDownloader(ImageParameters params, long timeoutMs) {
        this.params = params;
        this.timeoutMs = timeoutMs;
    }

    /**
     * Returns the status of the server request, whose image bytes go into outputStream.
     * Interruption or timeout returns null, and an ExecutionException is rethrown wrapped in a
     * RuntimeException. The unauthorized branch passes the key, etag and max age from params, plus
     * the cache time setting, to PreviewStreamCommand.
     */
    private CommandStatus<?> loadPreview(ImageParameters params, Context context, ByteArrayOutputStream outputStream, MailboxContext mailboxContext) {
        LOG.d("Params : " + params);
        LOG.d("Params Current Acc: " + params.getAccount());
        LOG.d("Params Avatar Email: " + params.getAvatarEmail());
        RequestArbiter requestArbiter = RequestArbiter.getInstance(context);
        try {
            CommandStatus<?> status;
            if (this.params.getAccount() != null) {
                // Reassigned before the command is built, so the command, the login and the server
                // API all come from the resolved profile.
                mailboxContext = resolveMailboxContext(context, mailboxContext);
                LoadPreviewCommand command = mailboxContext.getTransport().createLoadPreviewCommand(context, mailboxContext, params, outputStream);
                status = (CommandStatus<?>) awaitCommand(AuthorizedCommandImpl.createWith(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext), command).execute(requestArbiter));
                LOG.d("LoadPreviewCommand executed: " + status);
            } else {
                status = awaitCommand(new PreviewStreamCommand(
                        outputStream,
                        context,
                        new LoadPreviewCommand.Params(
                                params.getKey(),
                                params.getEtag(),
                                params.getMaxAge(),
                                MailboxUtils.getLogin(mailboxContext),
                                MailboxUtils.toServerApi(mailboxContext)),
                        SettingsActivity.getCacheTime(context))
                        .execute(requestArbiter));

                LOG.d("LoadPreviewCommand without cookie executed: " + status);
            }
            return status;
        } catch (InterruptedException | TimeoutException e) {
            // Interruption and timeout are only logged, and the caller then receives null from the
            // return below.
            LOG.w("Interrupted or Timeout, data = " + params);
        } catch (ExecutionException e) {
            LOG.e("Failed while loading avatar, data = " + params, e);
            throw new RuntimeException(e);
        }
        return null;
    }

    // A zero timeout means waiting without a limit
    private <R> R awaitCommand(CommandResultFuture<R> status) throws ExecutionException, InterruptedException, TimeoutException {
        // With a limit, get throws TimeoutException when it expires; for example, timeoutMs 3000
        // waits at most three seconds for the status.
        if (timeoutMs == 0) {
            return status.get();
        }
        return status.get(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the address book command and waits without a time limit. Interruption returns null, and
     * an ExecutionException becomes a RuntimeException.
     */
    private CommandStatus<?> loadFromAddressBook(Context context, ByteArrayOutputStream outputStream) {

        LoadAvatarFromLocalAdressbookCommand command =
                new LoadAvatarFromLocalAdressbookCommand(outputStream, context, params);
        RequestArbiter requestArbiter = RequestArbiter.getInstance(context);
        try {
            return (CommandStatus<?>) command.execute(requestArbiter).get();
        } catch (InterruptedException ignored) {
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
        return null;
    }

    @Override
    public DownloadResult downloadToStream(ImageParameters data, Context context, int width, int height) {
        MailApplication application = (MailApplication) context.getApplicationContext();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CommandStatus<?> status = loadPreview(data, context, outputStream, application.getMailboxContext());
        // NOT_MODIFIED also counts as success, so its PreviewResult metadata is read the same way
        // as for OK.
        boolean downloadIsSuccessful = ApiStatus.statusOK(status) || status instanceof CommandStatus.NOT_MODIFIED;
        // Created before branching so every path returns a stream over this buffer; on failure
        // nothing is written to it.
        ReadableOutputStream.ByteArrayReadableOutputStream stream = createOutputStream();
        if (downloadIsSuccessful) {
            LoadPreviewCommand.PreviewResult result = (LoadPreviewCommand.PreviewResult) status.getData();
            // Without a server avatar, fall back to the contact photo from the address book
            if (!result.isAvatar()) {
                if (Permission.READ_CONTACTS.isGranted(context)) {
                    // Kept in a separate buffer from the server bytes in outputStream.
                    // copyAvatarStreams writes only this buffer into stream.
                    ByteArrayOutputStream localCopy = new ByteArrayOutputStream();
                    status = loadFromAddressBook(context, localCopy);

                    if (ApiStatus.statusOK(status)) {
                        LoadAvatarFromLocalAdressbookCommand.ExpiringDate date = (LoadAvatarFromLocalAdressbookCommand.ExpiringDate) ((CommandStatus.OK) status).getData();
                        // If the copy fails, execution leaves these checks and continues with the
                        // server result below.
                        downloadIsSuccessful = copyAvatarStreams(stream, outputStream, localCopy);
                        if (downloadIsSuccessful) {
                            expiredDate = date.getExpiry();
                            localAvatar = true;
                            return new DownloadResult(downloadIsSuccessful, stream.toInputStream());
                        }
                    }
                }
            }
            // Reached when the result is an avatar, permission is missing, or the address book
            // step gave no bytes.
            maxAge = result.getMaxAge();
            etag = result.getEtag();
            expiredDate = result.getExpiredDate();
            // copyToStream closes both streams after writing.
            downloadIsSuccessful = copyToStream(stream, outputStream);
        }
        return new DownloadResult(downloadIsSuccessful, stream.toInputStream());
    }

    private ReadableOutputStream.ByteArrayReadableOutputStream createOutputStream() {
        return new ReadableOutputStream.ByteArrayReadableOutputStream(new ByteArrayOutputStream());
    }

    /**
     * Writes the whole buffer into stream and returns false only if that write throws. Both
     * streams are closed in finally whatever the outcome; close failures are printed and do not
     * change the result.
     */
    private boolean copyToStream(OutputStream stream, ByteArrayOutputStream outputStream) {
        try {
            outputStream.writeTo(stream);
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Copies only comAvatar into stream; cloudAvatar is closed but its bytes are not written. All
     * three streams are closed in finally, with the same result rules as copyToStream.
     */
    private boolean copyAvatarStreams(ReadableOutputStream stream, ByteArrayOutputStream cloudAvatar, ByteArrayOutputStream comAvatar) {
        try {
            comAvatar.writeTo(stream);
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (cloudAvatar != null) {
                    cloudAvatar.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (comAvatar != null) {
                    comAvatar.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public Date getExpiredDate() {
        // Throws until a download has set the date, and returns a clone so callers cannot change
        // the stored value.
        if (expiredDate == null) {
            throw new IllegalStateException("run getExpiredDate() if load status == ok");
        }
        return (Date) expiredDate.clone();
    }

    @Override
    public boolean isLocalAvatar() {
        return localAvatar;
    }

    @Override
    public long getMaxAge() {
        return maxAge;
    }

    @Override
    public String getEtag() {
        return etag;
    }

    // Uses the profile of the requested account when it is not the current one and is authorized
    private MailboxContext resolveMailboxContext(Context context, MailboxContext mailboxContext) {
        // The other profile is looked up by login in CommonDataManager. In every other case the
        // given context is returned unchanged, including when the requested account is
        // unauthorized.
        if (!mailboxContext.getProfile().getLogin().equals(params.getAccount()) &&
                !MailboxProfile.isUnauthorized(
                        params.getAccount(),
                        Authenticator.getAccountManager(context))) {

            MailboxProfile profile = CommonDataManager.getInstance(context).getProfileByLogin(params.getAccount());
            mailboxContext = new BaseMailboxContext(profile);
        }
        return mailboxContext;
    }
}
