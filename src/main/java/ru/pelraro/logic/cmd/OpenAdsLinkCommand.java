/*
 * Follows an advertising link through tracking requests until it reaches an app store URL. A store
 * URL becomes an OK result at once, while any other URL queues a tracking command at the front.
 * Each redirect status either yields the store URL as OK or starts tracking its target again. Any
 * other status, or too many redirects, ends with ERROR.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.server.TrackAdvertisingUrlCommand;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "OpenAdsLinkCmd", logLevel = Level.D)
public class OpenAdsLinkCommand extends MailboxCommand {

    private static final Log log = Log.getLog(OpenAdsLinkCommand.class);

    private final Context context;
    private int attempts;

    public OpenAdsLinkCommand(Context context, String url) {
        this.context = context;
        trackAndOpen(url);
    }

    private void trackAndOpen(String url) {
        // attempts counts tracking starts, including the first. A redirect is followed only while
        // it is at most 5, so at most 6 tracking requests run, and a redirect answering the sixth
        // ends in ERROR.
        attempts++;
        if (isMarketUrl(url)) {
            setResult(new CommandStatus.OK<>(url));
        } else {
            addCommandAtFront(new TrackAdvertisingUrlCommand<>(context, new TrackAdvertisingUrlCommand.Params(url)));
        }
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(command, context);
        // Every child result is treated as a CommandStatus whose data holds the redirect target.
        CommandStatus status = (CommandStatus) result;
        if (ApiStatus.statusRedirect(result) && attempts <= 5) {
            if (!isMarketUrl((String) status.getData())) {
                trackAndOpen((String) status.getData());
            } else {
                setResult(new CommandStatus.OK<>(status.getData()));
            }
        } else {
            setResult(new CommandStatus.ERROR<String>());
        }
        return result;
    }

    private boolean isMarketUrl(String url) {
        // Matches the market scheme and Play Store app-details pages over http or https; null
        // never matches.
        return (url != null) && (url.startsWith("market://") || url.startsWith("http://play.google.com/store/apps/details?") || url.startsWith("https://play.google.com/store/apps/details?"));
    }

}
