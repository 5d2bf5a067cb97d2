/*
 * Turns a HelperStateChange into POST fields, where the parts the change lacks become null fields,
 * and sends them with TORNADO_MPOP authorization. The reply's body object goes to
 * EmailServerCommand.parseRecord to produce the stored HelperRecord. Params equality covers the
 * inherited fields, the id and all three optional fields, so two changes match only when every
 * sent field does.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.logic.helpers.HelperRecord;
import ru.pelraro.logic.helpers.HelperStateChange;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Stores a change of a helper on the server: POST api/v1/helpers/update with id and, as the change
 * holds them, state (bool), shown=1 and closed=1 (each counts one more showing or closing). The
 * server answers with the helper's new state as EmailServerCommand reads it; the result is OK with
 * that HelperRecord.
 */
@ParamNames(names = {"api", "v1", "helpers", "update"})
@LogConfig(logLevel = Level.D, logTag = "SaveHelperOnServerCommand")
public class SaveHelperOnServerCommand extends PostServerRequest<SaveHelperOnServerCommand.Params, HelperRecord> {

    public SaveHelperOnServerCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected HelperRecord onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            // All parsing of the body is left to EmailServerCommand.parseRecord; a missing "body"
            // object throws before that call.
            return EmailServerCommand.parseRecord(new JSONObject(response.getBodyAsString()).getJSONObject("body"));
        } catch (JSONException e) {
            // Parse failures become a PostExecuteException for the base class.
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "id")
        private final int id;
        @Param(method = HttpMethod.POST, name = "state")
        private final Boolean state;
        @Param(method = HttpMethod.POST, name = "shown")
        private final Integer shown;
        @Param(method = HttpMethod.POST, name = "closed")
        private final Integer closed;

        public Params(MailboxContext mailboxContext, HelperStateChange change) {
            super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
            this.id = change.getId();
            // Null when the change carries no state, so the field is left unset rather than given
            // a default.
            this.state = change.hasState() ? change.getState() : null;
            // Set only when the change holds a shown value and that value is true. E.g. a change
            // with shown false gives null, the same as a change with no shown value at all.
            this.shown = change.hasShown() && change.isShown() ? 1 : null;
            // Follows the same rule as shown: only a true closed value becomes 1.
            this.closed = change.hasClosed() && change.isClosed() ? 1 : null;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            // A nullable field matches when both sides are null or both hold equal values.
            return id == params.id
                    && (state != null ? state.equals(params.state) : params.state == null)
                    && (shown != null ? shown.equals(params.shown) : params.shown == null)
                    && (closed != null ? closed.equals(params.closed) : params.closed == null);
        }

        @Override
        public int hashCode() {
            // Folds, with the multiplier 31, over the same fields that equals compares.
            int result = super.hashCode();
            result = 31 * result + id;
            result = 31 * result + (state != null ? state.hashCode() : 0);
            result = 31 * result + (shown != null ? shown.hashCode() : 0);
            result = 31 * result + (closed != null ? closed.hashCode() : 0);
            return result;
        }
    }
}
