/*
 * Fetches an image over HTTP as an API command whose host is replaced by the URL from the params.
 * A 200 response is read as raw bytes, written to the optional output stream, and wrapped in a
 * result. A 304 skips the body and builds the result from the headers alone. Any other status goes
 * to the delegate's error path. Both successful paths share createResult, which reads the ETag and
 * Cache-Control headers of the response just received and works out the expiry from them and the
 * cacheTime fallback.
 */
package ru.pelraro.imageloader.cmd;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.data.cmd.server.FixedUrlConfig;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.CommandFactory;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandProcessor;
import ru.pelraro.network.Param;
import ru.pelraro.network.RequestConfig;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.BaseParams;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Streams;

/**
 * Loads an image (an avatar or an attachment preview) from the URL that is its key. The bytes go to
 * the given stream, and the result tells whether an image came, its etag and until when it stays
 * fresh: for max-age seconds from the Cache-Control header, or for the cache time given when the
 * server sends none. An etag known from the cache is sent as If-None-Match; a 304 answer gives
 * NOT_MODIFIED with the new expiry and no bytes.
 */
@LogConfig(logLevel = Level.D, logTag = "LoadPreviewCommand")
public class LoadPreviewCommand extends ApiStatus<LoadPreviewCommand.Params, LoadPreviewCommand.PreviewResult> {

    private static final Log LOG = Log.getLog(LoadPreviewCommand.class);
    /**
     * Finds the first max-age directive anywhere in Cache-Control. For example "public,
     * max-age=600" gives 600.
     */
    private static final Pattern MAX_AGE = Pattern.compile("max-age=(\\d+)");
    private static final int HTTP_NOT_MODIFIED = 304;

    @Nullable
    private final OutputStream output;
    /**
     * Fallback lifetime in seconds, used when the response has no positive max-age.
     */
    private final int cacheTime;

    public LoadPreviewCommand(Context context, Params params, int cacheTime) {
        // Without an output stream the bytes reach the caller only through the result's stream
        // provider.
        this(null, context, params, cacheTime);
    }

    public LoadPreviewCommand(@Nullable OutputStream output, Context context, Params params, int cacheTime) {
        super(context, params);
        this.output = output;
        this.cacheTime = cacheTime;
    }

    /**
     * The request goes to the key URL; user agent, platform params and signing stay those of the
     * API.
     */
    @NonNull
    @Override
    protected RequestConfig getHostProvider() {
        return new FixedUrlConfig(super.getHostProvider(), getParams().getUrl());
    }

    @Override
    protected boolean isStringResponse() {
        // The body is taken as bytes, not text, since it is image data.
        return false;
    }

    @Override
    protected NetworkCommandProcessor getResponseProcessor(NetworkCommand.HttpResponse response, CommandFactory factory, NetworkCommand.ResponseDelegate delegate) {
        // Replaces the default processor so that a 304 produces a result instead of an error.
        return new PreviewProcessor(response, delegate);
    }

