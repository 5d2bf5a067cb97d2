/*
 * Requests list pages for several folders at once and turns the reply into one FolderStatus per
 * folder. Params packs its containers into the single folders field when it is built, and it keeps
 * the containers so that onPostExecuteRequest can find each folder in the reply by its id. There
 * the folder's items are parsed with MailThreadListParser and its folder object with parseFolder.
 * createResult wraps the statuses, the parsed folders and the params' container id in a
 * SmartStatusResult, and subclasses may override it to return another result built from the same
 * data.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.cmd.server.parser.MailThreadListParser;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Loads the smart status (one page of list items plus the folder state) of several folders in one
 * request: POST api/v1/messages/status/smart with folders, a JSON array of
 * {"folder", "offset", "limit"}. The body is an object keyed by folder id:
 * {"<id>": {"folder": {folder as api/v1/folders gives it}, "complete", "has_unread",
 * "last_modified", "items": [list items as MailThreadListParser reads them]}}.
 */
@ParamNames(names = {"api", "v1", "messages", "status", "smart"})
@LogConfig(logLevel = Level.D, logTag = "BatchSmartStatusCommand")
public class BatchSmartStatusCommand<T> extends PostServerRequest {

    // Handed to MailThreadListParser; the same snippet limit applies to every folder in the batch.
    private static final int SNIPPET_LENGTH = 100;

    public BatchSmartStatusCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            Params params = (Params) getParams();
            JSONObject body = new JSONObject(response.getBodyAsString()).getJSONObject("body");
            Map<Long, SmartStatusResult.FolderStatus> statuses = new HashMap<>();
            List<MailBoxFolder> folders = new ArrayList<>();
            MailThreadListParser listParser = new MailThreadListParser(params.getAccount(), SNIPPET_LENGTH);
            // Walks the request's containers, not the reply's keys, so extra keys in the reply are
            // ignored and a folder missing from the reply gets no status entry at all. The reply
            // is keyed by the folder id as text: folder 5 is read from key "5".
            for (Params.Container container : params.getContainers()) {
                JSONObject folderJson = body.optJSONObject(String.valueOf(container.getFolderId()));
                if (folderJson == null) {
                    continue;
                }
                // items is required, so a folder entry without it fails the whole batch as
                // PostExecuteException. The folder object is optional; without it a null folder is
                // stored in the status.
                MailThreadListParser.ParseResult items = listParser.parse(folderJson.getJSONArray("items"));
                MailBoxFolder folder = null;
                JSONObject folderObject = folderJson.optJSONObject("folder");
                if (folderObject != null) {
                    folder = parseFolder(folderObject, params.getAccount());
                    folders.add(folder);
                }
                // Absent flags read as false, and an absent last_modified reads as 0.
                statuses.put(container.getFolderId(), new SmartStatusResult.FolderStatus(items, folder,
                        folderJson.optBoolean("complete"), folderJson.optBoolean("has_unread"),
                        folderJson.optLong("last_modified")));
            }
            return createResult(statuses, folders, params);
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    // Hook for subclasses; the base wraps everything in a SmartStatusResult tied to the params'
    // container id.
    protected Object createResult(Map<Long, SmartStatusResult.FolderStatus> statuses, List<MailBoxFolder> folders, Params params) {
        return new SmartStatusResult(statuses, folders, params.getContainerId());
    }

    // name fills both the short and the full name and defaults to empty. Absent counters read as
    // 0, while a missing id fails the batch.
    private static MailBoxFolder parseFolder(JSONObject json, String account) throws JSONException {
        MailBoxFolder folder = new MailBoxFolder(json.getLong("id"));
        folder.setAccountName(account);
        folder.setName(json.optString("name", ""));
        folder.setFullName(json.optString("name", ""));
        folder.setMessagesCount(json.optInt("messages_total"));
        folder.setUnreadMessagesCount(json.optInt("messages_unread"));
        folder.setThreadsCount(json.optInt("threads_total"));
        return folder;
    }

    public static class Params extends LoadMailsParams<Long> {

        /**
         * The JSON text of all containers, built once in the constructor. Together with the base
         * params, it alone decides equality.
         */
        @Param(method = HttpMethod.POST, name = "folders")
        private final String folders;
        /**
         * Copied on construction, so later changes to the caller's list do not change which
         * folders are parsed; getContainers hands out a read-only view.
         */
        private final List<Container> containers;
        private final RequestInitiator initiator;

