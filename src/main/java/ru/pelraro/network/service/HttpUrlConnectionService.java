/*
 * Adapts the platform HttpURLConnection to the NetworkService interface, with each connection
 * instrumented by Firebase Performance Monitoring. Calls run in this order: setUrl; close() to
 * open the connection; the setters for method, timeouts, headers and fixed length; setBody; then
 * the response getters. setBody converts the request body into an Apache HttpEntity through the
 * nested visitor and writes it straight into the connection's output stream. The fields url,
 * connection, entity and requestProperties carry state between these calls, and most accessors
 * throw IllegalStateException until close() has created the connection. Opening the output stream
 * connects the connection, so every request setting must come before setBody.
 */
package ru.pelraro.network.service;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.InputStreamBody;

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
import ru.pelraro.utils.io.ByteCounter;

@LogConfig(
        logLevel = Level.D,
        logTag = "HttpURLConnectionService"
)
public class HttpUrlConnectionService implements NetworkService {
    private final Log log = Log.getLog(HttpUrlConnectionService.class);
    /**
     * Created by close(). While it is null, getResponseHeaders returns an empty map, disconnect
     * does nothing and the other connection accessors throw IllegalStateException.
     */
    private HttpURLConnection connection;
    /**
     * Parsed target URL, read each time close() opens a connection.
     */
    private URL url;
    /**
     * HttpEntity built by setBody and written by writeBody, which rejects a null one.
     */
    private HttpEntity entity;
    /**
     * Copy of the request headers taken just before the body is written, because HttpURLConnection
     * refuses getRequestProperties once it is connected, and opening the output stream connects
     * it.
     */
    private Map<String, List<String>> requestProperties;

    // Opens a new connection for the current URL.
    @Override
    public void close() throws IOException {
        // Needs setUrl to have succeeded first, as a null url throws NullPointerException here;
        // instrument returns Object, hence the casts back to HttpURLConnection.
        connection = ((HttpURLConnection) (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection()));
        // Input is enabled so openInputStream can read the response body.
        connection.setDoInput(true);
    }

    @Override
    public void setUrl(String requestUrl) {
        try {
            url = new URL(requestUrl);
        } catch (MalformedURLException e) {
            // The failure is only logged: the caller gets no exception, and url keeps its earlier
            // value, or stays null on the first call.
            this.log.e("Url encoding error", e);
        }

    }

    @Override
    public String getUrl() {
        // Null until setUrl has parsed a valid URL.
        if(url == null) {
            throw new IllegalStateException("URL is null");
        } else {
            return url.toString();
        }
    }

    @Override
    public void disconnect() {
        // Does nothing before close() has created a connection.
        if(connection != null) {
            connection.disconnect();
        }

    }

    @Override
    public void setBody(BaseRequestBody body) {
        // The visitor picks the conversion from the body's runtime type; a form body whose charset
        // is unsupported yields a null entity, which writeBody rejects with IllegalStateException.
        entity = body.accept(new LegacyBodyProducer());
        // The body is sent here at once, so method, headers and content length have to be set
        // before this call.
        writeBody(body.getContext());
    }

    @Override
    public NetworkService.ContentTypeHeader executeRequest(Body body) {
        // A fresh entity is built only to read its header; for a form body in UTF-8 the result is
        // the name Content-Type with the value application/x-www-form-urlencoded; charset=UTF-8.
        Header contentType = body.accept(new LegacyBodyProducer()).getContentType();
        return new NetworkService.ContentTypeHeader(contentType.getName(), contentType.getValue());
    }

    @Override
    public long getContentLength(Body body) {
        // -1 stays as the result when writing or closing fails with IOException, marking the
        // length as unknown.
        long contentLength = -1L;

        try {
            // The whole entity is written into a ByteCounter, and its getByteCount() after the
            // write is returned as the length.
            ByteCounter byteCounter = new ByteCounter();
            // Hand-written form of try-with-resources: an error from close() is attached as
            // suppressed to an error from the write instead of hiding it, and is thrown on its own
            // when the write succeeded.
            Throwable primaryError = null;

            try {
                body.accept(new LegacyBodyProducer()).writeTo(byteCounter);
                contentLength = byteCounter.getByteCount();
            } catch (Throwable t) {
                primaryError = t;
                throw t;
            } finally {
                if(primaryError != null) {
                    try {
                        byteCounter.close();
                    } catch (Throwable suppressed) {
                        primaryError.addSuppressed(suppressed);
                    }
                } else {
                    byteCounter.close();
                }

            }
        } catch (IOException e) {
            // Only IOException is caught and logged; runtime exceptions from the write propagate
            // to the caller.
            this.log.e("Failed get content length", e);
        }

        return contentLength;
    }

