/*
 * Fetches one mail message by id with a GET request and turns the reply into a MailMessageContent.
 * The reply is a JSON array whose element 2 carries the payload. The custom delegate inspects that
 * element first and maps secure-folder, missing-message and missing-body replies to their own
 * statuses. onPostExecuteRequest parses the first object of that element through
 * MailMessageContentParser. Params holds the message id, the request initiator and fixed query
 * values, and the delegate reads the login, mail id and folder state back from it.
 */
package ru.pelraro.data.cmd.server;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.parser.MailMessageContentParser;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.network.TaggedValue;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.BaseParams;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@ParamNames(names = {"cgi-bin", "readmsg"})
@LogConfig(logLevel = Level.I, logTag = "MailMessageRequestCommand")
public class LegacyMailMessageRequestCommand extends GetServerRequest {
    private static final Log LOG = Log.getLog(LegacyMailMessageRequestCommand.class);

    @Override
    protected NetworkCommand.ResponseDelegate getCustomDelegate() {
        return createDelegate();
    }

    @Override
    @NonNull
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response) throws PostExecuteException {
        return parseMessage(response);
    }

    // Replaces the base delegate so that payload markers inside an otherwise successful or failed
    // reply turn into specific statuses before the default handling runs.
    protected ApiStatus<Params, MailMessageContent>.ResponseDelegate createDelegate() {
        return new StatusDelegate() {
            @Override
            public CommandStatus<?> onResponseOk(NetworkCommand.HttpResponse response) {
                try {
                    String resp = response.getBodyAsString();
                    JSONArray jsonArray = new JSONArray(resp);
                    // Element 2 is either an object (the secure-folder reply) or an array whose
                    // first object is the message, so the IsSecure test must come before
                    // getJSONArray(2), which throws on an object.
                    Object bodyObj = jsonArray.get(2);
                    if (bodyObj instanceof JSONObject) {
                        JSONObject body = (JSONObject) bodyObj;
                        if (body.has("IsSecure")) {
                            // The denied folder is recorded in the shared folder state from Params
                            // before the status is returned.
                            long folderId = body.getLong("FolderId");
                            ((Params) getParams()).getFolderState().markAccessDenied(folderId);
                            return new NetworkCommandStatus.FOLDER_ACCESS_DENIED(folderId);
                        }
                    }
                    // An object at element 2 without IsSecure makes this call throw, and the catch
                    // below turns that into ERROR.
                    if (jsonArray.getJSONArray(2).getJSONObject(0).has("NoMSG")) {
                        // The status is built from the requested id and login in Params, not from
                        // the reply.
                        return new MailCommandStatus.NO_MSG(new TaggedValue<>(((Params) getParams()).getMailId(), ((Params) getParams()).getLogin()));
                    }

                    // Only replies that pass both checks fall through to the base delegate.
                    return super.onResponseOk(response);
                } catch (JSONException e) {
                    // Malformed JSON, or a missing element 2, ends here as an error status
                    // carrying the exception.
                    return new CommandStatus.ERROR<>(e);
                }
            }

            @Override
            public CommandStatus<?> onError(NetworkCommand.HttpResponse response) {
                try {
                    String resp = response.getBodyAsString();
                    // An empty body skips parsing; a body that fails to parse or has no NoBody key
                    // at element 2 goes to the base error handling below.
                    if (!TextUtils.isEmpty(resp)) {
                        JSONArray jsonArray = new JSONArray(resp);
                        if (jsonArray.getJSONObject(2).has("NoBody")) {
                            return new MailCommandStatus.NO_BODY();
                        }
                    }
                } catch (JSONException e) {
                    //ignore
                }
                return super.onError(response);
            }
        };
    }

    @NonNull
    protected MailMessageContent parseMessage(NetworkCommand.HttpResponse response) throws PostExecuteException {
        try {
            // Takes element 2 as an array; the message itself is its object at index 0, matching
            // the layout checked in onResponseOk.
            JSONArray jsonArray = new JSONArray(response.getBodyAsString()).getJSONArray(2);
            MailMessageContentParser contentParser = new MailMessageContentParser(((Params) getParams()).getLogin(), getContext());
            return contentParser.parseContent(jsonArray.getJSONObject(0));
        } catch (JSONException e) {
            LOG.e("whtf??", e);
            // Any JSON failure is logged and rethrown as PostExecuteException, so this method
            // either returns content or throws and never returns null.
            throw new PostExecuteException("json", e);
        }
    }

    // Passes null context and params to the superclass; the constructor is protected, so only
    // subclasses and this package can create instances.
    protected LegacyMailMessageRequestCommand() {
        super(null,null);
    }

    // Fields annotated with @Param declare the named GET parameters of the request; the static
    // ones are fixed values that every request sends.
    public static class Params extends BaseParams {

        /**
         * Required parameter; its value comes from the initiator, which getRegMode reduces to "bg"
         * or "fg".
         */
        @Param(name = "reqmode", method = HttpMethod.GET, required = true, defaultValue = "getRegMode")
        private final RequestInitiator mRequestInitiator;
        @Param(name = "let_body_type", method = HttpMethod.GET)
        private final static String BODY_TYPE = "let_body,let_body_converted,let_body,let_body_fw_plain,let_body_re_plain";
        @Param(name = "id", method = HttpMethod.GET)
        private final String mMailId;
        @Param(name = "func_name", method = HttpMethod.GET)
        private final static String FUNC_NAME = "get_messages_by_id";
        @Param(name = "no_banner", method = HttpMethod.GET)
        private final static String NO_BANNER = "Y";
        @Param(name = "ajax_call", method = HttpMethod.GET)
        private final static String AJAX_CALL = 1 + "";
        @Param(name = "multi_msg_prev", method = HttpMethod.GET)
        private final static String MULTI_MSG_PREV = 0 + "";
        @Param(name = "multi_msg_past", method = HttpMethod.GET)
        private final static String MULTI_MSG_PAST = 0 + "";
        @Param(name = "mobile", method = HttpMethod.GET)
        private final static String MOBILE = 1 + "";

        private final boolean mPlainText;

        public Params(String mailId, boolean plainText, RequestInitiator requestInitiator, String login, Timestamp timestamp) {
            super(login, timestamp);
            mMailId = mailId;
            mPlainText = plainText;
            mRequestInitiator = requestInitiator;
        }

        public String getMailId() {
            return mMailId;
        }

        public boolean getPlaintext() {
            return mPlainText;
        }

        /**
         * Calling equals on the constant keeps a null initiator safe: null, like any other
         * non-background initiator, gives "fg".
         */
        public String getRegMode() {
            return RequestInitiator.BACKGROUND.equals(mRequestInitiator) ? "bg" : "fg";
        }

        /**
         * Equality uses the base fields, the plain-text flag and the mail id; two requests that
         * differ only in initiator compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Params)) return false;
            if (!super.equals(o)) return false;

            Params params = (Params) o;

            if (mPlainText != params.mPlainText) return false;
            return !(mMailId != null ? !mMailId.equals(params.mMailId) : params.mMailId != null);

        }

        /**
         * Hashes exactly the fields equals compares, so equal Params give equal hashes.
         */
        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (mMailId != null ? mMailId.hashCode() : 0);
            result = 31 * result + (mPlainText ? 1 : 0);
            return result;
        }
    }
}
