/*
 * Builds the threads parameter once, in the constructor. The entries come either from thread
 * representations, each in its own folder, or from a Builder where the caller picks the folder.
 * The thread ids are kept in the same order for callers. equals and hashCode rely on the
 * serialized string, so params naming the same threads in the same order and folders are equal.
 */
package ru.pelraro.data.cmd.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.serverapi.ServerCommandEmailParams;

/**
 * Params of the Tornado thread operations: threads, a JSON array of {"id": thread id,
 * "folder": folder id} naming each thread in the folder it is acted on in.
 */
public class ThreadPostBaseParams extends ServerCommandEmailParams {

    @Param(method = HttpMethod.POST, name = "threads")
    private final String threads;
    /**
     * Ids in entry order, with duplicates kept; callers get a read-only view.
     */
    private final List<String> threadIds;

    public ThreadPostBaseParams(MailboxContext mailboxContext, Collection<MailThreadRepresentation> representations) {
        // Each representation is placed in the folder it reports itself.
        this(mailboxContext, toEntries(representations));
    }

    public ThreadPostBaseParams(MailboxContext mailboxContext, List<Entry> entries) {
        super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        JSONArray array = new JSONArray();
        threadIds = new ArrayList<>(entries.size());
        try {
            for (Entry entry : entries) {
                // For example, thread t1 in folder 5 becomes {"id":"t1","folder":5}, appended in
                // list order.
                array.put(new JSONObject().put("id", entry.threadId).put("folder", entry.folderId));
                threadIds.add(entry.threadId);
            }
        } catch (JSONException e) {
            // A JSON error becomes an unchecked IllegalArgumentException, so the constructor
            // declares no checked exception.
            throw new IllegalArgumentException(e);
        }
        // An empty entry list gives an empty JSON array.
        threads = array.toString();
    }

    private static List<Entry> toEntries(Collection<MailThreadRepresentation> representations) {
        Builder builder = new Builder();
        for (MailThreadRepresentation representation : representations) {
            builder.add(representation, representation.getFolderId());
        }
        return builder.build();
    }

    public Collection<String> getThreadIds() {
        return Collections.unmodifiableList(threadIds);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        // Order matters here: the same threads in another order give unequal params.
        return threads.equals(((ThreadPostBaseParams) o).threads);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + threads.hashCode();
    }

    public static class Entry {
        private final String threadId;
        private final long folderId;

        Entry(String threadId, long folderId) {
            this.threadId = threadId;
            this.folderId = folderId;
        }
    }

    public static class Builder {
        /**
         * Lets a caller name a folder other than the one the representation reports.
         */
        private final List<Entry> entries = new ArrayList<>();

        public Builder add(MailThreadRepresentation representation, long folderId) {
            entries.add(new Entry(representation.getMailThread().getId(), folderId));
            return this;
        }

        public List<Entry> build() {
            // Returns a copy, so later add calls do not change lists that were already built.
            return new ArrayList<>(entries);
        }
    }
}
