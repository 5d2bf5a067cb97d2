/*
 * Fetches the account's folder list and turns it into MailBoxFolder entities. The constructor
 * builds the email params from the mailbox context and also keeps the login, because every parsed
 * folder is stamped with it. onPostExecuteRequest walks the array under body and passes each entry
 * and its position to parseFolder, which is static and package-visible, so it needs no command
 * instance.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.support.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Lists the account's folders: GET api/v1/folders. The body is an array of
 * {"id", "name", "parent" (-1 for a top folder), "system" (bool), "messages_total",
 * "messages_unread", "threads_total", "locked" (bool)}; the result is OK with the MailBoxFolder
 * list in server order.
 */
@ParamNames(names = {"api", "v1", "folders"})
@LogConfig(logLevel = Level.D, logTag = "TornadoLoadFolders")
public class TornadoLoadFoldersCommand extends GetServerRequest {

    private final String login;

    public TornadoLoadFoldersCommand(Context context, MailboxContext mailboxContext) {
        super(context, new ServerCommandEmailParams(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext)));
        login = MailboxUtils.getLogin(mailboxContext);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @NonNull
    @Override
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            // A reply that is not an object, or has no body array, throws JSONException, which
            // becomes the PostExecuteException below.
            JSONArray body = new JSONObject(response.getBodyAsString()).getJSONArray("body");
            List<MailBoxFolder> folders = new ArrayList<>(body.length());
            for (int i = 0; i < body.length(); i++) {
                // The position i becomes the folder's index, keeping server order; one malformed
                // entry fails the whole list.
                folders.add(parseFolder(body.getJSONObject(i), i, login));
            }
            return folders;
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    static MailBoxFolder parseFolder(JSONObject json, int index, String login) throws JSONException {
        // id and name are required, since getLong and getString throw when they are absent; the
        // name fills both the name and the full name.
        MailBoxFolder folder = new MailBoxFolder(json.getLong("id"));
        folder.setAccountName(login);
        folder.setName(json.getString("name"));
        folder.setFullName(json.getString("name"));
        folder.setIndex(index);
        // A missing parent becomes -1, so the folder counts as top-level; any other value, e.g. 0,
        // marks a subfolder.
        long parent = json.optLong("parent", -1);
        folder.setParentId(parent);
        folder.setSubFolder(parent != -1);
        // Absent flags and counters default to false and 0.
        folder.setIsSystem(json.optBoolean("system"));
        folder.setMessagesCount(json.optInt("messages_total"));
        folder.setUnreadMessagesCount(json.optInt("messages_unread"));
        folder.setThreadsCount(json.optInt("threads_total"));
        // locked maps to access type 1; unlocked or absent maps to 0.
        folder.setAccessType(json.optBoolean("locked") ? 1 : 0);
        return folder;
    }
}
