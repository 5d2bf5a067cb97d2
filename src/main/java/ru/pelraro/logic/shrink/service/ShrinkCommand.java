/*
 * Runs a fixed sequence of maintenance commands when configuration allows it, on the "IPC"
 * executor. It first refreshes the database with a transfer limited to DatabaseHelper's listed
 * tables, then gathers account logins. Next it scans the account attachment folders, cleans the
 * downloads folder, and runs avatar and per-login image cache commands. Each step submits a
 * Command to the RequestArbiter and blocks on get() until it ends. An interrupted step is logged
 * and the next one still runs, while an ExecutionException is rethrown as RuntimeException and
 * ends the sequence.
 */
package ru.pelraro.logic.shrink.service;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.cmd.database.TransferDatabaseCommand;
import ru.pelraro.data.cmd.fs.CleanFolderCmd;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.imageloader.cmd.DeleteAccountAvatarsCommand;
import ru.pelraro.logic.cmd.AttachesScanCommand;
import ru.pelraro.logic.cmd.RefreshAccountsCommand;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.shrink.TransferImpl;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.AppFileStore;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.arbiter.RequestArbiter;

@LogConfig(logLevel = Level.D, logTag = "ShrinkCommand")
public class ShrinkCommand extends Command {

    private static final Log LOG = Log.getLog(ShrinkCommand.class);
    private final Context context;

    @Override
    @Nullable
    protected Object onExecute(CommandContext context) {
        // The parameter shadows the Android context field: runShrink receives the command context,
        // while every step uses the field.
        return runShrink(context);
    }

    public ShrinkCommand(Context context) {
        super(null);
        this.context = context;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("IPC");
    }

    @Nullable
    protected CommandStatus<?> runShrink(CommandContext commandContext) {
        // When configuration disallows shrinking nothing runs, yet OK is still returned, as it is
        // after interrupted steps.
        if (isShrinkAllowed()) {
            runShrinkSteps();
        } else {
            logDeclined(context);
        }
        return new CommandStatus.OK<>();
    }

    private boolean isShrinkAllowed() {
        return Locator.from(context)
                .locate(ConfigurationProvider.class)
                .getConfiguration()
                .isShrinkEnabled();
    }

    @Analytics
    private void logDeclined(Context context) {
        LOG.i("Shrink start declined. Prohibited by configuration.");
        // The analytics event is skipped when the context is itself an AnalyticsContext; only the
        // info log is written then.
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context)
                    .logEvent("ShrinkDeclined_Event", new LinkedHashMap<String, String>());
        }
    }

    private void runShrinkSteps() {
        shrinkDb();
        // Logins are gathered after the database step, so they come from the profiles as they
        // stand once it finished. The same list drives the file, avatar and cache steps.
        List<String> logins = getLogins();
        shrinkFiles(logins);
        shrinkDownloads();
        shrinkImageParams(logins);
    }

    private void shrinkDb() {
        LOG.i("Shrink db started");
        RequestArbiter arbiter = RequestArbiter.getInstance(context);
        Command<?, ?> databaseRefresher = createDbCommand(context);
        try {
            // get() blocks until the arbiter finishes the refresh, so the profile content URI is
            // only marked invalid after it succeeded.
            databaseRefresher
                    .execute(arbiter)
                    .get();
            CommonDataManager.getInstance(context).notifyResourceInvalidated(MailboxProfile.getContentUri());
        } catch (InterruptedException e) {
            // The interrupt is only logged; the remaining shrink steps still run.
            LOG.w("Shrink db interrupted", e);
        } catch (ExecutionException e) {
            // A failed refresh aborts the whole sequence, since runShrinkSteps catches nothing.
            throw new RuntimeException(e);
        } finally {
            LOG.i("Shrink db finished");
        }
    }

    private Command<?, ?> createDbCommand(Context context) {
        // The helper is looked up for this provider authority and cast, so the provider must
        // return a DatabaseHelper for it.
        DatabaseHelper databaseHelper = (DatabaseHelper) MailContentProvider.getDataBaseHelper(context, "com.my.mailbox.content");
        TransferImpl transferOnly = new TransferImpl(DatabaseHelper.getTablesToTransfer());
        TransferDatabaseCommand.Params databaseParams = new TransferDatabaseCommand.Params(databaseHelper, transferOnly);
        return new RefreshAccountsCommand(context, databaseParams);
    }

    private List<String> getLogins() {
        List<String> logins = new ArrayList<String>();
        for (MailboxProfile profile : CommonDataManager.getInstance(context).getMailboxProfiles()) {
            logins.add(profile.getLogin());
        }
        return logins;
    }


    private void shrinkFiles(List<String> logins) {
        AppFileStore.AccountFolders attachesStore = AppFileStore.from(context).getAccountFolders(logins);
        LOG.i("Shrink files started");
        try {
            CommandStatus<?> result = (CommandStatus<?>) new AttachesScanCommand(context, attachesStore, logins).execute(RequestArbiter.getInstance(context)).get();
            LOG.i("Shrink finished with result " + result);
        } catch (InterruptedException e) {
            LOG.w("Shrink files interrupted", e);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        } finally {
            LOG.i("Shrink files finished");
        }
    }

    private void shrinkDownloads() {
        LOG.i("Shrink downloads folder started");
        try {
            File downloads = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

            // getExternalFilesDir returns null when external storage is unavailable; the step is
            // then skipped and only logged.
            if (downloads != null) { // can be null
                CommandStatus<?> result = (CommandStatus<?>) new CleanFolderCmd(downloads).execute(RequestArbiter.getInstance(context)).get();
                LOG.i("Shrink downloads folder finished with result " + result);

            } else {
                LOG.i("Downloads folder is null");
            }
        } catch (Exception e) {
            LOG.w("Shrink downloads folder interrupted", e);
        } finally {
            LOG.i("Shrink downloads folder finished");
        }
    }

    private void shrinkImageParams(List<String> logins) {
        LOG.i("Shrink image params db started");
        try {
            RequestArbiter arbiter = RequestArbiter.getInstance(context);

            //avatars
            new DeleteAccountAvatarsCommand(context, logins).execute(arbiter).get();

            //image params
            ImageLoaderRepository imageLoaderRepository = Locator.from(context).locate(ImageLoaderRepository.class);
            // One cache command per login, each awaited before the next; with an empty list only
            // the avatar command runs.
            for (String login : logins) {
                imageLoaderRepository.getLoader(login).createCacheCommand(context).execute(arbiter).get();
            }
        } catch (InterruptedException e) {
            LOG.w("Shrink image params db interrupted", e);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        } finally {
            LOG.i("Shrink image params db finished");
        }
    }
}
