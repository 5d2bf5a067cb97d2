/*
 * Builds a POST that removes filters under the TORNADO_MPOP authorization. The Params turn the
 * filter ids into one JSON array string posted as ids. The reply's body is not parsed, so a
 * success is an empty MailCommandResult.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONArray;

import java.util.Arrays;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.MailCommandResult;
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
 * Deletes mail filters on the server: POST api/v1/filters/remove with ids, a JSON array of the
 * filters' ids. Only the reply status is read.
 */
@ParamNames(names = {"api", "v1", "filters", "remove"})
@LogConfig(logLevel = Level.D, logTag = "DeleteFilter")
public class DeleteFilter extends PostServerRequest<DeleteFilter.Params, MailCommandResult> {

    public DeleteFilter(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected MailCommandResult onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        // The result carries no data; the caller learns only that the request went through.
        return new MailCommandResult();
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "ids")
        private final String ids;

        public Params(MailboxContext mailboxContext, String... filterIds) {
            super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
            // Example: ids "12" and "15" become the string ["12","15"]; with no ids the posted
            // value is [].
            this.ids = new JSONArray(Arrays.asList(filterIds)).toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // Equality goes by the serialized array, so the same ids in another order make
            // different params.
            return super.equals(o) && ids.equals(((Params) o).ids);
        }

        @Override
        public int hashCode() {
            // Mixes in the same serialized string that equals compares, so equal params always get
            // equal hashes.
            return 31 * super.hashCode() + ids.hashCode();
        }
    }
}
