/*
 * Sends an API request as a form-encoded POST. Before connecting, it sets the method, builds a
 * UTF-8 form body from the request params and hands that body to the network service. The params
 * are parsed once into postParams, and both the body and the request signature read that same
 * cached list. Writes to the connection stream pass through a counting stream, which reports
 * progress to a progress handler and disconnects the service when the request is cancelled.
 * Subclasses can change the method, body, upload request or progress handler by overriding the
 * protected factories.
 */
package ru.pelraro.serverapi;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.http.NameValuePair;

import ru.pelraro.network.CountingOutputStream;
import ru.pelraro.network.ExtraParamsUrl;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommandWithSession;
import ru.pelraro.network.ProgressCallback;
import ru.pelraro.network.RequestConfig;
import ru.pelraro.network.body.FormParamsBody;
import ru.pelraro.network.body.BaseRequestBody;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logCategory = "NETWORK", logTag = "PostServerRequest")
public abstract class PostServerRequest<P extends BaseParams, T> extends ApiStatus<P, T> {

    private final Log log = Log.getLog(this);

    /**
     * Form params parsed from getParams(). The list is filled on first use by getPostParams and
     * then kept for the life of the request, so body and signature share it.
     */
    private List<NameValuePair> postParams;

    public PostServerRequest(Context context, P params) {
        super(context, params);
    }

    public PostServerRequest(Context context, P params, RequestConfig requestConfig) {
        super(context, params, requestConfig);
    }

    @NonNull
    @Override
    protected RequestConfig getHostProvider() {
        // Wraps the base config so that signing also sees the POST params. Every other config call
        // passes straight through to the wrapped config.
        return new PostParamsHostProvider(super.getHostProvider());
    }

    @Override
    protected void onPrepareConnection(NetworkService service) throws NetworkCommandWithSession.BadSessionException, IOException {
        // Base preparation runs first. The method and body are set only if it returns without
        // throwing, and the method is set before the body.
        super.onPrepareConnection(service);
        try {
            service.setRequestMethod(getRequestMethod());
            setRequestBody(service, createRequestBody());
        } catch (IOException e) {
            // The exception is logged here and rethrown unchanged, so callers still get the
            // original IOException.
            log.e("Unable to prepare connection", e);
            throw e;
        }
    }

    /**
     * POST by default. A subclass may return another method and still get the same form body from
     * onPrepareConnection.
     */
    protected NetworkService.RequestMethod getRequestMethod() {
        return NetworkService.RequestMethod.POST;
    }

    protected void setRequestBody(NetworkService service, BaseRequestBody body) throws IOException {
        // A form body is measured cheaply; other bodies (uploads) tell their length themselves.
        if (body instanceof FormParamsBody) {
            // For a form body, the length is computed up front and set on an upload request bound
            // to the service, before setBody is called.
            HttpUploader.Request uploadRequest = createUploadRequest(getContext());
            uploadRequest.bind(service);
            uploadRequest.setContentLength(service.getContentLength(body));
        }
        service.setBody(body);
    }

    @NonNull
    protected HttpUploader.Request createUploadRequest(Context context) {
        return new HttpUploader.Request(context);
    }

    @NonNull
    protected MailServerCommand.ProgressHandler createProgressListener(Context context) {
        return new MailServerCommand.ProgressHandler(context);
    }

    /**
     * Reports the body bytes written to the progress handler of the request.
     */
    @Override
    public OutputStream wrapOutputStream(OutputStream os) {
        // A new progress handler is made on each wrap. The callback passes only currentProgress to
        // it and drops loadedBytes and maxProgress.
        final MailServerCommand.ProgressHandler progressHandler = createProgressListener(getContext());
        return new CountingOutputStream(new CountingOutputStream.Cancellation() {
            @Override
            public boolean isCancelled2() {
                // The stream's cancellation check reads this request's own cancelled state.
                return isCancelled();
            }

            @Override
            public void abort() {
                // Aborting a write disconnects the request's network service.
                getNetworkService().disconnect();
            }
        }, new ProgressCallback() {
            @Override
            public void onProgress(long loadedBytes, long currentProgress, long maxProgress) {
                progressHandler.onProgress(currentProgress);
            }
        }, super.wrapOutputStream(os), -1);
    }

    protected BaseRequestBody createRequestBody() throws IOException {
        List<NameValuePair> postParams = getPostParams();
        // Logs every param name and value at info level, one per line. An empty list only produces
        // a warning and still yields an empty form body.
        if (!postParams.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            builder.append("Following POST params will be added to request:\n");
            for (NameValuePair param : postParams) {
                builder.append(param.getName());
                builder.append(": ");
                builder.append(param.getValue());
                builder.append("\n");
            }
            log.i(builder.toString());
        } else {
            log.w("No POST params in POST request");
        }

        return new FormParamsBody(postParams, "UTF-8", this);
    }

    protected List<NameValuePair> getPostParams() {
        // Parsing happens only while the field is null, so changes to getParams() after the first
        // call are not seen.
        if (postParams == null) {
            postParams = HttpMethod.parsePostParams(getParams());
        }
        return postParams;
    }

    /**
     * Decorator over another RequestConfig that changes only how the request is signed.
     */
    private class PostParamsHostProvider implements RequestConfig {

        private RequestConfig hostProvider;

        public PostParamsHostProvider(RequestConfig hostProvider) {
            this.hostProvider = hostProvider;
        }

        @Override
        public Uri.Builder getUrlBuilder() {
            return hostProvider.getUrlBuilder();
        }

        @Override
        public String getUserAgent() {
            return hostProvider.getUserAgent();
        }

        @Override
        public void getPlatformSpecificParams(Uri.Builder builder) {
            hostProvider.getPlatformSpecificParams(builder);
        }

        // The signature covers the POST params as well as the url.
        @Override
        public void sign(Uri.Builder requestUrl, RequestConfig.SigningKeyProvider signingKeyProvider) {
            // The key provider passed on is an ExtraParamsUrl built from the url as it is built at
            // this moment plus getPostParams(), the same list the form body is made from.
            hostProvider.sign(requestUrl,
                    new ExtraParamsUrl(requestUrl.build(), getPostParams()));
        }
    }
}
