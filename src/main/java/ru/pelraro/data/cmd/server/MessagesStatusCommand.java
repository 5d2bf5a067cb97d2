/*
 * Loads one page of a folder listing and builds a Result that the caller merges into stored data.
 * Params turns generic LoadMailsParams into folder, offset and limit query params and remembers
 * who asked. onPostExecuteRequest parses the listed items and rebuilds the folder with its
 * counters from the reply. When the reply carries the full folder list, each entry is parsed with
 * TornadoLoadFoldersCommand.parseFolder. Result then reports either that list or the single folder
 * as its containers; a subclass can read items from another array by overriding getItemsKey.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.support.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.cmd.server.parser.MailThreadListParser;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Loads one page of a folder's messages: GET api/v1/messages/status with folder, offset and limit
 * of the load's params. The body is {"folder": {"id", "name", "messages_total",
 * "messages_unread", "threads_total"}, "last_modified", "messages": [list items as
 * MailThreadListParser reads them]}; the result is OK with the items and the folder. A status
 * without items (limit 0) also holds "folders", the account's folder list as api/v1/folders gives
 * it, which the result hands on in place of the folder.
 */
@ParamNames(names = {"api", "v1", "messages", "status"})
@LogConfig(logLevel = Level.D, logTag = "MessagesStatusCommand")
public class MessagesStatusCommand extends GetServerRequest {

    private static final int SNIPPET_LENGTH = 100;

    public MessagesStatusCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @NonNull
    @Override
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            // getParams is untyped, so the cast depends on the constructor taking only Params.
            Params params = (Params) getParams();
            JSONObject body = new JSONObject(response.getBodyAsString()).getJSONObject("body");
            // getAll is used, so every parsed list entity goes into the result, not only messages.
            MailThreadListParser.ParseResult items = new MailThreadListParser(params.getAccount(), SNIPPET_LENGTH)
                    .parse(body.getJSONArray(getItemsKey()));
            // folder is required, so a reply without it throws and fails the command; inside it,
            // the counters default to 0 and the name to an empty string.
            JSONObject folderJson = body.getJSONObject("folder");
            MailBoxFolder folder = new MailBoxFolder(folderJson.getLong("id"));
            folder.setAccountName(params.getAccount());
            folder.setName(folderJson.optString("name", ""));
            // The reply has only a plain name, so the full name is filled with the same text.
            folder.setFullName(folderJson.optString("name", ""));
            folder.setMessagesCount(folderJson.optInt("messages_total"));
            folder.setUnreadMessagesCount(folderJson.optInt("messages_unread"));
            folder.setThreadsCount(folderJson.optInt("threads_total"));
            // last_modified defaults to 0 when absent.
            Result result = new Result(items.getAll(), folder, body.optLong("last_modified"));
            JSONArray foldersJson = body.optJSONArray("folders");
            // The null check sits in the loop condition, so a reply without folders skips the loop
            // and leaves the list empty. Each folder's array index is passed along; the third
            // entry gets 2.
            for (int i = 0; foldersJson != null && i < foldersJson.length(); i++) {
                result.folders.add(TornadoLoadFoldersCommand.parseFolder(foldersJson.getJSONObject(i), i, params.getAccount()));
            }
            return result;
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    /**
     * The key of the list items in the body.
     */
    protected String getItemsKey() {
        // The default reads the messages array; an override changes only which array is parsed,
        // while the folder handling stays the same.
        return "messages";
    }

    public static class Params extends LoadMailsParams<Long> {

        @Param(method = HttpMethod.GET, name = "folder")
        private final long folder;
        @Param(method = HttpMethod.GET, name = "offset")
        private final int pageOffset;
        @Param(method = HttpMethod.GET, name = "limit")
        private final int pageLimit;
        /**
         * Not a request param; it is kept only so the handler of the load can read it through
         * getInitiator.
         */
        private final RequestInitiator initiator;

        public Params(LoadMailsParams<Long> params, int loadLimit, RequestInitiator initiator) {
            super(params);
            // The generic container id of the load is the folder id sent to the server.
            this.folder = params.getContainerId();
            this.pageOffset = params.getOffset();
            // The load and its merge take the params' limit as the page asked for (a next page starts
            // five letters before its offset), so the page is not capped at a screen's letters.
            this.pageLimit = params.getLimit();
            this.initiator = initiator;
        }

        public RequestInitiator getInitiator() {
            return initiator;
        }
    }

    public static class Result implements ExpiringCollections<VisitableEntity<?>, MailBoxFolder> {
        private final List<VisitableEntity<?>> items;
        private final MailBoxFolder folder;
        private final long lastModified;
        /**
         * Starts empty and is filled only by onPostExecuteRequest, before the result is returned.
         */
        private final List<MailBoxFolder> folders = new ArrayList<>();

        public Result(List<VisitableEntity<?>> items, MailBoxFolder folder, long lastModified) {
            this.items = items;
            this.folder = folder;
            this.lastModified = lastModified;
        }

        @Override
        public Collection<VisitableEntity<?>> getItems() {
            return items;
        }

        @Override
        public Collection<MailBoxFolder> getContainers() {
            // At least one container is always returned: the folder list when the reply held one,
            // otherwise the single listed folder.
            return folders.isEmpty() ? Collections.singletonList(folder) : folders;
        }

        /**
         * Without the account's folder list the answer holds the listed folder alone: its counters
         * are updated, the other folders stay. With the list, the stored folders become that list.
         */
        @Override
        public boolean isCountersUpdateOnly() {
            return folders.isEmpty();
        }

        @Override
        public long getServerLastModified() {
            // Zero when the reply had no last_modified.
            return lastModified;
        }
    }
}
