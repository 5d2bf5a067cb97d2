/*
 * Loads one page of a folder's message list together with the folder list, using a GET request
 * whose query string onPrepareUrl builds from Params. parseResponse reads the folders from element
 * 8 and the messages from element 9 of the JSON array reply, stores the folders in an instance
 * field and logs an analytics event. The delegate's onResponseOk parses first and then calls
 * hasFolder on that stored list to confirm the requested folder exists, so hasFolder depends on a
 * parse having run. An access-denied reply marks the folder in the shared folder state instead.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.cmd.server.parser.MailMessageParser;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.NetworkCommandWithSession;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.BaseParams;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.network.ParamNames;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@Deprecated
@ParamNames(names = {"cgi-bin", "checknew"})
@LogConfig(logLevel = Level.D, logTag = "MailListRequestCommand")
public class MailListRequestCommand extends GetServerRequest {
    private static final Log LOG = Log.getLog(MailListRequestCommand.class);
    // Stamped on every parsed folder and handed to the message parser; it is null unless set
    // elsewhere.
    private String accountName;
    // Replaced by every parseResponse call and read by hasFolder.
    private List<MailBoxFolder> folders;

    @Override
    protected NetworkCommand.ResponseDelegate getCustomDelegate() {
        return createDelegate();
    }

    @Analytics
    @Override
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response) throws PostExecuteException {
        // Parses the body again, so the folders field is rebuilt even if onResponseOk already
        // parsed it.
        return parseResponse(response);
    }

    // Reads the folders list from the last parse; before any parse that list is null.
    boolean hasFolder() {
        for (MailBoxFolder folder : folders) {
            if (folder.getId() == ((Params) getParams()).mFolderId) {
                return true;
            }
        }
        return false;
    }

    protected ApiStatus<Params, MailListResult>.ResponseDelegate createDelegate() {
        return new StatusDelegate() {
            @Override
            public CommandStatus<?> onResponseOk(NetworkCommand.HttpResponse response) {
                try {
                    // Parsing must come first because it fills the folders list that hasFolder
                    // checks.
                    MailListResult result = parseResponse(response);
                    if (!hasFolder()) {
                        // Folders with id 500003 are dropped during parsing, so a request for that
                        // id always ends here.
                        return new MailCommandStatus.ERROR_FOLDER_NOT_EXIST(((Params) getParams()).mFolderId);
                    }
                    return new CommandStatus.OK<>(result);
                } catch (PostExecuteException e) {
                    return new CommandStatus.ERROR<>(e);
                }
            }

            @Override
            public CommandStatus<?> onFolderAccessDenied() {
                ((Params) getParams()).getFolderState().markAccessDenied(((Params) getParams()).mFolderId);
                return new NetworkCommandStatus.FOLDER_ACCESS_DENIED(((Params) getParams()).mFolderId);
            }
        };
    }

    @Analytics
    protected MailListResult parseResponse(NetworkCommand.HttpResponse response) throws PostExecuteException {
        try {
            JSONArray jsonArray = new JSONArray(response.getBodyAsString());
            JSONArray jsonArrayFolders = jsonArray.getJSONArray(8);
            int folderCount = jsonArrayFolders.length();
            // The field gets a new list before the loop, so a JSON error partway through leaves it
            // holding only the folders read so far.
            folders = new ArrayList<MailBoxFolder>();
            for (int i = 0; i < folderCount; i++) {
                JSONArray jsonFolder = jsonArrayFolders.getJSONArray(i);
                MailBoxFolder folder = new MailBoxFolder(jsonFolder);
                folder.setAccountName(accountName);
                // Folders with this id are skipped and appear neither in the result nor in
                // hasFolder.
                if (folder.getId() != 500003L) {
                    folders.add(folder);
                }
            }
            JSONArray jsonArrayMessages = jsonArray.getJSONArray(9);
            int msgCount = jsonArrayMessages.length();
            List<MailMessage> messages = new ArrayList<MailMessage>();
            // One parser serves every message row and is built with the account name and 0.
            MailMessageParser messageParser = new MailMessageParser(accountName, 0);
            for (int i = 0; i < msgCount; i++) {
                JSONArray jsonMessage = jsonArrayMessages.getJSONArray(i);
                MailMessage message =  messageParser.parseMessage(jsonMessage);
                messages.add(message);
            }
            MailListResult result = new MailListResult(messages, folders);
            Context context = getContext();
            LinkedHashMap<String, String> eventParams = new LinkedHashMap<String, String>();
            // The event goes out with an empty parameter map, and only when the context is not an
            // AnalyticsContext.
            if (!(context instanceof AnalyticsContext)) {
                AnalyticsLoggers.getLogger(context).logEvent("MailListRequest_Event", eventParams);
            }
            return result;
        } catch (JSONException e) {
            LOG.e("whtf???", e);
            throw new PostExecuteException(e);
        }
    }

    // Builds the query by hand instead of from @Param fields. For example, count 20, start 40 and
    // folder 5 add "folder=5", "count=20" and "start_msg=40" next to the fixed values.
    @Override
    protected Uri onPrepareUrl(Uri.Builder builder) throws NetworkCommandWithSession.BadSessionException {
        return builder.appendQueryParameter("force", String.valueOf(1))
                .appendQueryParameter("sortby", "D")
                .appendQueryParameter("folder", String.valueOf(((Params) getParams()).mFolderId))
                .appendQueryParameter("count", String.valueOf(((Params) getParams()).mCount))
                .appendQueryParameter("start_msg", String.valueOf(((Params) getParams()).mStartMsgIndex))
                .appendQueryParameter("mobile", String.valueOf(1))
                .appendQueryParameter("noF", "N")
                .appendQueryParameter("noMsg", "N")
                .build();
    }

    protected MailListRequestCommand() {
        super(null, null);
    }

    // Login and server API settings both come from the mailbox context; the other fields shape the
    // requested page.
    public static class Params extends BaseParams {

        private final int mCount;
        private final int mStartMsgIndex;
        /**
         * Package-visible so the command can read it directly for the URL, the folder check and
         * the access-denied status.
         */
        final long mFolderId;

        public Params(MailboxContext mailboxContext, int count, int startMsgIndex, long folderId) {
            super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
            mCount = count;
            mStartMsgIndex = startMsgIndex;
            mFolderId = folderId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Uses a getClass comparison, so Params of a subclass never compare equal to these.
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            Params params = (Params) o;

            if (mCount != params.mCount) return false;
            if (mFolderId != params.mFolderId) return false;
            return !(mStartMsgIndex != params.mStartMsgIndex);

        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + mCount;
            result = 31 * result + mStartMsgIndex;
            // Folds the upper 32 bits of the long id into the lower ones before adding it to the
            // hash.
            result = 31 * result + (int) (mFolderId ^ (mFolderId >>> 32));
            return result;
        }
    }

    // Keeps the lists it is given by reference; the folders list is the same object as the
    // command's field at the time of that parse.
    public static class MailListResult {
        private final List<MailMessage> messages;
        private final List<MailBoxFolder> folders;

        public MailListResult(List<MailMessage> messages, List<MailBoxFolder> folders) {
            this.messages = messages;
            this.folders = folders;
        }
    }
}
