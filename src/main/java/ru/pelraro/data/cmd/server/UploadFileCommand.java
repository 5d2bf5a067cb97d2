/*
 * Abstract multipart upload that reports byte progress and can be aborted. setRequestBody measures
 * a freshly built body, then records its length as a Content-Length header and in the service
 * before sending. wrapOutputStream later wraps the output in a CountingOutputStream that uses this
 * object and that length. Subclasses fill the body in prepareRequest, and listeners kept in a
 * copy-on-write list receive values through notifyObservers.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.mailbox.cmd.MailboxObservable;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.network.CountingOutputStream;
import ru.pelraro.network.ProgressCallback;
import ru.pelraro.network.RequestConfig;
import ru.pelraro.network.body.MultipartFormBody;
import ru.pelraro.network.body.BaseRequestBody;
import ru.pelraro.network.body.BaseRequestBody;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.serverapi.BaseParams;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.UploadRequest;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@UploadRequest
@LogConfig(logLevel = Level.D, logTag = "UploadFileCommand")
public abstract class UploadFileCommand<P extends BaseParams, T, V> extends PostServerRequest<P, T>
        implements MailboxObservable<V>, CountingOutputStream.Cancellation, ProgressCallback {

    private final CopyOnWriteArrayList<ProgressListener<V>> observers = new CopyOnWriteArrayList<>();
    /**
     * Set in setRequestBody and read by wrapOutputStream; it stays 0 until setRequestBody has run
     * without cancellation.
     */
    private long contentLength;

    UploadFileCommand(Context context, P params) {
        this(context, params, null);
    }

    UploadFileCommand(Context context, P params, RequestConfig requestConfig) {
        super(context, params, requestConfig);
    }

    @Override
    protected void setRequestBody(NetworkService service, BaseRequestBody body) throws IOException {
        // A cancelled command sets no headers and does not call the superclass.
        if (!isCancelled()) {
            contentLength = computeContentLength(service);
            service.addHeader("Content-Length", String.valueOf(contentLength));
            applyContentLength(service, contentLength);
            NetworkService.ContentTypeHeader contentType = service.executeRequest(body);
            service.setHeader(contentType.getName(), contentType.getValue());
            super.setRequestBody(service, body);
        }
    }

    /**
     * Measures a separate body from createRequestBody instead of the body argument, so
     * prepareRequest also runs for this measurement.
     */
    protected long computeContentLength(NetworkService service) throws IOException {
        return service.getContentLength(createRequestBody());
    }

    @Override
    public OutputStream wrapOutputStream(OutputStream stream) {
        // Passes this object twice, for the Cancellation and ProgressCallback roles it implements,
        // along with the length recorded earlier.
        return new CountingOutputStream(this, this, super.wrapOutputStream(stream), contentLength);
    }

    @Override
    protected BaseRequestBody createRequestBody() throws IOException {
        MultipartFormBody result = new MultipartFormBody(getPostParams(), this);
        prepareRequest(result);
        return result;
    }

    protected abstract void prepareRequest(MultipartFormBody result) throws IOException;

    @Override
    public void notifyObservers(V value) {
        // Iterating the copy-on-write list tolerates listeners added or removed during
        // notification, and null entries are skipped.
        for (ProgressListener<V> lis : observers) {
            if (lis != null) {
                lis.updateProgress(value);
            }
        }
    }

    @Override
    public void addObserver(ProgressListener<V> observer) {
        observers.add(observer);
    }

    @Override
    public void removeObserver(ProgressListener<V> observer) {
        observers.remove(observer);
    }

    @Override
    public List<ProgressListener<V>> getObservers() {
        // Returns the live list, so changes through it affect later notifications.
        return observers;
    }

    private void applyContentLength(NetworkService service, long contentLength) {
        service.setContentLength(contentLength);
    }

    @Override
    public void abort() {
        // Aborting disconnects the network service.
        getNetworkService().disconnect();
    }

    @Override
    public boolean isCancelled2() {
        // Answers isCancelled2 with this command's own cancellation flag.
        return isCancelled();
    }
}
