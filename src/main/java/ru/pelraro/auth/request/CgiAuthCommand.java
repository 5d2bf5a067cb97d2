/*
 * Authorization command whose path comes from @ParamNames and whose caller-supplied map is posted
 * as a complex object next to the login from the base params. After the request runs,
 * onPostExecuteRequest turns the HTTP response into an AuthorizeResult through parseAuthResult,
 * which by default defers to the inherited getAuthResult.
 */
package ru.pelraro.auth.request;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Map;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.network.RequestConfig;

@ParamNames(names = {"cgi-bin", "auth"})
public class CgiAuthCommand extends AuthorizeRequestCommand {

    public CgiAuthCommand(Context context, String login, Map<String, String> params, RequestConfig requestConfig) {
        super(context, new CgiAuthParams(login, params), requestConfig);
    }

    @Override
    @NonNull
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        return parseAuthResult(response);
    }

    @NonNull
    protected AuthorizeResult parseAuthResult(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        return getAuthResult(response);
    }

    public static class CgiAuthParams extends AuthorizeRequestCommand.Params {

        @Param(method = HttpMethod.POST, type = Param.Type.COMPLEX_OBJECT)
        private final Map<String, String> mParams;

        public CgiAuthParams(String login, Map<String, String> params) {
            super(login);
            // The caller's map is stored by reference, not copied, so later changes to it show up
            // in this object.
            mParams = params;
        }
    }
}