        /**
         * appComponents is the app's component holder the caller has at hand; the request needs
         * nothing from it.
         */
        public Params(LoadMailsParams<Long> params, List<Container> containers, Object appComponents, RequestInitiator initiator) {
            super(params);
            this.containers = new ArrayList<>(containers);
            this.initiator = initiator;
            // Each container becomes an object with folder, offset and limit. For example,
            // containers (5, 0, 20) and (7, 40, 20) give two objects in that order. A
            // JSONException while building the array is rethrown unchecked as
            // IllegalArgumentException.
            JSONArray array = new JSONArray();
            try {
                for (Container container : containers) {
                    array.put(new JSONObject()
                            .put("folder", container.getFolderId())
                            .put("offset", container.getOffset())
                            .put("limit", container.getLimit()));
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            folders = array.toString();
        }

        public List<Container> getContainers() {
            return Collections.unmodifiableList(containers);
        }

        public RequestInitiator getInitiator() {
            return initiator;
        }

        /**
         * containers and initiator are not compared, so two Params with the same base params and
         * the same folders text are equal even when different initiators started them.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            return folders.equals(((Params) o).folders);
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + folders.hashCode();
        }

        /**
         * One folder page of the batch.
         */
        public static class Container {
            private final long folderId;
            private final int offset;
            private final int limit;

            public Container(long folderId, int offset, int limit) {
                this.folderId = folderId;
                this.offset = offset;
                this.limit = limit;
            }

            public long getFolderId() {
                return folderId;
            }

            public int getOffset() {
                return offset;
            }

            public int getLimit() {
                return limit;
            }
        }
    }

    /**
     * The statuses of the batch's folders, keyed by folder id; as a collection pair it holds the
     * items and the folder of the requested container.
     */
    public static class SmartStatusResult implements ExpiringCollections<VisitableEntity<String>, MailBoxFolder> {

        private final Map<Long, FolderStatus> folderStatuses;
        private final List<MailBoxFolder> folders;
        /**
         * The folder whose page getItems and getServerLastModified report; the other folders are
         * reached only through getFolderStatuses.
         */
        private final long containerId;

        public SmartStatusResult(Map<Long, FolderStatus> folderStatuses, List<MailBoxFolder> folders, long containerId) {
            this.folderStatuses = folderStatuses;
            this.folders = folders;
            this.containerId = containerId;
        }

        public Map<Long, FolderStatus> getFolderStatuses() {
            return folderStatuses;
        }

        @Override
        public Collection<VisitableEntity<String>> getItems() {
            // When the container folder had no entry in the reply, the items are an empty list,
            // not null.
            FolderStatus status = folderStatuses.get(containerId);
            return status == null ? Collections.<VisitableEntity<String>>emptyList() : status.getItems();
        }

        @Override
        public Collection<MailBoxFolder> getContainers() {
            // Every folder whose reply entry carried a folder object, in request order, whether or
            // not one of them is the container.
            return folders;
        }

        /**
         * The answer holds the folders asked for, not the account's folder list: their counters are
         * updated, the other folders stay.
         */
        @Override
        public boolean isCountersUpdateOnly() {
            return true;
        }

        @Override
        public long getServerLastModified() {
            // 0 marks a container folder absent from the reply, the same value as an entry that
            // lacks last_modified.
            FolderStatus status = folderStatuses.get(containerId);
            return status == null ? 0 : status.getLastModified();
        }

        /**
         * One folder's parsed page and flags; getMessages, getThreads and getMetaThreads read
         * straight from the parse result.
         */
        public static class FolderStatus {
            private final MailThreadListParser.ParseResult items;
            private final MailBoxFolder folder;
            private final boolean complete;
            private final boolean unread;
            private final long lastModified;

            public FolderStatus(MailThreadListParser.ParseResult items, MailBoxFolder folder, boolean complete, boolean unread, long lastModified) {
                this.items = items;
                this.folder = folder;
                this.complete = complete;
                this.unread = unread;
                this.lastModified = lastModified;
            }

            public List<MailMessage> getMessages() {
                return items.getMessages();
            }

            public List<MailThread> getThreads() {
                return items.getThreads();
            }

            public List<MetaThread> getMetaThreads() {
                return items.getMetaThreads();
            }

            /**
             * The folder's letters or threads in the server's order; the meta threads among them
             * are apart (getMetaThreads), as the merges of the letters and threads take no others.
             */
            @SuppressWarnings("unchecked")
            public List<VisitableEntity<String>> getItems() {
                // Filters through a wildcard list and casts back at the end. For example, a
                // thread, a meta thread and a letter give just the thread and the letter.
                List<VisitableEntity<?>> result = new ArrayList<>();
                for (VisitableEntity<?> item : items.getAll()) {
                    if (!(item instanceof MetaThread)) {
                        result.add(item);
                    }
                }
                return (List) result;
            }

            public MailBoxFolder getFolder() {
                return folder;
            }

            public boolean isComplete() {
                return complete;
            }

            public boolean hasUnread() {
                return unread;
            }

            public long getLastModified() {
                return lastModified;
            }
        }
    }
}
