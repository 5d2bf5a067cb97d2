/*
 * Schedules sync work for an authority, using the app's own job dispatcher first and falling back
 * to the system sync framework. onExecute copies the given extras, adds the account, asks this
 * package's ContentProvider for the authority's Job and schedules it through the JobDispatcher
 * found by Locator. When no job exists for the authority, it calls ContentResolver directly. The
 * command runs on the IPC executor and always reports OK.
 */
package ru.pelraro.data.cmd.server;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.scheduling.Job;
import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.util.scheduling.JobDispatcher;
import ru.pelraro.utils.Locator;

/**
 * Requests a sync of an authority for an account: the authority's job is scheduled to run soon
 * with network, or, for a periodic request, every given number of seconds. The account goes into
 * the job's extras as "bundle_account".
 */
@LogConfig(logLevel = Level.D, logTag = "PeriodicPushCheckCommand")
public class PeriodicPushCheckCommand extends Command<PeriodicPushCheckCommand.SyncRequestParams, CommandStatus<?>> {

    private static final Log LOG = Log.getLog(PeriodicPushCheckCommand.class);

    private final Context context;

    public PeriodicPushCheckCommand(Context context, SyncRequestParams params) {
        super(params);
        // The application context outlives the command, so holding it does not keep an activity
        // alive.
        this.context = context.getApplicationContext();
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext commandContext) {
        SyncRequestParams params = getParams();
        // The bundle is copied so that adding the account leaves the caller's bundle unchanged;
        // the fallback below still passes that bundle without the account key.
        Bundle extras = new Bundle(params.extras);
        // A null account adds no key.
        if (params.account != null) {
            extras.putParcelable("bundle_account", params.account);
        }
        try {
            // An IllegalArgumentException from obtainProvider or getJob selects the
            // ContentResolver fallback.
            Job job = ContentProvider.obtainProvider(params.authority).getJob(extras);
            JobParams.JobParamsBuilder builder = new JobParams.JobParamsBuilder(job).setNetworkRequired();
            if (params.periodic) {
                // frequency is used as the delay in seconds of the periodic job; for example, 900
                // means a run every 900 seconds.
                builder.setPeriodic().setDelayInSeconds(params.frequency).setReplaceCurrent();
            } else {
                builder.setUrgent();
            }
            JobParams jobParams = builder.build();
            Locator.from(context).locate(JobDispatcher.class).schedule(jobParams);
            LOG.d("Scheduled " + jobParams);
            return new CommandStatus.OK<>();
        } catch (IllegalArgumentException e) {
            // No job of the app's own for this authority: its sync adapter (the mailbox content's
            // prefetcher, the contacts) gets the request through the system.
            if (params.periodic) {
                // The fallback passes the original extras, since the account goes in as its own
                // argument.
                ContentResolver.addPeriodicSync(params.account, params.authority, params.extras, params.frequency);
            } else {
                ContentResolver.requestSync(params.account, params.authority, params.extras);
            }
            // The fallback also reports OK, so callers cannot tell which path ran.
            return new CommandStatus.OK<>();
        }
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        // Runs on the executor registered as IPC, not the network one.
        return commandContext.getExecutor("IPC");
    }

    public static class SyncRequestParams {
        private final Account account;
        private final String authority;
        private final Bundle extras;
        private final int frequency;
        private final boolean periodic;

        /**
         * A single sync, as soon as possible.
         */
        public SyncRequestParams(Account account, String authority, Bundle extras) {
            // frequency 0 has no effect, because onExecute reads frequency only when periodic is
            // true.
            this(account, authority, extras, 0, false);
        }

        /**
         * @param frequency seconds between runs of a periodic sync
         */
        public SyncRequestParams(Account account, String authority, Bundle extras, int frequency, boolean periodic) {
            this.account = account;
            this.authority = authority;
            this.extras = extras;
            this.frequency = frequency;
            this.periodic = periodic;
        }
    }
}