    @Override
    public String getHeader(String key) {
        if(connection == null) {
            throw new IllegalStateException("Connection is null");
        } else {
            // Null when the response lacks the header; reading a header field makes the connection
            // send the request if it has not been sent yet.
            return connection.getHeaderField(key);
        }
    }

    @Override
    public InputStream openInputStream() throws IOException {
        if(connection == null) {
            throw new IllegalStateException("Connection is null");
        } else {
            // For an error status code the connection throws IOException here instead of returning
            // a stream.
            return connection.getInputStream();
        }
    }

    // Returns the content encoding of the response.
    @Override
    public String getMethod() {
        if(connection == null) {
            throw new IllegalStateException("Connection is null");
        } else {
            // Null when the response carries no Content-Encoding header.
            return connection.getContentEncoding();
        }
    }

    @Override
    public int getResponseCode() throws IOException {
        if(connection == null) {
            throw new IllegalStateException("Connection is null");
        } else {
            // HttpURLConnection gives -1 when the response is not valid HTTP.
            return connection.getResponseCode();
        }
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        Map map = new HashMap();
        // Before close() an empty map is returned rather than an exception, unlike the other
        // accessors.
        return connection != null?connection.getHeaderFields():map;
    }

    @Override
    public void connect() throws IOException {
        if(connection == null) {
            throw new IllegalStateException("Connection is null");
        } else {
            connection.connect();
        }
    }

    @Override
    public void setTimeout(int timeout) {
        if(connection == null) {
            throw new IllegalStateException("Connection is null");
        } else {
            // Milliseconds; 0 means no timeout and a negative value throws
            // IllegalArgumentException.
            connection.setConnectTimeout(timeout);
        }
    }

    // Sets the read timeout in milliseconds.
    @Override
    public void setRetryCount(int retryCount) {
        if(connection == null) {
            throw new IllegalStateException("Connection is null");
        } else {
            // Same units and rules as the connect timeout: 0 disables it, a negative value throws.
            connection.setReadTimeout(retryCount);
        }
    }

    @Override
    public void setHeader(String key, String value) {
        if(connection == null) {
            throw new IllegalStateException("Connection is null");
        } else {
            // Appends: two calls with the same key send both values.
            connection.addRequestProperty(key, value);
        }
    }

    @Override
    public void addHeader(String key, String value) {
        if(connection == null) {
            throw new IllegalStateException("Connection is null");
        } else {
            // Replaces: a second call with the same key overwrites the first value.
            connection.setRequestProperty(key, value);
        }
    }

    @Override
    public void setRequestMethod(NetworkService.RequestMethod method) {
        if(connection == null) {
            throw new IllegalStateException("Connection is null");
        } else {
            try {
                // A name the connection does not accept throws ProtocolException, which is only
                // logged; the two settings below are then skipped and the earlier method, GET by
                // default, stays.
                connection.setRequestMethod(method.name());
                // Output is enabled for every method but GET: with output on, the platform
                // connection sends a GET as POST.
                connection.setDoOutput(method != NetworkService.RequestMethod.GET);
                // Disabling caches keeps responses from being served from the HTTP cache.
                connection.setUseCaches(false);
            } catch (ProtocolException e) {
                this.log.e("Protocol Exception during setting a request method", e);
            }

        }
    }

    @Override
    public void setFollowRedirects(boolean isFollowRedirect) {
        if(connection == null) {
            throw new IllegalStateException("Connection is null");
        } else {
            // Applies to this connection only, overriding the class-wide default of
            // HttpURLConnection.
            connection.setInstanceFollowRedirects(isFollowRedirect);
        }
    }

    @Override
    public void setContentLength(long contentLength) {
        if(connection == null) {
            throw new IllegalStateException("Connection is null");
        } else {
            // Switches to streaming with a fixed Content-Length: the body later written by setBody
            // has to be exactly contentLength bytes, and a negative value throws
            // IllegalArgumentException. It cannot be set once connected, so it must come before
            // setBody.
            connection.setFixedLengthStreamingMode(contentLength);
        }
    }

    /**
     * Sends the entity through the stream that context wraps around the connection's output
     * stream.
     */
    private void writeBody(StreamWrapper context) {
        // A missing entity and a missing connection both end in the same IllegalStateException.
        if(entity != null && connection != null) {
            try {
                // Taken before getOutputStream, which connects the connection and so stops later
                // reads of the request properties.
                requestProperties = connection.getRequestProperties();
                entity.writeTo(context.wrapOutputStream(connection.getOutputStream()));
            } catch (IOException e) {
                // A failed write is only logged; the caller goes on as if the body was sent.
                log.e("Failed write httpEntity into output stream", e);
            }

        } else {
            throw new IllegalStateException("HttpEntity is not set");
        }
    }

