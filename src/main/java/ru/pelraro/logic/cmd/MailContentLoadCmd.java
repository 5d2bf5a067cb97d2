/*
 * Loads one mail message's content from the local database first. The constructor queues a select,
 * and onExecuteCommand routes each finished sub-command to a handler that queues the next step.
 * When no row exists, the mailbox transport's load command fetches the content from the server,
 * retrying once on NO_BODY; the loaded content is published, inserted and then selected again.
 * Cached content that lacks formatted HTML the caller needs is completed through
 * LoadMailBodyCommand, whose result becomes this command's result. Failures set an error status
 * and are reported through a RemoteCallCommand.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DeleteMessageCommand;
import ru.pelraro.data.cmd.database.InsertMailContentCommand;
import ru.pelraro.data.cmd.database.LoadMailBodyCommand;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.cmd.database.SelectMailContent.ContentType;
import ru.pelraro.data.cmd.server.RemoteCallCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.TaggedValue;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.util.StateKeeper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.util.push.NotificationHandler;
import ru.pelraro.util.assertion.Messages;

@LogConfig (logLevel = Level.V, logTag = "GetMailMessageCmd")
public class MailContentLoadCmd extends AuthorizedCommandImpl {

    private final static Log log = Log.getLog(MailContentLoadCmd.class);

    // Value object for one request. Equality and hash cover the message id, the folder id and the
    // content types in order, and a null id equals only null.
    public static class MailContentParams {
        private final String messageId;
        private final String folderId;
        private final ContentType[] contentTypes;

        public MailContentParams(String messageId, String folderId, ContentType... contentTypes) {
            this.messageId = messageId;
            this.folderId = folderId;
            this.contentTypes = contentTypes;
        }

        public String getFolderId() {
            return folderId;
        }

        public String getMessageId() {
            return messageId;
        }

        /**
         * Returns a copy, so callers cannot alter the stored array.
         */
        public ContentType[] getContentTypes() {
            return Arrays.copyOf(contentTypes, contentTypes.length);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            MailContentParams that = (MailContentParams) o;

            if (folderId != null ? !folderId.equals(that.folderId) : that.folderId != null) {
                return false;
            }
            if (messageId != null ? !messageId.equals(that.messageId) : that.messageId != null) {
                return false;
            }
            return Arrays.equals(contentTypes, that.contentTypes);
        }

        @Override
        public int hashCode() {
            // Combines the fields with the usual multiplier of 31 in the same order as equals, so
            // equal params give equal hashes.
            int result = folderId != null ? folderId.hashCode() : 0;
            result = 31 * result + (messageId != null ? messageId.hashCode() : 0);
            result = 31 * result + Arrays.hashCode(contentTypes);
            return result;
        }
    }

    private final MailboxContext contentSource;
    private final String messageId;
    private final String folderId;
    private final RequestInitiator requestInitiator;
    private final List<ContentType> contentTypes;

    // Set only by loadFromServer and compared by identity in onExecuteCommand, because the
    // transport decides the command's type.
    private Command<?, ?> loadCommand;
    // Holds the content fetched from the server so that the select after insertion can pass it
    // along.
    private MailMessageContent content;
    // Counts NO_BODY retries; the check against 1 allows a single retry.
    private int retryCount = 0;


    public MailContentLoadCmd(Context context, MailboxContext contentSource,
                              MailContentParams params, RequestInitiator requestInitiator) {
        super(context, MailboxUtils.getLogin(contentSource), MailboxUtils.toServerApi(contentSource));
        this.contentSource = contentSource;
        messageId = params.getMessageId();
        folderId = params.getFolderId();
        this.requestInitiator = requestInitiator;
        contentTypes = Arrays.asList(params.getContentTypes());
        addCommand(new SelectMailContent(getContext(), new SelectMailContent.Params(messageId, folderId, params.getContentTypes())));
    }

    public MailboxContext getContentSource() {
        return contentSource;
    }


    @Override
    @CheckForNull
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext params) throws JSONException {
        final T result = super.onExecuteCommand(command, params);
        // The body loader's status is forwarded as this command's result, and nothing else is
        // queued after it.
        if (command instanceof LoadMailBodyCommand) {
            setResult(command.getResult());
            return result;
        }
        // A null result from any step other than the error report becomes EMPTY_RESULT_ERROR.
        // Excluding RemoteCallCommand keeps a failed report from queuing another report.
        if (result == null && !(command instanceof RemoteCallCommand)) {
            setResult(new MailCommandStatus.EMPTY_RESULT_ERROR());
            sendLoadError(getResult());
            return null;
        }

        // The select queued after insertion is also a SelectMailContent and passes through
        // handleSelectContent again.
        if (command instanceof SelectMailContent) {
            handleSelectContent((AsyncDbHandler.CommonResponse<MailMessageContent, Integer>) result);
        } else if (command == loadCommand) {
            handleLoadResult(command, result);
        } else if (command instanceof InsertMailContentCommand) {
            handleMessageSelected((AsyncDbHandler.CommonResponse<MailMessage, String>) result);
        }
        return result;

    }

    private void handleSelectContent(AsyncDbHandler.CommonResponse<MailMessageContent, Integer> response) {
        final MailMessageContent content = response.getItem();
        log.d("handleSelectMailContent isEmpty=" + String.valueOf(content != null));

        if (content != null) {
            final boolean hasFormattedHtml = !TextUtils.isEmpty(content.getFormattedBodyHtml());
            // An empty content-type list counts as wanting everything, so formatted HTML is
            // required in that case too.
            final boolean needFormattedHtml = contentTypes.contains(ContentType.FORMATTED_HTML)
                    || contentTypes.isEmpty();
            if (!hasFormattedHtml && needFormattedHtml) {
                addCommand(new LoadMailBodyCommand(getContext(), content, folderId));
            } else {
                publishResult(new CommandStatus.OK<>(content));
            }
            return;
        }

        // Only a clean miss, with no exception and zero rows, goes to the server. A select that
        // failed with an exception queues nothing and sets no result here.
        if (!response.hasException() && (response.getCount() == 0)) {
            loadFromServer();
            return;
        }
    }

    private void loadFromServer() {
        loadCommand = contentSource.getTransport().createLoadMessageCommand(getContext(), contentSource, messageId,
                requestInitiator);
        addCommand(loadCommand);
    }

    private <T> void handleLoadResult(Command<?, T> command, T result) {
        // For example, a first NO_BODY raises retryCount to 1 and reloads. A second NO_BODY fails
        // the retry check and, unless the command's result is NO_MSG, ends as ERROR with a report.
        if (ApiStatus.statusOK(result)) {
            handleContentLoaded((CommandStatus.OK<MailMessageContent>) result);
        } else if ((result instanceof MailCommandStatus.NO_BODY) && (retryCount < 1)) {
            retryLoad();
        } else if (command.getResult() instanceof MailCommandStatus.NO_MSG) {
            handleNoMessage(command);
        } else {
            setResult(new CommandStatus.ERROR<>());
            sendLoadError(getResult());
        }
    }

    private void sendLoadError(Object error) {
        // The report carries a fixed key and message, plus the error text joined with application
        // details from Messages.
        addCommand(new RemoteCallCommand(getContext(),
                new RemoteCallCommand.RemoteCallParams("cannot_load_message_content", "Not loaded message",
                        Messages.joined(Messages.of(error), Messages.forApplication(getContext())))));
    }

    private void handleMessageSelected(AsyncDbHandler.CommonResponse<MailMessage, String> response) {
        if (response.hasException()) {
            setResult(new CommandStatus.ERROR<>());
            sendLoadError(getResult());
        } else {
            // After a successful insert, the content is selected again by message id and login
            // together with the fetched content, and this command ends with an empty OK status.
            addCommand(new SelectMailContent(getContext(), new SelectMailContent.Params(messageId, getLogin()), content));
            setResult(new CommandStatus.OK<>());
        }
    }

    private void handleContentLoaded(CommandStatus.OK<MailMessageContent> result) {
        content = result.getData();
        // Publishing happens before the insert is queued; the insert's outcome is handled in
        // handleMessageSelected.
        publishResult(result);
        addCommand(new InsertMailContentCommand(getContext(), new InsertMailContentCommand.Params(result.getData())));
    }

    private void retryLoad() {
        retryCount++;
        loadFromServer();
    }

    private <T> void handleNoMessage(Command<?, T> command) {
        // NO_MSG carries a tagged value: its tag keys the notification clearing and its value
        // supplies the message ids. The same pair, rebuilt, tells DeleteMessageCommand what to
        // delete.
        final TaggedValue<String> value = (TaggedValue<String>) ((MailCommandStatus.NO_MSG) command.getResult()).getData();
        NotificationHandler.from(getContext()).clearNotification(new ClearNotificationParams.Builder(
                value.getTag()).setMessageIds(value.getValue()).build());
        addCommand(new DeleteMessageCommand(getContext(), new TaggedValue<>(value.getValue(), value.getTag()),
                StateKeeper.from(getContext()).getDaoFactory()));
    }

}
