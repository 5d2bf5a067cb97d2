/*
 * Base for commands sent as POST with form-encoded parameters parsed from the command's params.
 * Preparing the connection runs the parent's preparation first, then sets the method to POST and
 * attaches the body from onPrepareRequestBody, which subclasses can replace. Host providers are
 * wrapped in PostSigningHostProvider so that signing covers the POST parameters as well as the
 * URL. The parameter list is parsed once and cached, so the body and the signature see the same
 * list.
 */
package ru.pelraro.auth.request;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.network.ExtraParamsUrl;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommandInfo;
import ru.pelraro.network.NetworkCommandWithSession;
import ru.pelraro.network.NoAuthInfo;
import ru.pelraro.network.RequestConfig;
import ru.pelraro.network.body.FormParamsBody;
import ru.pelraro.network.body.BaseRequestBody;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "PostRequest")
public abstract class PostRequest<P, T> extends AsyncTaskCommand<P, T> {

    private static final Log LOG = Log.getLog(PostRequest.class);

    /**
     * Null until getPostParams first runs; after that it holds the parsed list for the life of the
     * command.
     */
    private List<NameValuePair> mPostParams;

    protected PostRequest(Context context, P params) {
        super(context, params);
    }

    protected PostRequest(Context context, P params, RequestConfig hostProvider) {
        super(context, params, hostProvider);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("NETWORK");
    }

    @Override
    protected RequestConfig getHostProvider() {
        // Each call wraps the parent's provider in a new signing wrapper.
        return new PostSigningHostProvider(super.getHostProvider());
    }

    @Override
    protected void onPrepareConnection(NetworkService conn) throws NetworkCommandWithSession.BadSessionException, IOException {
        super.onPrepareConnection(conn);
        // The method and body are set after the parent's preparation, so they override anything it
        // sets for them.
        conn.setRequestMethod(NetworkService.RequestMethod.POST);
        encodeRequestBody(conn, onPrepareRequestBody());
    }

    protected BaseRequestBody onPrepareRequestBody() {
        // Encodes the cached POST parameters as UTF-8 form data, passing this command to the body.
        return new FormParamsBody(getPostParams(), "UTF-8", this);
    }

    protected void encodeRequestBody(NetworkService request, BaseRequestBody body) {
        request.setBody(body);
    }

    protected List<NameValuePair> getPostParams() {
        // Parsed once; later calls return the same list even if the params object changes
        // afterwards.
        if (mPostParams == null) {
            mPostParams = HttpMethod.parsePostParams(getParams());
        }
        return mPostParams;
    }

    @Override
    protected RequestConfig createHostProvider(NetworkCommandInfo commandInfo) {
        return new PostSigningHostProvider(super.getHostProvider());
    }

    @Override
    public NoAuthInfo getNoAuthInfo() {
        return null;
    }

    /**
     * Delegating host provider that signs requests including the POST parameters.
     */
    private class PostSigningHostProvider implements RequestConfig {
        private RequestConfig delegate;

        PostSigningHostProvider(RequestConfig delegate) {
            this.delegate = delegate;
        }

        @Override
        public Uri.Builder getUrlBuilder() {
            return delegate.getUrlBuilder();
        }

        @Override
        public String getUserAgent() {
            return delegate.getUserAgent();
        }

        @Override
        public void getPlatformSpecificParams(Uri.Builder builder) {
            delegate.getPlatformSpecificParams(builder);
        }

        @Override
        public void sign(Uri.Builder builder, RequestConfig.SigningKeyProvider keyProvider) {
            // The URL built so far, together with the POST parameters, is handed to the delegate
            // as the key provider in place of the keyProvider this method received.
            Uri intermediate = builder.build();
            delegate.sign(builder, new ExtraParamsUrl(intermediate, getPostParams()));
        }
    }
}
