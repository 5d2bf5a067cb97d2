/*
 * Adapts an OkHttp client to the NetworkService interface, with the call executed through Firebase
 * Performance Monitoring. setUrl stores the address, and close() starts a fresh Request.Builder
 * and a per-request client builder derived from the shared client. The setters then record
 * headers, timeouts, redirects and the method. setBody snapshots the headers and attaches the
 * method together with a body produced by the nested visitor, so setRequestMethod must precede it.
 * connect builds both and runs the call synchronously, and the response getters read the stored
 * Response until disconnect cancels the call and closes it.
 */
package ru.pelraro.network.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.apache.http.NameValuePair;

import ru.pelraro.network.StreamWrapper;
import ru.pelraro.network.body.Body;
import ru.pelraro.network.body.BytesBody;
import ru.pelraro.network.body.FormParamsBody;
import ru.pelraro.network.body.MultipartFormBody;
import ru.pelraro.network.body.BaseRequestBody;
import ru.pelraro.network.body.StreamBody;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(
        logLevel = Level.D,
        logTag = "OkHttpService"
)
public class OkHttpService implements NetworkService
{
    private static final Log log;
    /**
     * Shared base client, left unchanged; each close() derives its own builder from it, so
     * timeouts set for one request do not carry over to the next.
     */
    private final OkHttpClient client;
    /**
     * Replaced by close(), which discards headers set earlier; it collects the URL, headers,
     * method and body until connect builds the request.
     */
    private Request.Builder requestBuilder;
    /**
     * Per-request client settings, turned into a new OkHttpClient on each connect.
     */
    private OkHttpClient.Builder clientBuilder;
    /**
     * Set by connect; the response getters throw IllegalStateException while it is null.
     */
    private Response response;
    /**
     * Read only by setBody, so a method set after setBody, or without any setBody call, has no
     * effect and the request goes out as GET.
     */
    private NetworkService.RequestMethod method;
    /**
     * Not checked here; close() passes it to Request.Builder.url, which throws for a malformed or
     * null value.
     */
    private String url;
    private final OkHttpService.OkHttpBodyProducer bodyProducer;
    /**
     * Header snapshot from setBody; null until then.
     */
    private Map<String, List<String>> requestHeaders;
    /**
     * Kept so disconnect can cancel a call still in flight.
     */
    private Call call;

    static
    {
        log = Log.getLog(OkHttpService.class);
    }

    public OkHttpService(OkHttpClient client)
    {
        this.method = NetworkService.RequestMethod.GET;
        this.bodyProducer = new OkHttpService.OkHttpBodyProducer();
        this.requestHeaders = null;
        this.client = client;
    }

    // Prepares a new request and client builder for the current URL.
    @Override
    public void close()
    {
        // Starting a new builder drops any headers, method and body of the previous request.
        requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        clientBuilder = client.newBuilder();
        // 30000 ms, i.e. 30 seconds, overriding whatever write timeout the shared client has.
        clientBuilder.writeTimeout(30000L, TimeUnit.MILLISECONDS);
    }

    @Override
    public void setUrl(String requestUrl)
    {
        url = requestUrl;
    }

    @Override
    public String getUrl()
    {
        return url;
    }

    @Override
    public void disconnect()
    {
        // Both checks make this a no-op before connect; cancelling first stops a running call, and
        // closing the response releases its body and connection.
        if (call != null)
        {
            call.cancel();
        }
        if (response != null)
        {
            response.close();
        }
    }

    @Override
    public void setBody(BaseRequestBody body)
    {
        // Captured before the body is attached, so headers added after setBody are missing from
        // getRequestHeaders.
        requestHeaders = requestHeaders();
        // OkHttp rejects a body on GET with IllegalArgumentException, so with the default method
        // this throws; setRequestMethod with POST, for example, has to come first.
        requestBuilder.method(method.name(), body.accept(bodyProducer));
    }

    @Override
    public NetworkService.ContentTypeHeader executeRequest(Body body)
    {
        // A separate body is built only to read its media type; a stream body gives
        // application/octet-stream.
        MediaType contentType = body.accept(bodyProducer).contentType();

        if (contentType == null)
        {
            throw new IllegalStateException("Media type is null");
        } else
        {
            return new NetworkService.ContentTypeHeader("Content-Type", contentType.toString());
        }
    }

