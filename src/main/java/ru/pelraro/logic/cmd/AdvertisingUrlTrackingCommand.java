/*
 * Sends a tracking request for one advertising URL and keeps its stored record in step with the
 * outcome. The constructor queues the first request. onExecuteCommand inspects each tracking
 * result and puts one follow-up at the front of the queue: another tracking request for a redirect
 * target, a delete of the stored URL, or an update that saves a raised attempt count. Results of
 * those database steps are only logged, by their affected-row count.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DeleteAdvertisingUrlCommand;
import ru.pelraro.data.cmd.database.UpdateTrackingUrlCommand;
import ru.pelraro.data.cmd.server.TrackAdvertisingUrlCommand;
import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.serverapi.CommandStatusUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "AdsTrackingUrlCmd", logLevel = Level.D)
public class AdvertisingUrlTrackingCommand extends MailboxCommand {
    private final static Log log = Log.getLog(AdvertisingUrlTrackingCommand.class);
    private final Context context;
    /**
     * This object is changed in place when an attempt fails and is then handed to the update
     * command, so the raised attempt count is what gets stored.
     */
    private final AdvertisingUrl advertisingUrl;

    public AdvertisingUrlTrackingCommand(Context context, AdvertisingUrl advertisingUrl) {
        this.context = context;
        this.advertisingUrl = advertisingUrl;
        TrackAdvertisingUrlCommand.Params params = new TrackAdvertisingUrlCommand.Params(advertisingUrl.getUrl());
        addCommand(new TrackAdvertisingUrlCommand<>(context, params));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws
            JSONException {
        T status = super.onExecuteCommand(command, context);
        // A null status skips every branch, so the stored URL is neither deleted nor updated for
        // that attempt.
        if (command instanceof TrackAdvertisingUrlCommand && status != null) {
            final java.lang.Object advertisingUrlTrackingResult = status;
            // A redirect status carries the target URL as its data. The new request runs before
            // anything else queued, and its result comes back through this same branch, so
            // redirect chains are followed one hop at a time.
            if (CommandStatusUtils.statusRedirect(advertisingUrlTrackingResult)) {
                log.d("redirect success completed");
                String redirectUrl = (String) ((NetworkCommandStatus.REDIRECT) advertisingUrlTrackingResult).getData();
                TrackAdvertisingUrlCommand.Params redirectParams = new TrackAdvertisingUrlCommand.Params(redirectUrl);
                TrackAdvertisingUrlCommand<?> redirectCommand =
                        new TrackAdvertisingUrlCommand<>
                                (this.context, redirectParams);
                addCommandAtFront(redirectCommand);
            } else if (CommandStatusUtils.statusOK(advertisingUrlTrackingResult) || advertisingUrl.getAttemptCount() >= 4) {
                log.d("post redirect or single command success completed. Url = " + advertisingUrl.getUrl());
                DeleteAdvertisingUrlCommand deleteAdvertisingUrlCommand = new DeleteAdvertisingUrlCommand(this.context, advertisingUrl);
                addCommandAtFront(deleteAdvertisingUrlCommand);
            } else if (!CommandStatusUtils.statusOK(advertisingUrlTrackingResult)) {
                log.d("redirect failed");
                advertisingUrl.setAttemptCount(advertisingUrl.getAttemptCount() + 1);
                UpdateTrackingUrlCommand updateTrackingUrlCommand = new UpdateTrackingUrlCommand(this
                        .context, advertisingUrl);
                addCommandAtFront(updateTrackingUrlCommand);
            }
        } else if ((command instanceof DeleteAdvertisingUrlCommand || command instanceof
                UpdateTrackingUrlCommand)
                && status instanceof AsyncDbHandler.CommonResponse){
            // Count is the number of rows the database step touched. Zero is logged as invalid,
            // but the returned status stays the same.
            if (((AsyncDbHandler.CommonResponse) status).getCount() > 0){
                log.d(String.format("SUCCESS database operation. Cmd : %s", command.toString()));
            } else {
                log.d(String.format("INVALID database operation. Cmd : %s", command.toString()));
            }
        }

        return status;
    }
}