    @Override
    public Map<String, List<String>> getRequestHeaders() {
        // The snapshot from writeBody wins; the live properties are read only when no body has
        // been written, which works only while the connection is unconnected.
        Map<String, List<String>> headers = requestProperties;
        if (headers == null) {
            if (this.connection == null) {
                throw new IllegalStateException("Connection is null");
            }
            headers = connection.getRequestProperties();
        }
        return headers;
    }

    /**
     * Maps each body type to an Apache HttpEntity; none of the four conversions uses its
     * StreamWrapper argument, since writeBody applies the wrapper to the output stream instead.
     */
    @LogConfig(
            logLevel = Level.E,
            logTag = "LegacyBodyProducer"
    )
    private static class LegacyBodyProducer implements Body.Visitor<HttpEntity> {
        private static final Log log = Log.getLog(LegacyBodyProducer.class);

        @Override
        public HttpEntity visitBytes(BytesBody body, StreamWrapper wrapper) {
            return this.toByteEntity(body, wrapper);
        }

        @Override
        public HttpEntity visitMultipart(MultipartFormBody body, StreamWrapper wrapper) {
            return this.toMultipartEntity(body, wrapper);
        }

        @Override
        public HttpEntity visitForm(FormParamsBody body, StreamWrapper wrapper) {
            return this.toFormEntity(body, wrapper);
        }

        @Override
        public HttpEntity visitStream(StreamBody body, StreamWrapper wrapper) {
            return this.toStreamEntity(body, wrapper);
        }

        public HttpEntity toFormEntity(FormParamsBody body, StreamWrapper wrapper) {
            try {
                // Parameters are URL-encoded in the body's charset and joined, so a=1 and b=x y
                // become a=1&b=x+y; an unsupported charset name gives null.
                return new UrlEncodedFormEntity(body.getParams(), body.getCharset());
            } catch (UnsupportedEncodingException e) {
                log.e("Failed produce request body from params", e);
                return null;
            }
        }

        public HttpEntity toByteEntity(BytesBody body, StreamWrapper wrapper) {
            // The content type is set, as for a stream body, so executeRequest has a header to read.
            ByteArrayEntity output = new ByteArrayEntity(body.getBytes());
            output.setContentType("application/octet-stream");
            return output;
        }

        public HttpEntity toStreamEntity(StreamBody body, StreamWrapper wrapper) {
            // The length comes from the body; -1 there tells the entity the length is unknown.
            InputStreamEntity output = new InputStreamEntity(body.getStream(), body.getLength());
            output.setContentType("application/octet-stream");
            return output;
        }

        public HttpEntity toMultipartEntity(MultipartFormBody multipartBody, StreamWrapper context) {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            // Parts are added in a fixed order: text parameters, then byte parts, then stream
            // parts.
            Iterator iterator = multipartBody.getParams().iterator();

            while(iterator.hasNext()) {
                NameValuePair part = (NameValuePair)iterator.next();
                builder.addTextBody(part.getName(), part.getValue());
            }

            iterator = multipartBody.getBytePartList().iterator();

            while(iterator.hasNext()) {
                MultipartFormBody.ByteBodyPart bytePart = (MultipartFormBody.ByteBodyPart)iterator.next();
                // Each byte part's getContentType() value, which callers fill with a file name, is
                // passed where ByteArrayBody takes a file name; the part is labelled as binary data.
                builder.addPart(bytePart.getName(), new ByteArrayBody(bytePart.getBytes(), ContentType.DEFAULT_BINARY, bytePart.getContentType()));
            }

            iterator = multipartBody.getStreamParts().iterator();

            while(iterator.hasNext()) {
                MultipartFormBody.StreamBodyPart streamPart = (MultipartFormBody.StreamBodyPart)iterator.next();
                // Stream parts are built the same way, with the file name their callers give.
                builder.addPart(streamPart.getName(), new InputStreamBody(streamPart.getStream(), ContentType.DEFAULT_BINARY, streamPart.getContentType()));
            }

            // A fixed boundary makes every build of the same body agree, so the Content-Type read
            // by executeRequest matches the body written by setBody; with a generated boundary
            // each build would differ.
            String boundary = "Ij5ae0ae0cH2KM7ei4Ef1ei4KM7ae0";
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setBoundary(boundary);
            // Names and file names in the part headers are encoded in the platform default
            // charset, so the bytes on the wire depend on the device setting.
            builder.setCharset(Charset.defaultCharset());
            return builder.build();
        }
    }
}