    @Override
    public long getContentLength(Body body)
    {
        // A 10-byte byte body gives 10; -1 means unknown, and a multipart body reports -1 when any
        // part's length is unknown.
        return body.accept(bodyProducer).contentLength();
    }

    @Override
    public String getHeader(String key)
    {
        if (response == null)
        {
            throw new IllegalStateException("Response is null");
        } else
        {
            // Returns the last value when the header repeats, and null when it is absent.
            return response.header(key);
        }
    }

    @Override
    public Map<String, List<String>> getRequestHeaders()
    {
        // Before setBody the live builder is read, which throws IllegalStateException if close()
        // has not run.
        return requestHeaders == null ? requestHeaders() : requestHeaders;
    }

    @Override
    public InputStream openInputStream()
    {
        if (response == null)
        {
            throw new IllegalStateException("Response is null");
        } else if (response.body() == null)
        {
            throw new IllegalStateException("Response body is null");
        } else
        {
            // The stream reads from the response body; disconnect closes the response and with it
            // this stream.
            return response.body().byteStream();
        }
    }

    // Returns the content encoding of the response.
    @Override
    public String getMethod()
    {
        if (response == null)
        {
            throw new IllegalStateException("Response is null");
        } else
        {
            // Null when absent; when OkHttp itself requested gzip it decompresses the body and
            // drops this header, so null comes back then too.
            return response.header("Content-Encoding");
        }
    }

    @Override
    public int getResponseCode()
    {
        if (response == null)
        {
            throw new IllegalStateException("Response is null");
        } else
        {
            // Error statuses such as 404 are returned as codes; only network failures throw, and
            // those surface in connect.
            return response.code();
        }
    }

    @Override
    public Map<String, List<String>> getResponseHeaders()
    {
        if (response == null)
        {
            throw new IllegalStateException("Response is null");
        } else
        {
            // The map is a new copy keyed by lower-cased names, so Content-Type appears as
            // content-type.
            return response.headers().toMultimap();
        }
    }

    @Override
    public void connect() throws IOException
    {
        // Needs close() first, since both builders are null before it; each connect builds a new
        // client from the current settings.
        call = clientBuilder.build().newCall(requestBuilder.build());
        // Blocks until the response headers arrive and throws IOException on network failure; HTTP
        // error codes do not throw.
        response = FirebasePerfOkHttpClient.execute(call);
    }

    @Override
    public void setTimeout(int connectTimeout)
    {
        if (clientBuilder == null)
        {
            throw new IllegalStateException("Builder is null");
        } else
        {
            // Milliseconds; 0 means no timeout.
            clientBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        }
    }

