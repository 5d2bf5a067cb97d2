/*
 * Turns LoadMailsParams for a thread into GET parameters and sends the request under Tornado MPOP
 * authorization. It parses the body into a Result holding the thread, its messages with snippets
 * limited by SNIPPET_LENGTH, and the server's last-modified value. Result serves both as the item
 * list and as a single-container list, and never as a counters-only update.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.cmd.server.parser.MailThreadListParser;
import ru.pelraro.data.cmd.server.parser.MailThreadParser;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Loads one page of a thread's messages: GET api/v1/threads/thread with id, offset and limit
 * (capped at the app's load limit). The body is {"thread": {a thread as MailThreadParser reads
 * it}, "last_modified", "messages": [list items as MailThreadListParser reads them]}; the result
 * is OK with the messages and the thread.
 */
@ParamNames(names = {"api", "v1", "threads", "thread"})
@LogConfig(logLevel = Level.D, logTag = "ThreadRequestCommand")
public class ThreadRequestCommand extends GetServerRequest {

    // Passed to MailThreadListParser as its snippet length.
    private static final int SNIPPET_LENGTH = 100;

    public ThreadRequestCommand(Context context, Params params) {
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
            // Cast back to this class's Params, from which both parsers take the account.
            Params params = (Params) getParams();
            JSONObject body = new JSONObject(response.getBodyAsString()).getJSONObject("body");
            // A missing thread object or messages array throws, and the reply fails as a
            // PostExecuteException. last_modified is optional and reads as 0 when absent.
            MailThread thread = new MailThreadParser(params.getAccount()).parse(body.getJSONObject("thread"));
            List<MailMessage> messages = new MailThreadListParser(params.getAccount(), SNIPPET_LENGTH)
                    .parse(body.getJSONArray("messages")).getMessages();
            return new Result(messages, thread, body.optLong("last_modified"));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends LoadMailsParams<String> {

        @Param(method = HttpMethod.GET, name = "id")
        private final String thread;
        @Param(method = HttpMethod.GET, name = "offset")
        private final int pageOffset;
        @Param(method = HttpMethod.GET, name = "limit")
        private final int pageLimit;
        /**
         * Not a query parameter; it is carried along for whoever reads the params.
         */
        private final RequestInitiator initiator;

        /**
         * Copies the base load params and derives the three query values from them.
         */
        public Params(LoadMailsParams<String> params, int loadLimit, RequestInitiator initiator) {
            super(params);
            this.thread = params.getContainerId();
            this.pageOffset = params.getOffset();
            // For example, a requested limit of 200 with loadLimit 50 sends limit 50; the offset
            // is passed as requested.
            this.pageLimit = Math.min(params.getLimit(), loadLimit);
            this.initiator = initiator;
        }

        public RequestInitiator getInitiator() {
            return initiator;
        }
    }

    // One page of a thread: its messages as the items and the thread as the only container.
    public static class Result implements ExpiringCollections<MailMessage, MailThread> {
        private final List<MailMessage> messages;
        private final MailThread thread;
        private final long lastModified;

        public Result(List<MailMessage> messages, MailThread thread, long lastModified) {
            this.messages = messages;
            this.thread = thread;
            this.lastModified = lastModified;
        }

        @Override
        public Collection<MailMessage> getItems() {
            return messages;
        }

        @Override
        public Collection<MailThread> getContainers() {
            // Always exactly one container, the thread named by the request.
            return Collections.singletonList(thread);
        }

        @Override
        public boolean isCountersUpdateOnly() {
            // A thread page carries full messages, not counters alone.
            return false;
        }

        @Override
        public long getServerLastModified() {
            // 0 when the reply had no last_modified.
            return lastModified;
        }
    }
}
