/*
 * Prefetch that loads the content of a given list of messages from the server as background
 * requests. For each successful load it reports whether the message carried a smart reply and
 * queues an avatar load for its addresses. All content loads are queued up front in the
 * constructor, and follow-ups are appended in onExecuteCommand as results arrive.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.cmd.MailContentLoadCmd;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;

public class SmartReplyPrefetch extends PrefetchCommand {

    public SmartReplyPrefetch(Context context, MailboxContext mailboxParam, List<String> messageIds) {
        super(context, mailboxParam);
        // Queues one load per id, in list order. An empty list leaves the chain empty, and a null
        // list throws.
        for (String messageId : messageIds) {
            MailContentLoadCmd.MailContentParams params = new MailContentLoadCmd.MailContentParams(messageId, getLogin());
            // Uses the context field inherited from the base class, which super has already set.
            addCommand(new MailContentLoadCmd(this.context, mailboxParam, params, RequestInitiator.BACKGROUND));
        }
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext executor) throws JSONException {
        T response = super.onExecuteCommand(cmd, executor);
        if (cmd instanceof MailContentLoadCmd && ((MailContentLoadCmd) cmd).isResultOk()) {
            MailContentLoadCmd content = (MailContentLoadCmd) cmd;
            MailMessageContent result = (MailMessageContent) ((CommandStatus.OK) content.getResult()).getData();
            if (result != null) {
                // The analytics event fires before the avatar command is queued, once for each
                // successfully loaded message with non-null content.
                sendSmartReplyAnalytics(getContext(), result.isSmartReply());
                addCommand(new AvatarLoadCommand(getContext(), new AvatarLoadCommand.AvatarLoadParams(result)));
            }
        }
        return response;
    }

    @Analytics
    private void sendSmartReplyAnalytics(Context context, boolean isSmartReplyFetch) {
        Map<String, String> params = new LinkedHashMap<>();
        // The event carries a single parameter, for example hasSmartReply=true.
        params.put("hasSmartReply", String.valueOf(isSmartReplyFetch));
        // Logs only when the context is not an AnalyticsContext; otherwise nothing is sent from
        // here.
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("PrefetchBodySmartReply_Event", params);
        }
    }
}