    // Sets the read timeout in milliseconds.
    @Override
    public void setRetryCount(int retryCount)
    {
        if (clientBuilder == null)
        {
            throw new IllegalStateException("Builder is null");
        } else
        {
            // 0 disables the read timeout.
            clientBuilder.readTimeout(retryCount, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void setHeader(String key, String value)
    {
        if (requestBuilder == null)
        {
            throw new IllegalStateException("Request is null");
        } else
        {
            // Appends: two calls with the same key send both values.
            requestBuilder.addHeader(key, value);
        }
    }

    @Override
    public void addHeader(String key, String value)
    {
        if (requestBuilder == null)
        {
            throw new IllegalStateException("Request is null");
        } else
        {
            // Replaces: a second call with the same key removes the first value.
            requestBuilder.header(key, value);
        }
    }

    @Override
    public void setRequestMethod(NetworkService.RequestMethod method)
    {
        // Only stored here; it reaches the request when setBody runs.
        this.method = method;
    }

    /**
     * Left empty because OkHttp sets Content-Length from the body's contentLength() and switches
     * to chunked transfer when that is -1.
     */
    @Override
    public void setContentLength(long len)
    {
    }

    /**
     * Builds a throwaway Request from the builder just to read its headers, leaving the builder as
     * it was.
     */
    public Map<String, List<String>> requestHeaders()
    {
        if (requestBuilder == null)
        {
            throw new IllegalStateException("Request builder is null");
        } else
        {
            return requestBuilder.build().headers().toMultimap();
        }
    }

    @Override
    public void setFollowRedirects(boolean isFollowRedirect)
    {
        if (clientBuilder == null)
        {
            throw new IllegalStateException("Builder is null");
        } else
        {
            clientBuilder.followRedirects(isFollowRedirect);
        }
    }

    /**
     * Decorator that keeps the inner body's type and length but routes its bytes through the
     * StreamWrapper when one is given.
     */
    private static class WrappedRequestBody extends RequestBody
    {
        private final RequestBody body;
        private final StreamWrapper wrapper;

        private WrappedRequestBody(RequestBody body, StreamWrapper wrapper1)
        {
            this.body = body;
            wrapper = wrapper1;
        }

        @Override
        public MediaType contentType()
        {
            return body.contentType();
        }

        @Override
        public long contentLength()
        {
            try
            {
                return body.contentLength();
            } catch (IOException e)
            {
                // -1 tells OkHttp the length is unknown, so the body is sent chunked.
                OkHttpService.log.e("Failed getting Content length", e);
                return -1L;
            }
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException
        {
            if (wrapper == null)
            {
                // Without a wrapper the inner body writes straight into OkHttp's sink.
                body.writeTo(sink);
                sink.flush();
            } else
            {
                // The sink is adapted to an OutputStream, wrapped, and buffered again with Okio so
                // the inner body can write to it.
                BufferedSink output = Okio.buffer(Okio.sink(wrapper.wrapOutputStream(sink.outputStream())));
                body.writeTo(output);
                // The new buffer holds bytes until flushed, so without this flush the last
                // buffered bytes would not reach the wrapped stream.
                output.flush();
            }

        }
    }

    /**
     * One-shot body that copies an InputStream into the request; a null stream is rejected when it
     * is built.
     */
    private static class StreamRequestBody extends RequestBody
    {
        private final MediaType mediaType;
        private final InputStream stream;

        StreamRequestBody(MediaType mediaType, InputStream inputStream)
        {
            if (inputStream == null)
            {
                throw new NullPointerException("inputStream == null");
            } else
            {
                this.mediaType = mediaType;
                stream = inputStream;
            }
        }

        @Override
        @Nullable
        public MediaType contentType()
        {
            return mediaType;
        }

        @Override
        public long contentLength() throws IOException
        {
            // available() counts bytes readable without blocking, not the whole stream: 2048
            // available gives 2048, and 0 gives -1, the unknown length.
            return stream.available() == 0 ? -1L : stream.available();
        }

        @Override
        public void writeTo(@NonNull BufferedSink sink) throws IOException
        {
            Source source = null;

            try
            {
                source = Okio.source(stream);
                sink.writeAll(source);
            } finally
            {
                // Closing the source closes the stream even after a failed copy, so this body can
                // be written only once; errors from the close are ignored.
                Util.closeQuietly(source);
            }
        }
    }

    /**
     * Stateless visitor turning each body type into an OkHttp body, each wrapped with the
     * request's StreamWrapper.
     */
    private static class OkHttpBodyProducer implements Body.Visitor<OkHttpService.WrappedRequestBody>
    {
        @Override
        public OkHttpService.WrappedRequestBody visitBytes(BytesBody body, StreamWrapper wrapper)
        {
            return toByteRequestBody(body, wrapper);
        }

        @Override
        public OkHttpService.WrappedRequestBody visitMultipart(MultipartFormBody body, StreamWrapper wrapper)
        {
            return toMultipartRequestBody(body, wrapper);
        }

        @Override
        public OkHttpService.WrappedRequestBody visitForm(FormParamsBody body, StreamWrapper wrapper)
        {
            return toFormRequestBody(body, wrapper);
        }

        @Override
        public OkHttpService.WrappedRequestBody visitStream(StreamBody body, StreamWrapper wrapper)
        {
            return toStreamRequestBody(body, wrapper);
        }

        public OkHttpService.WrappedRequestBody toFormRequestBody(FormParamsBody formBody, StreamWrapper context)
        {
            // No parameters give an empty URL-encoded form body of 0 bytes; one or more give a
            // multipart/form-data body with a text part per parameter.
            if (formBody.getParams().size() == 0)
            {
                FormBody.Builder builder = new FormBody.Builder();
                return new OkHttpService.WrappedRequestBody(builder.build(), context);
            } else
            {
                MultipartBody.Builder requestBody = (new MultipartBody.Builder()).setType(MultipartBody.FORM);
                Iterator iterator = formBody.getParams().iterator();

                while (iterator.hasNext())
                {
                    NameValuePair entry = (NameValuePair) iterator.next();
                    requestBody.addFormDataPart(entry.getName(), entry.getValue());
                }

                return new OkHttpService.WrappedRequestBody(requestBody.build(), context);
            }
        }

        public OkHttpService.WrappedRequestBody toByteRequestBody(BytesBody byteBody, StreamWrapper context)
        {
            // This media type is what executeRequest reports for a byte body; the bytes themselves
            // are sent unchanged.
            RequestBody requestBody = RequestBody.create(MediaType.parse("text/x-markdown; charset=utf-8"), byteBody.getBytes());
            return new OkHttpService.WrappedRequestBody(requestBody, context);
        }

        public OkHttpService.WrappedRequestBody toStreamRequestBody(StreamBody body, StreamWrapper wrapper)
        {
            // The length is left to StreamRequestBody's available()-based estimate.
            OkHttpService.StreamRequestBody requestBody = new OkHttpService.StreamRequestBody(MediaType.parse("application/octet-stream"), body.getStream());
            return new OkHttpService.WrappedRequestBody(requestBody, wrapper);
        }

        public OkHttpService.WrappedRequestBody toMultipartRequestBody(MultipartFormBody multipartBody, StreamWrapper context)
        {
            // MultipartBody.FORM prints as multipart/form-data, so the type becomes
            // multipart/form-data; charset=utf-8.
            MultipartBody.Builder entity = (new MultipartBody.Builder()).setType(MediaType.parse(MultipartBody.FORM + "; charset=utf-8"));
            Iterator iterator = multipartBody.getParams().iterator();

            while (iterator.hasNext())
            {
                NameValuePair param = (NameValuePair) iterator.next();
                // Parts go in the order text parameters, byte parts, stream parts, the same order
                // as in HttpUrlConnectionService.
                entity.addFormDataPart(param.getName(), param.getValue());
            }

            iterator = multipartBody.getBytePartList().iterator();

            while (iterator.hasNext())
            {
                MultipartFormBody.ByteBodyPart bytePart = (MultipartFormBody.ByteBodyPart) iterator.next();

                try
                {
                    // The part's content type, which callers fill with a file name, is URL-encoded
                    // and used as the filename, and the part's own media type is binary data. A part
                    // that fails to encode is logged and skipped, so the request goes out without it.
                    entity.addFormDataPart(bytePart.getName(), URLEncoder.encode(bytePart.getContentType(), "utf-8"), RequestBody.create(MediaType.parse("application/octet-stream"), bytePart.getBytes()));
                } catch (UnsupportedEncodingException e)
                {
                    OkHttpService.log.e("Failed adding byte part", e);
                }
            }

            iterator = multipartBody.getStreamParts().iterator();

            while (iterator.hasNext())
            {
                MultipartFormBody.StreamBodyPart streamPart = (MultipartFormBody.StreamBodyPart) iterator.next();

                try
                {
                    // Stream parts follow the byte-part rules above; their stream is read and
                    // closed when the body is written.
                    entity.addFormDataPart(streamPart.getName(), URLEncoder.encode(streamPart.getContentType(), "utf-8"), new OkHttpService.StreamRequestBody(MediaType.parse("application/octet-stream"), streamPart.getStream()));
                } catch (UnsupportedEncodingException e)
                {
                    OkHttpService.log.e("Failed adding stream part", e);
                }
            }

            // The whole multipart body is wrapped so its bytes pass through context.
            return new OkHttpService.WrappedRequestBody(entity.build(), context);
        }
    }
}