    @NonNull
    @Override
    protected PreviewResult onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        // The same array is written out and kept in the result, so the bytes are read from the
        // network only once.
        final byte[] body = response.getBody();
        if (output != null) {
            try {
                output.write(body);
                output.flush();
            } catch (IOException e) {
                // A write failure on the output stream ends the command as a post-execute error.
                throw new NetworkCommand.PostExecuteException(e);
            }
        }
        // A zero-length 200 body gives avatar false but still carries an etag and an expiry.
        return createResult(body, body.length > 0);
    }

    private PreviewResult createResult(@Nullable final byte[] body, boolean avatar) {
        String etag = getResponseHeader("ETag");
        long maxAge = parseMaxAge(getResponseHeader("Cache-Control"));
        // A missing header, no max-age and max-age=0 all fall back to cacheTime. For example,
        // max-age=600 gives an expiry 600,000 ms from now. With no header and a cacheTime of 3600,
        // the expiry is 3,600,000 ms from now.
        long lifetimeSeconds = maxAge > 0 ? maxAge : cacheTime;
        // Multiplying by 1000L makes the product a long, so a large lifetime in seconds does not
        // overflow int.
        Date expiredDate = new Date(System.currentTimeMillis() + lifetimeSeconds * 1000L);
        // Each openStream call gives a fresh stream over the same array, so the bytes can be read
        // any number of times.
        Streams.StreamProvider extra = body == null ? null : new Streams.StreamProvider() {
            @Override
            public InputStream openStream() throws IOException {
                return new ByteArrayInputStream(body);
            }
        };
        LOG.d("Preview loaded: avatar = " + avatar + " etag = " + etag + " maxAge = " + maxAge);
        // maxAge stays the raw header value, 0 when absent, while the expiry already includes the
        // fallback.
        return new PreviewResult(avatar, etag, maxAge, expiredDate, extra);
    }

    /**
     * Header names are compared ignoring case, since services differ in how they spell them.
     */
    @Nullable
    private String getResponseHeader(String name) {
        Map<String, List<String>> headers;
        try {
            // Headers that cannot be had yet, reported as IllegalStateException, are treated as
            // the header being absent.
            headers = getNetworkService().getResponseHeaders();
        } catch (IllegalStateException e) {
            return null;
        }
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            // Only the first value is taken, and entries with a null or empty list are skipped. A
            // null key, such as the one used for the status line, never equals a name.
            if (name.equalsIgnoreCase(entry.getKey()) && entry.getValue() != null && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }

    private static long parseMaxAge(@Nullable String cacheControl) {
        if (cacheControl != null) {
            Matcher matcher = MAX_AGE.matcher(cacheControl);
            if (matcher.find()) {
                return Long.parseLong(matcher.group(1));
            }
        }
        // No header or no max-age gives 0, which createResult treats as unset.
        return 0;
    }

    /**
     * 200 carries the image, 304 keeps the cached one; any other code is an error.
     */
    private class PreviewProcessor extends NetworkCommandProcessor {

        PreviewProcessor(NetworkCommand.HttpResponse response, NetworkCommand.ResponseDelegate delegate) {
            super(response, delegate);
        }

        @Override
        public CommandStatus<?> process() {
            // Codes other than 200 and 304, including other 2xx codes such as 204, are handed to
            // the delegate as errors.
            int statusCode = getResponse().getStatusCode();
            if (statusCode == 200) {
                return getDelegate().onResponseOk(getResponse());
            }
            if (statusCode == HTTP_NOT_MODIFIED) {
                // Passing a null body gives a result with avatar true and no stream provider, with
                // the expiry worked out from this 304's headers.
                return new CommandStatus.NOT_MODIFIED<>(createResult(null, true));
            }
            return getDelegate().onError(getResponse());
        }
    }

    public static class Params extends BaseParams {
        private final String url;
        @Param(method = HttpMethod.HEADER_SET, name = "If-None-Match")
        private final String etag;
        private final long maxAge;

        public Params(String url, String etag, long maxAge, String login, Timestamp serverApi) {
            super(login, serverApi);
            this.url = url;
            this.etag = etag;
            this.maxAge = maxAge;
        }

        public Params(String url, String login, Timestamp serverApi) {
            // For a first load there is no etag to send and maxAge is 0.
            this(url, null, 0, login, serverApi);
        }

        public String getUrl() {
            return url;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            // Login and API timestamp are compared by BaseParams before the fields of this class.
            if (!super.equals(o)) {
                return false;
            }

            Params params = (Params) o;

            if (maxAge != params.maxAge) {
                return false;
            }
            if (url != null ? !url.equals(params.url) : params.url != null) {
                return false;
            }
            // The etag is compared null-aware, so two params without an etag are equal when the
            // rest matches.
            return etag != null ? etag.equals(params.etag) : params.etag == null;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (url != null ? url.hashCode() : 0);
            result = 31 * result + (etag != null ? etag.hashCode() : 0);
            // Folds the long maxAge into an int by XOR-ing its two halves, the same way
            // Long.hashCode does.
            result = 31 * result + (int) (maxAge ^ (maxAge >>> 32));
            return result;
        }
    }

    /**
     * What the server said about the image; the bytes themselves went to the command's stream.
     */
    public static class PreviewResult {
        private final boolean avatar;
        private final String etag;
        private final long maxAge;
        private final Date expiredDate;
        @Nullable
        private final Streams.StreamProvider extra;

        public PreviewResult(boolean avatar, String etag, long maxAge, Date expiredDate, @Nullable Streams.StreamProvider extra) {
            this.avatar = avatar;
            this.etag = etag;
            this.maxAge = maxAge;
            this.expiredDate = expiredDate;
            this.extra = extra;
        }

        /**
         * False when the server had no image for the key and answered with an empty body.
         */
        public boolean isAvatar() {
            return avatar;
        }

        public String getEtag() {
            return etag;
        }

        public long getMaxAge() {
            return maxAge;
        }

        public Date getExpiredDate() {
            return expiredDate;
        }

        /**
         * The bytes as they came, readable again; null for NOT_MODIFIED.
         */
        @Nullable
        public Streams.StreamProvider getExtra() {
            return extra;
        }
    }
}
