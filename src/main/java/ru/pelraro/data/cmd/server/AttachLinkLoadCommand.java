/*
 * Fetches the link attachments of one attachment group with a GET request. Each element of the
 * reply's body array is parsed into an AttachLink by AttachParser.LinkAttachParser. Params sends
 * only the group id. The sender and letter id are carried along for callers, but they play no part
 * in the request or in equality.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.data.cmd.server.parser.AttachParser;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Loads the link attachments of a letter (files sent as links): GET
 * api/v1/messages/attaches/links?id=group id, answered with {"status": 200, "body": [link
 * attachments as in a letter's attaches: name, content_type, size, href: {download}, duedate]}.
 */
@ParamNames(names = {"api", "v1", "messages", "attaches", "links"})
@LogConfig(logLevel = Level.D, logTag = "AttachLinkLoadCommand")
public class AttachLinkLoadCommand extends GetServerRequest<AttachLinkLoadCommand.Params, AttachLinkLoadCommand.Result> {

    public AttachLinkLoadCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    // One parser serves the whole array, and the links keep the server's order. An empty body
    // array gives an empty Result. A missing body, or an element that is not an object, fails the
    // whole load as PostExecuteException.
    @Override
    protected Result onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            JSONArray body = new JSONObject(response.getBodyAsString()).getJSONArray("body");
            AttachParser.LinkAttachParser parser = new AttachParser.LinkAttachParser();
            List<AttachLink> links = new ArrayList<>(body.length());
            for (int i = 0; i < body.length(); i++) {
                links.add(parser.parseLink(body.getJSONObject(i)));
            }
            return new Result(links);
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.GET, name = "id")
        private final String groupId;
        private final String from;
        private final String msgId;

        public Params(String groupId, String from, String msgId, String login, Timestamp timestamp) {
            super(login, timestamp);
            this.groupId = groupId;
            this.from = from;
            this.msgId = msgId;
        }

        public String getFrom() {
            return from;
        }

        public String getMsgId() {
            return msgId;
        }

        /**
         * Equality uses only the base params and groupId, so two Params for the same group but
         * different letters count as the same request.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            return super.equals(o) && String.valueOf(groupId).equals(String.valueOf(((Params) o).groupId));
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + String.valueOf(groupId).hashCode();
        }
    }

    public static class Result {
        private final List<AttachLink> links;

        public Result(List<AttachLink> links) {
            this.links = links;
        }

        /**
         * Hands out the very list built in onPostExecuteRequest, typed as a Collection.
         */
        public Collection<AttachLink> getLinks() {
            return links;
        }
    }
}
