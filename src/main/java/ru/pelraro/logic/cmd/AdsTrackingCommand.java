/*
 * Starts as a one-step chain that selects every stored tracking url, then grows while it runs.
 * Once the select finishes, one tracking command per url is appended to the chain.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import org.json.JSONException;

import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.SelectAllTrackingUrlsCommand;
import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Sends the stored ad tracking urls: reads them all, then tracks each one in turn
 * (AdvertisingUrlTrackingCommand removes a url once it is tracked).
 */
@LogConfig(logTag = "AdsTrackingCmd", logLevel = Level.D)
public class AdsTrackingCommand extends MailboxCommand {

    private static final Log log = Log.getLog(AdsTrackingCommand.class);

    private final Context context;

    public AdsTrackingCommand(Context context) {
        this.context = context;
        addCommand(new SelectAllTrackingUrlsCommand(context, null));
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext commandContext) throws JSONException {
        // The base runs the command first; the select's result is inspected only afterwards.
        T result = super.onExecuteCommand(command, commandContext);
        // A failed result or one of another type adds nothing, so no url is tracked in that run.
        if (command instanceof SelectAllTrackingUrlsCommand && result instanceof AsyncDbHandler.CommonResponse
                && !((AsyncDbHandler.CommonResponse<?, ?>) result).hasException()) {
            List<AdvertisingUrl> urls = ((AsyncDbHandler.CommonResponse<AdvertisingUrl, Integer>) result).getList();
            // A null list adds nothing, and an empty list adds no command either.
            if (urls != null) {
                log.d("Tracking urls to send: " + urls.size());
                for (AdvertisingUrl url : urls) {
                    addCommand(new AdvertisingUrlTrackingCommand(context, url));
                }
            }
        }
        // Every result, the select's included, is passed on unchanged.
        return result;
    }
}
