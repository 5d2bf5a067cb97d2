/*
 * Fetches the attachment and inline-image metadata of one message with a GET request that carries
 * fixed, annotated query values plus the message id, authorized as legacy mpop. The response body
 * is a JSON array whose element at index 2 holds the message params. The status delegate checks
 * that element for an "IsSecure" key and, if it finds one, reports folder access denied; otherwise
 * parseResponse builds a MessageAttachments from "MessageId", the optional "Attachments" array and
 * the inline images of the same object. MessageAttachments keeps both kinds in one list and splits
 * them by disposition on each getter call.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.parser.AttachInfoParser;
import ru.pelraro.data.cmd.server.parser.InlineImageParser;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.BaseParams;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.JsonUtils;

@ParamNames(names = {"cgi-bin", "sentmsg"})
@LogConfig(logLevel = Level.I, logTag = "MailParamsRequestCommand")
public class MailParamsRequestCommand extends GetServerRequest<MailParamsRequestCommand.Params, MailParamsRequestCommand.MessageAttachments> {

    private static final Log log = Log.getLog(MailParamsRequestCommand.class);

    // Returns a new delegate from createDelegate on each call, so OK responses go through the
    // "IsSecure" check before parsing.
    @Override
    protected NetworkCommand.ResponseDelegate getCustomDelegate() {
        return createDelegate();
    }

    // Parses without the "IsSecure" check, so a secured-folder answer that lacks "MessageId" fails
    // in getString and ends as a PostExecuteException.
    @Override
    protected MessageAttachments onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        return parseResponse(response);
    }

    public MailParamsRequestCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.LEGACY_MPOP;
    }

    // The body is parsed twice on success, once for the check and again inside parseResponse.
    protected ApiStatus<Params, MessageAttachments>.StatusDelegate createDelegate() {
        return new StatusDelegate() {
            @Override
            public CommandStatus<?> onResponseOk(NetworkCommand.HttpResponse response) {
                try {
                    JSONArray jsonArray = new JSONArray(response.getBodyAsString());
                    // get(2) throws JSONException when the array has fewer than three elements,
                    // and the catch below turns that into an ERROR status.
                    Object o = jsonArray.get(2);
                    // a secured folder answers with an "IsSecure" object instead of the message params
                    if (o instanceof JSONObject
                            && ((JSONObject) o).has("IsSecure")) {
                        // The denied folder id comes from the folder state held by the params.
                        return new NetworkCommandStatus.FOLDER_ACCESS_DENIED(getParams().getFolderState().getFolderId());
                    }
                    // Parse failures inside parseResponse arrive as PostExecuteException and
                    // become an ERROR status, not an exception.
                    return new CommandStatus.OK<MessageAttachments>(parseResponse(response));
                } catch (NetworkCommand.PostExecuteException e) {
                    return new CommandStatus.ERROR<>(e);
                } catch (JSONException e) {
                    return new CommandStatus.ERROR<>(e);
                }
            }
        };
    }

    protected MessageAttachments parseResponse(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        // Starts as an empty mutable list so inline images can still be added when "Attachments"
        // is missing.
        List<Attach> attachments = new ArrayList<Attach>();
        try {
            JSONArray body = new JSONArray(response.getBodyAsString());
            JSONObject paramsObject = body.getJSONObject(2);

            String mailId = paramsObject.getString("MessageId");

            JSONArray attachmentsJson = JsonUtils.optJsonArray(paramsObject, "Attachments");
            if (attachmentsJson != null) {
                // Only the context, the login from the params and the message id are supplied; the
                // other two arguments stay null.
                AttachInfoParser parser = new AttachInfoParser(getContext(), null,
                        getParams().getLogin(), null, mailId);
                attachments = parser.parseList(attachmentsJson);
            }

            InlineImageParser inlineImageParser = new InlineImageParser();
            // Inline images go into the same list as regular attachments and are told apart later
            // only by their disposition.
            attachments.addAll(inlineImageParser.parseInlineImages(paramsObject));
            return new MessageAttachments(mailId, attachments);
        } catch (JSONException e) {
            log.e("whtf???", e);
            // Wrapping keeps the JSON error inside the command's checked exception type, which the
            // delegate maps to an ERROR status.
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    // Query parameters for the request; the static constants are sent with the same value on every
    // request, and only the mail id varies.
    public static class Params extends BaseParams {

        private final MailboxContext mMailboxContext;

        @Param(method = HttpMethod.GET, name = "let_body_type")
        private static final String BODY_TYPE = "let_body_converted";

        @Param(method = HttpMethod.GET, name = "id")
        private final String mMailId;

        @Param(method = HttpMethod.GET, name = "drafts")
        private static final String DRAFTS = "";

        @Param(method = HttpMethod.GET, name = "func_name")
        private static final String FUNC_NAME = "get_params";

        @Param(method = HttpMethod.GET, name = "no_banner")
        private static final String NO_BANNER = "Y";

        @Param(method = HttpMethod.GET, name = "ajax_call")
        private static final String AJAX_CALL = String.valueOf(1);

        @Param(method = HttpMethod.GET, name = "first")
        private static final String FIRST = String.valueOf(1);

        @Param(method = HttpMethod.GET, name = "jsv")
        private static final String JSV = String.valueOf(3);

        @Param(method = HttpMethod.GET, name = "noredir")
        private static final String NO_REDIR = String.valueOf(1);

        @Param(method = HttpMethod.GET, name = "jsb")
        private static final String JSB = String.valueOf(1);

        @Param(method = HttpMethod.GET, name = "mobile")
        private static final String MOBILE = String.valueOf(1);

        /**
         * The login and the server API handed to the base class are both derived from the mailbox
         * context.
         */
        public Params(MailboxContext mailboxContext, String mailId) {
            super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
            mMailboxContext = mailboxContext;
            mMailId = mailId;
        }

        public MailboxContext getMailboxContext() {
            return mMailboxContext;
        }

        /**
         * Equality covers the base params and the mail id only, so two Params that differ just in
         * mailbox context compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            Params params = (Params) o;

            // Null-safe comparison: two null ids are equal, and a null id never equals a non-null
            // one.
            return !(mMailId != null ? !mMailId.equals(params.mMailId) : params.mMailId != null);

        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Uses the same fields as equals, with 0 standing in for a null id, so equal objects
            // always get equal hashes.
            result = 31 * result + (mMailId != null ? mMailId.hashCode() : 0);
            return result;
        }
    }

    public static class MessageAttachments {
        final String messageId;
        final List<Attach> attachments;

        public MessageAttachments(String messageId, List<Attach> attachments) {
            this.messageId = messageId;
            this.attachments = attachments;
        }

        /**
         * Builds a new collection on each call holding only ATTACHMENT entries; entries with any
         * other disposition show up in neither getter.
         */
        public List<Attach> getAttachments() {
            return (List<Attach>) CollectionUtils.select(attachments, new Predicate() {
                @Override
                public boolean evaluate(Object object) {
                    Attach attach = (Attach) object;
                    return attach.getDisposition() == Attach.Disposition.ATTACHMENT;
                }
            });
        }

        public String getMessageId() {
            return messageId;
        }

        /**
         * Same filtering as getAttachments, but keeps INLINE entries only.
         */
        public List<Attach> getInlineAttachments() {
            return (List<Attach>) CollectionUtils.select(attachments, new Predicate() {
                @Override
                public boolean evaluate(Object object) {
                    Attach attach = (Attach) object;
                    return attach.getDisposition() == Attach.Disposition.INLINE;
                }
            });
        }
    }
}
