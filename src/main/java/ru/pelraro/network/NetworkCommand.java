/*
 * Runs one HTTP request as a command and turns the server's reply into a CommandStatus. onExecute
 * makes up to getMaxAttemptCount attempts through executeRequestWithCheck. Each attempt builds the
 * URL from the request config, path segments, GET parameters and a signature, then applies headers
 * and timeouts to the shared NetworkService. It then connects, reads the body only for HTTP 200,
 * and always disconnects. The reply goes to a processor made by the CommandFactory together with a
 * ResponseDelegate, whose onResponseOk hands it to the subclass's onPostExecuteRequest.
 * mHostProvider, mUrl and mStatusCode are set while a request runs and are read afterwards by
 * logging, analytics and isAlreadyDone.
 */
package ru.pelraro.network;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.AlreadyDoneAware;
import ru.pelraro.mailbox.cmd.LoggableCommand;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.stream.GzipStatisticalInputStream;
import ru.pelraro.utils.stream.RawStatisticalInputStream;
import ru.pelraro.utils.stream.StatisticalInputStream;
import ru.pelraro.utils.stream.StatisticalOutputStream;

@LogConfig(logTag = "NetworkCommand", logLevel = Level.D)
public abstract class NetworkCommand<P, T> extends Command<P, CommandStatus<?>> implements LoggableCommand, AlreadyDoneAware,
        StreamWrapper {

    /**
     * Returned by getMaxAttemptCount, so onExecute makes at most three attempts; two failures
     * followed by a success still yield the success status.
     */
    private static final int MAX_ATTEMPT_COUNT = 3;
    /**
     * In milliseconds: 20 * 1000 is 20 seconds, passed to setTimeout in onPrepareConnection.
     */
    private static final int PARAM_CONNECT_TIMEOUT = 20 * 1000;
    /**
     * In milliseconds: 30 * 1000 is 30 seconds, passed to the connection in onPrepareConnection.
     */
    private static final int PARAM_READ_TIMEOUT = 30 * 1000;
    /**
     * Matches "0x" or "@" followed by a run of letters and digits, so saveExceptionForLogger can
     * mask such tokens before a message goes into logger params.
     */
    public static final String REGULAR_EXPRESSION = "0x[0-9a-zA-Z]*|@[0-9a-zA-Z]*";
    private static final Pattern IDENTIFIER_PATTERN = Pattern.compile(REGULAR_EXPRESSION);
    /**
     * Prefix of getLoggerEventName; the suffix is derived from the recorded status code.
     */
    private static final String ANALYTICS_EVENT_NAME = "Http_Request_";
    /**
     * Limit in characters of the decoded body that logResponse prints: 512 * 1024 is 524288
     * characters, and longer bodies are cut and marked.
     */
    private static final int MAX_RESPONSE_SIZE_FOR_LOG = 512 * 1024;

    /**
     * "{" and "}" around a ParamNames entry mark a placeholder that is filled from the URL path
     * params, so "{id}" becomes the value of the param named "id".
     */
    public static final String URL_PATH_PARAM_PREFIX = "{";
    public static final String URL_PATH_PARAM_SUFFIX = "}";
    public static final String PARAM_HEADER_USER_AGENT = "User-Agent";

    /**
     * Receives each attempt's duration in milliseconds, keyed by getLoggerParamName.
     */
    protected final MessageCallback mRequestDurationAnalytics;

    private final Log mLog = Log.getLog(this);

    private final Context mContext;
    private final NetworkService mNetworkService;

    /**
     * The Param annotation declares a User-Agent header whose value comes from the getUserAgent
     * getter.
     */
    @Param(method = HttpMethod.HEADER_ADD, name = PARAM_HEADER_USER_AGENT, useGetter = true, getterName = "getUserAgent")
    private RequestConfig mHostProvider;

    /**
     * -100 means no code has been recorded yet; the negative values -1 and -2 are local markers
     * outside the HTTP status range.
     */
    public static final int STATUS_CODE_NOT_EXECUTED = -100;
    private static final int STATUS_CODE_TIMEOUT = -1;
    private static final int STATUS_CODE_ERROR = -2;

    /**
     * Written only by compareAndSet from STATUS_CODE_NOT_EXECUTED, so the first code recorded
     * stays for the life of the command.
     */
    private AtomicInteger mStatusCode = new AtomicInteger(STATUS_CODE_NOT_EXECUTED);

    /**
     * URL of the latest attempt, kept so the EOF log in getResponseData can name it.
     */
    private String mUrl;
    /**
     * Created lazily by wrapOutputStream; notifyOnTrafficSent adds its written bytes to the size
     * of the request headers.
     */
    private StatisticalOutputStream mStatisticalOutputStream;

    public NetworkCommand(Context context, P params) {
        this(context, params, null);
    }

    /**
     * Both services come from the Locator; config may be null, in which case getHostProvider
     * resolves one on first use.
     */
    public NetworkCommand(Context context, P params, RequestConfig config) {
        super(params);
        mNetworkService = Locator.from(context).locate(NetworkServiceProvider.class).getService();
        mRequestDurationAnalytics = Locator.from(context).locate(MessageCallback.class);
        mHostProvider = config;
        mContext = context;
    }

    @Override
    @NonNull
    protected CodeExecutor selectCodeExecutor(CommandContext ctx) {
        return ctx.getExecutor("NETWORK");
    }

    protected abstract CommandFactory getServerApi();

    @Nullable
    private RequestConfig getHostProviderFromMeta() {
        // Reads NetworkCommandInfo from the runtime subclass, so each concrete command can declare
        // its own host settings.
        NetworkCommandInfo hostProviderAnnotation = getClass().getAnnotation(NetworkCommandInfo.class);
        return hostProviderAnnotation != null ? createHostProvider(hostProviderAnnotation) : null;
    }

    /**
     * Builds a PreferenceHostProvider from the annotation's name and resources; a null annotation
     * is rejected with IllegalArgumentException.
     */
    protected RequestConfig createHostProvider(NetworkCommandInfo hostProviderAnnotation) {
        if (hostProviderAnnotation == null) {
            throw new IllegalArgumentException("Cmd " + getClass().getCanonicalName() + ", HostProviderAnnotation undefined, please, add HostProviderAnnotation for your cmd");
        }
        return new PreferenceHostProvider(getContext(), hostProviderAnnotation.name(), hostProviderAnnotation.titleRes(), hostProviderAnnotation.messageRes());
    }

    @NonNull
    protected RequestConfig getHostProvider() {
        // Resolved lazily and cached: the constructor's config wins, then one built from
        // NetworkCommandInfo, then getServerApi().createHostProvider.
        if (mHostProvider == null) {
            mHostProvider = getHostProviderFromMeta();
            if (mHostProvider == null) {
                mHostProvider = getServerApi().createHostProvider(mContext);
            }
        }
        return mHostProvider;
    }

    @Override
    public boolean isAlreadyDone() {
        final int statusCode = mStatusCode.get();
        // True for any recorded code other than -100 and -2, so a command that never ran, or that
        // stopped on a malformed URL, is not done.
        return statusCode != STATUS_CODE_NOT_EXECUTED
                && statusCode != STATUS_CODE_ERROR;
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext commandContext) {
        // Shared across attempts: a non-null status ends the loop, and the first IOException is
        // kept for the final error.
        RequestState requestState = new RequestState();
        int attemptCount = 0;
        // Example: timeouts on attempts 1 and 2, then HTTP 200 on attempt 3, sets the status and
        // shouldRetry returns false. Had attempt 3 also timed out, attemptCount 3 is not below 3,
        // and the loop ends with a null status.
        do {
            attemptCount++;
            executeRequestWithCheck(requestState, attemptCount);
        } while (shouldRetry(attemptCount, requestState.getStatus()));

        if (requestState.getStatus() != null) {
            return requestState.getStatus();
        }

        // Reached when no attempt produced a status; every path of executeRequestWithCheck sets
        // either a status or an exception, so the exception here is the first one recorded.
        mLog.e("Error while sending request to the server", requestState.getException());
        saveTryCountForLogger(attemptCount);
        saveExceptionForLogger(requestState.getException());
        return new NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED<>(requestState.getException());
    }

    protected RequestState executeRequestWithCheck(RequestState requestState, int attemptCount) {
        try {
            // The nanoTime difference divided by 1,000,000 gives milliseconds, so 250,000,000 ns
            // becomes 250. The span covers connecting and reading but not processResponse.
            long startTime = System.nanoTime();
            HttpResponse response = executeRequest();
            long endTime = System.nanoTime();
            mRequestDurationAnalytics.onMessage((endTime - startTime) / 1000 / 1000, getLoggerParamName());
            // A command cancelled during the request gets CANCELLED, and its response is left
            // unprocessed.
            if (!isCancelled()) {
                CommandStatus<?> status = processResponse(response);
                if (status == null) {
                    throw new IllegalStateException("processResponse() must return CommandStatus<?> NOT NULL!");
                }
                requestState.setStatus(status);
            } else {
                mLog.w("Command is cancelled. Response will not be processed.");
                requestState.setStatus(new CommandStatus.CANCELLED());
            }
        } catch (SocketTimeoutException e) {
            mLog.w("SocketTimeoutException while requesting server: "
                            + attemptCount + " attempt"
                    , e);
            requestState.setException(e);
        } catch (InterruptedIOException e) {
            mLog.w("Network command was interrupted while requesting server", e);
            requestState.setStatus(new CommandStatus.CANCELLED());
            // Sets the thread's interrupt flag again so code further up can still see the
            // interruption.
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            mLog.w("IOException while requesting server: "
                            + attemptCount + " attempt"
                    , e);
            requestState.setException(e);
        }
        return requestState;
    }

    protected boolean shouldRetry(int attemptCount, CommandStatus<?> status) {
        // Retries only while there is no status, the command is not cancelled, and fewer than
        // getMaxAttemptCount attempts have run.
        return status == null
                && !isCancelled()
                && attemptCount < getMaxAttemptCount();
    }

    private void checkInterruption() throws InterruptedIOException {
        // Called in setUpConnection before the URL is built; executeRequestWithCheck turns the
        // resulting InterruptedIOException into CANCELLED.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException();
        }
    }

    @Override
    public synchronized void setResult(CommandStatus<?> result) {
        // Also records the simple class name of a non-null result, such as "OK", among the logger
        // params.
        super.setResult(result);
        if (result != null) {
            addLoggerParam("result", result.getClass().getSimpleName());
        }
    }

    private void saveTryCountForLogger(int attemptCount) {
        addLoggerParam("attemptCount", String.valueOf(attemptCount));
    }

    /**
     * Example: " Connection   to host 0xAB12 failed" is trimmed and its whitespace runs become
     * "_", giving "Connection_to_host_0xAB12_failed". The token becomes "[identifier]", and the
     * 38-character result is cut to "Connection_to_host_[identifier".
     */
    private void saveExceptionForLogger(Exception e) {
        addLoggerParam("exceptionType", e.getClass().getName());
        String message = e.getMessage();
        if (message != null) {
            message = message.trim().replaceAll("\\s+", "_");
            final Matcher matcher = IDENTIFIER_PATTERN.matcher(message);
            message = matcher.replaceAll("[identifier]");
            addLoggerParam("exceptionMessage", message.length() > 30 ? message.substring(0, 30) : message);
        }
    }

    /**
     * Return true if the command result is an OK status
     */
    public boolean statusOK() {
        return statusOK(getResult());
    }

    public String getUserAgent() {
        return mHostProvider.getUserAgent();
    }

    public static boolean statusOK(Object status) {
        // Uses instanceof, so null or any other status gives false.
        return status instanceof CommandStatus.OK;
    }

    public static boolean statusRedirect(Object status) {
        return status instanceof NetworkCommandStatus.REDIRECT;
    }

    /**
     * If status OK return result, Else throws IllegalStateException
     */
    public T getOkData() {
        if (!statusOK()) {
            throw new IllegalStateException("you try to get result not for OK status !");
        }
        // Unchecked cast: the data is whatever the OK status was built with, which onResponseOk
        // takes from onPostExecuteRequest.
        return ((CommandStatus.OK<T>) getResult()).getData();
    }

    public T getOkData(CommandStatus<?> status) {
        if (!statusOK(status)) {
            throw new IllegalStateException("you try to get result not for OK status !");
        }
        return  ((CommandStatus.OK<T>) status).getData();
    }

    protected NetworkCommandProcessor getResponseProcessor(final HttpResponse response, final CommandFactory factory, final ResponseDelegate delegate) {
        return factory.createProcessor(response, delegate);
    }

    protected CommandStatus<?> processResponse(final HttpResponse response) {
        final CommandFactory serverApi = getServerApi();
        // A subclass's custom delegate takes precedence; otherwise the server API builds one bound
        // to this command.
        ResponseDelegate delegate = getCustomDelegate();
        if (delegate == null) {
            delegate = serverApi.createDelegate(this);
        }

        // Runs before processing and, for string responses, decodes the body. After that, the
        // processor can get the body through getBodyAsString, while getBody and getBodyLength see
        // an empty array.
        logResponse(response);
        return getResponseProcessor(response, serverApi, delegate).process();
    }

    private void logResponse(final HttpResponse response) {
        StringBuilder sb = new StringBuilder();
        sb.append("Processing ");
        if (isStringResponse()) {
            // The length is read before getBodyAsString, which replaces the byte array with an
            // empty one.
            sb.append("text response of ").append(response.getBodyLength()).append(" bytes");
        } else {
            sb.append("binary/stream response");
        }
        sb.append("\n\n");
        if (mNetworkService != null) {
            // Each header becomes one line "Key: v1, v2": the trailing ", " is removed by
            // shortening the builder by two characters, and a null key prints only the values.
            for (Map.Entry<String, List<String>> entry : mNetworkService.getResponseHeaders().entrySet()) {
                if (entry.getKey() != null) {
                    sb.append(entry.getKey()).append(": ");
                }
                List<String> values = entry.getValue();
                if (values != null) {
                    for (String value : values) {
                        sb.append(value).append(", ");
                    }
                    if (values.size() > 0) {
                        sb.setLength(sb.length() - 2);
                    }
                } else {
                    sb.append("null");
                }
                sb.append("\n");
            }
        }
        if (isStringResponse()) {
            final String body = response.getBodyAsString();
            // The cut counts characters of the decoded string, not bytes.
            if (body.length() > MAX_RESPONSE_SIZE_FOR_LOG) {
                sb.append("\n[Response was cut]\n");
                sb.append(body.substring(0, MAX_RESPONSE_SIZE_FOR_LOG));
            } else {
                sb.append("\n");
                sb.append(body);
            }
        }
        sb.append("\n");
        mLog.v(sb.toString());
    }

    protected CommandStatus<?> getErrorResponse(int statusCode) {
        // The timeout marker -1 maps to ERROR_RETRY_LIMIT_EXCEEDED; any other code, such as 404 or
        // 500, maps to ERROR carrying that code.
        if (statusCode == STATUS_CODE_TIMEOUT) {
            return new NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED<>();
        } else {
            return new CommandStatus.ERROR<>(statusCode);
        }
    }

    protected HttpResponse executeRequest() throws IOException {
        // A malformed URL is not retried: it records -2 if no code was set yet and returns a
        // response with an empty body. The finally block disconnects the service after every
        // attempt, including ones that throw.
        try {
            setUpConnection();
            return performConnect();
        } catch (MalformedURLException e) {
            mLog.e("Url encoding error", e);
            mStatusCode.compareAndSet(STATUS_CODE_NOT_EXECUTED, STATUS_CODE_ERROR);
            return new HttpResponse(mStatusCode.get(), new byte[0], e);
        } finally {
            mLog.d("Disconnected");
            mNetworkService.disconnect();
        }
    }

    private void setUpConnection() throws IOException {
        // Must run before onCreateUrl, which reads mHostProvider directly and needs it to be set.
        mHostProvider = getHostProvider();
        checkInterruption();
        mUrl = onCreateUrl();
        mLog.i("Requesting url: " + trimPassword(mUrl));
        mNetworkService.setUrl(mUrl);
        mNetworkService.close();
        onPrepareConnection(mNetworkService);
    }

    private HttpResponse performConnect() throws IOException {
        // The request headers are taken before connecting, so the sent-traffic count covers what
        // was set up for this request.
        final Map<String, List<String>> requestHeaders = getNetworkService().getRequestHeaders();
        mNetworkService.connect();
        mLog.v("Connected");
        notifyOnTrafficSent(requestHeaders);
        return processInput();
    }

    private HttpResponse processInput() throws IOException {
        final int statusCode = mNetworkService.getResponseCode();
        // Keeps only the first code recorded; later attempts do not overwrite it.
        mStatusCode.compareAndSet(STATUS_CODE_NOT_EXECUTED, statusCode);
        addLoggerParam("httpStatusCode", String.valueOf(statusCode));
        HttpResponse response;
        // Only an HTTP 200 reply has its body read. Any other code, including redirects and 304,
        // yields an empty body and reports zero body bytes received.
        if (statusCode == HttpURLConnection.HTTP_OK) {
            StatisticalInputStream inputStream = null;
            try {
                inputStream = getInputStream();
                final byte[] responseData = getResponseData(inputStream);
                notifyOnTrafficReceived(inputStream.getBytesRead());
                response = new HttpResponse(statusCode, responseData, null);
            } finally {
                // A failure while closing is only logged, so a body that was already read is still
                // returned.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        mLog.e("Exception while closing input stream", e);
                    }
                }
            }
        } else {
            notifyOnTrafficReceived(0);
            response = new HttpResponse(statusCode, new byte[0], null);
        }
        return response;
    }

    private void notifyOnTrafficSent(Map<String, List<String>> requestHeaders) {
        final TransferListener listener = getTrafficListener();
        if (listener != null) {
            long traffic = computeHeadersLength(requestHeaders);
            if (mStatisticalOutputStream != null) {
                traffic += mStatisticalOutputStream.getBytesWritten();
            }
            listener.onBytesSent(traffic);
        }
    }

    private void notifyOnTrafficReceived(long bodyTrafficLength) {
        final TransferListener listener = getTrafficListener();
        if (listener != null) {
            listener.onBytesReceived(bodyTrafficLength + computeHeadersLength(mNetworkService.getResponseHeaders()));
        }
    }

    /**
     * Counts header size in UTF-8 bytes: each key adds its length plus one, each value adds its
     * length, and n values add n - 1 separators. Example: "Content-Type" with the value
     * "text/html" counts 12 + 1 + 9 = 22.
     */
    private long computeHeadersLength(Map<String, List<String>> responseHeaders) {
        long headersLength = 0;
        for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
            final String key = entry.getKey();
            List<String> values = entry.getValue();

            if (key != null) {
                headersLength += key.getBytes(Charset.forName("UTF-8")).length
                        + 1;
            }

            for (String value : values) {
                headersLength += value.getBytes(Charset.forName("UTF-8")).length;
            }

            if(values.size() > 0) {
                headersLength += values.size() - 1;
            }
        }
        return headersLength;
    }

    private String trimPassword(String url) {
        // Case-insensitive, and the value ends at the next "&": "?user=a&password=secret&x=1"
        // becomes "?user=a&Password=***&x=1".
        return url.replaceAll("(?i)Password=[^&]+", "Password=***");
    }

    public final String onCreateUrl() {
        // The order matters: the config's base builder, then path segments, GET parameters, the
        // onPrepareUrl hook and platform parameters. The signature comes last, so Md5Signature is
        // built over a URI that already holds everything added before it.
        RequestConfig config = mHostProvider;
        Uri.Builder builder = appendGetParameters(appendUrlPath(config.getUrlBuilder()));
        final Uri preparedUri = onPrepareUrl(builder);

        final Uri.Builder uriBuilder = preparedUri.buildUpon();

        if (needPlatformParams()) {
            onPreparePlatformParams(uriBuilder);
        }
        config.sign(uriBuilder, new Md5Signature(uriBuilder.build()));

        return uriBuilder.build().toString();
    }

    protected void onPreparePlatformParams(Uri.Builder uriBuilder) {
        mHostProvider.getPlatformSpecificParams(uriBuilder);
    }

    private Uri.Builder appendUrlPath(Uri.Builder builder) {
        final ParamNames paramNames = getClass().getAnnotation(ParamNames.class);
        // Entries are appended in annotation order; placeholders that resolve to null or empty are
        // skipped, so no empty segment enters the path.
        if (paramNames != null && paramNames.names() != null) {
            for (String name : paramNames.names()) {
                name = getSegmentValue(name);
                if (!TextUtils.isEmpty(name)) {
                    builder.appendPath(name);
                }
            }
        }
        return builder;
    }

    private Uri.Builder appendGetParameters(Uri.Builder builder) {
        for (NameValuePair pair : HttpMethod.parseGetParams(getParams())) {
            builder.appendQueryParameter(pair.getName(), pair.getValue());
        }
        return builder;
    }

    private void addHeaders(NetworkService connection) {
        // Headers declared on the command come first, then those on the params; all are applied
        // through connection.setHeader.
        List<NameValuePair> headers = HttpMethod.parseHeadersAdd(this);
        headers.addAll(HttpMethod.parseHeadersAdd(getParams()));
        for (NameValuePair pair : headers) {
            mLog.i("Header set to request: " + pair.getName() + ": " + pair.getValue());
            connection.setHeader(pair.getName(), pair.getValue());
        }
        if (headers.isEmpty()) {
            mLog.i("No headers set to connection");
        }
    }

    private void setHeaders(NetworkService connection) {
        // Same sources and order as addHeaders, but applied through connection.addHeader.
        List<NameValuePair> headers = HttpMethod.parseHeadersSet(this);
        headers.addAll(HttpMethod.parseHeadersSet(getParams()));
        for (NameValuePair pair : headers) {
            mLog.i("Header added to request: " + pair.getName() + ": " + pair.getValue());
            connection.addHeader(pair.getName(), pair.getValue());
        }
        if (headers.isEmpty()) {
            mLog.i("No headers added to connection");
        }
    }

    private String getSegmentValue(String name) {
        // Example: "{id}" loses its one-character prefix and suffix, leaving "id", which is then
        // looked up; "messages" without braces is used as written.
        if (name.startsWith(URL_PATH_PARAM_PREFIX) && name.endsWith(URL_PATH_PARAM_SUFFIX)) {
            name = name.substring(URL_PATH_PARAM_PREFIX.length(), name.length() - URL_PATH_PARAM_SUFFIX.length());
            return getUrlPathParam(name);
        } else {
            return name;
        }
    }

    private String getUrlPathParam(String name) {
        // The first matching param wins; a placeholder with no matching param throws
        // IllegalArgumentException, which aborts URL building.
        for (NameValuePair pair : HttpMethod.parseUrlPathParams(getParams())) {
            if (pair.getName().equals(name)) {
                return pair.getValue();
            }
        }
        throw new IllegalArgumentException("Can't find param with name " + name);
    }

    private StatisticalInputStream getInputStream() throws IOException {
        final String encoding = mNetworkService.getMethod();
        // A value equal to "gzip", ignoring case, selects the gzip-decoding stream; both wrappers
        // count the bytes read for notifyOnTrafficReceived.
        if ("gzip".equalsIgnoreCase(encoding)) {
            return new GzipStatisticalInputStream(mNetworkService.openInputStream());
        }
        return new RawStatisticalInputStream(mNetworkService.openInputStream());
    }

    protected byte[] getResponseData(InputStream isr) throws IOException {
        try {
            return readByParts(isr);
        } catch (EOFException e) {
            mLog.e("EOFException occurs while reading response on request '" + mUrl + "'", e);
            return null;
        }
    }

    private byte[] readByParts(InputStream isr) throws IOException {
        final ByteArrayOutputStream responseOut = new ByteArrayOutputStream();
        final DataOutputStream dOut;
        dOut = new DataOutputStream(responseOut);
        final int size = 4048;
        byte[] buffer = new byte[size];
        int i = 0;
        // Reads in chunks of 4048 bytes until read returns -1, so a 10,000-byte body arrives as
        // 4048, 4048 and 1904 bytes. Cancellation stops the loop early and returns what was read
        // so far.
        while (!isCancelled() && (i != -1)) {
            i = isr.read(buffer, 0, size);
            if (i > 0) {
                dOut.write(buffer, 0, i);
            }
        }
        return responseOut.toByteArray();
    }

    protected void onPrepareConnection(NetworkService connection) throws IOException {
        // Called from setUpConnection once the URL is set; an override that skips super drops
        // these headers and timeouts.
        setHeaders(connection);
        addHeaders(connection);
        connection.setTimeout(PARAM_CONNECT_TIMEOUT);
        connection.setRetryCount(PARAM_READ_TIMEOUT);
    }

    @Override
    public final String getLoggerEventName() {
        return ANALYTICS_EVENT_NAME + getLoggerEventNameInternal();
    }

    protected String getLoggerEventNameInternal() {
        // The suffix is derived from the recorded status code, so it reflects the first code kept
        // in mStatusCode.
        return StatusCodeToMessage.from(getStatusCode()).getValue();
    }

    @Override
    public String getLoggerParamName() {
        // Joins ParamNames entries with "_", leaving placeholders unresolved: {"folders", "{id}"}
        // gives "folders_{id}". Without names it falls back to the simple class name; also keys
        // the duration analytics.
        StringBuilder sb = new StringBuilder();
        final ParamNames paramNames = getClass().getAnnotation(ParamNames.class);
        if (paramNames != null && paramNames.names() != null) {
            for (String name : paramNames.names()) {
                if (sb.length() != 0) {
                    sb.append("_");
                }
                sb.append(name);
            }
        }
        String paramName = sb.toString();
        return TextUtils.isEmpty(paramName)? getClass().getSimpleName(): paramName;
    }

    protected void addLoggerParam(String name, String value) {
        getParamsForLogger().put(name, value);
    }

    public NoAuthInfo getNoAuthInfo() {
        // Commands with authorization override this; the default throws, and the exception reaches
        // callers through ResponseDelegate.onUnauthorized.
        throw  new UnsupportedOperationException("Cmd hasn't auth api implementation");
    }

    @NonNull
    protected Uri onPrepareUrl(Uri.Builder builder) {
        return builder.build();
    }

    /**
     * Holds one attempt's status code, body bytes and optional exception; the constructor and
     * getBody copy the array, so outside changes don't touch the stored body.
     */
    public static final class HttpResponse {
        private int statusCode;
        private byte[] body;
        private Exception exception;
        private String decodedBody;

        public HttpResponse(int statusCode, byte[] body, Exception exception) {
            this.statusCode = statusCode;
            this.exception = exception;
            this.body = Arrays.copyOf(body, body.length);
        }

        public int getStatusCode() {
            return statusCode;
        }

        public byte[] getBody() {
            return Arrays.copyOf(body, body.length);
        }

        public int getBodyLength() {
            return body.length;
        }

        public Exception getException() {
            return exception;
        }

        @Deprecated
        public void prepareBody() {
            decodeBody();
        }

        private void decodeBody() {
            // Decodes as UTF-8 once and caches the result. The byte array is then replaced by an
            // empty one, so getBody returns an empty array and getBodyLength returns 0.
            if (body == null) {
                decodedBody = "";
            } else if (decodedBody == null) {
                decodedBody = new String(body, StandardCharsets.UTF_8);
                body = new byte[0];
            }
        }

        public String getBodyAsString() {
            if (decodedBody == null) {
                decodeBody();
            }
            return decodedBody;
        }
    }

    /**
     * A non-null status is the final outcome of the loop; setException keeps only the first
     * IOException, so the reported error comes from the first failed attempt.
     */
    protected static class RequestState {

        private CommandStatus<?> status = null;
        private IOException exception = null;

        public IOException getException() {
            return exception;
        }

        public void setException(IOException e) {
            if (exception == null) {
                exception = e;
            }
        }

        public CommandStatus<?> getStatus() {
            return status;
        }

        public void setStatus(CommandStatus<?> status) {
            this.status = status;
        }
    }

    /**
     * Thrown by onPostExecuteRequest when a body cannot become a result; onResponseOk turns it
     * into CommandStatus.ERROR without a retry.
     */
    public static class PostExecuteException extends Exception {

        private static final long serialVersionUID = -534233124L;

        public PostExecuteException() {
        }

        public PostExecuteException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public PostExecuteException(String detailMessage) {
            super(detailMessage);
        }

        public PostExecuteException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Callbacks through which the command turns a server response into a command status.
     */
    public abstract class ResponseDelegate {

        /**
         * Extract status of server response
         * @param response response
         * @return server response status
         */
        public final String getResponseStatus(final String response) {
            // Records the extracted status under "status" in the logger params on every call.
            final String status = getResponseStatusImpl(response);
            addLoggerParam("status", status);
            return status;
        }

        /**
         * set this if you need not only string representations of response
         */
        public boolean isStringResponse() {
            return NetworkCommand.this.isStringResponse();
        }

        /**
         * Maps the status code of the response to an error status
         *
         * @param response result of {@link NetworkCommand#executeRequest()}
         */
        public CommandStatus<?> onError(final HttpResponse response) {
            // Maps through getErrorResponse, so the timeout marker becomes
            // ERROR_RETRY_LIMIT_EXCEEDED and HTTP codes become ERROR.
            return getErrorResponse(response.statusCode);
        }

        /**
         * Called when the server rejects the authorization
         *
         * @param response server response
         */
        public CommandStatus<?> onUnauthorized(final String response) {
            // With the default getNoAuthInfo this throws UnsupportedOperationException instead of
            // returning a status.
            return new NetworkCommandStatus.NO_AUTH<T>(getNoAuthInfo());
        }

        /**
         * Processing normal server response
         */
        public CommandStatus<?> onResponseOk(final HttpResponse response) {
            try {
                // A null result throws IllegalStateException, which is not caught here, whereas a
                // PostExecuteException becomes an ERROR status carrying the exception.
                final T result = onPostExecuteRequest(response);
                if (result == null) {
                    throw new IllegalStateException("result must not be null!");
                }
                return new CommandStatus.OK<T>(result);
            } catch (PostExecuteException e) {
                return new CommandStatus.ERROR<>(e);
            }
        }

        /**
         * Option when server responds with NOT_MODIFIED
         */
        public CommandStatus<?> onNotModified() {
            return new CommandStatus.NOT_MODIFIED<>();
        }

        public CommandStatus<?> onBadRequest(JSONObject response) {
            return new CommandStatus.ERROR_WITH_STATUS_CODE(HttpURLConnection.HTTP_BAD_REQUEST);
        }

        public abstract CommandStatus<?> onFolderAccessDenied();

        protected abstract String getResponseStatusImpl(final String response);

        public void processSignsAndTokens(final HttpResponse response) {
        }

    }

    @Override
    public OutputStream wrapOutputStream(OutputStream os) {
        // The wrapper is made on the first call and returned on later ones, and its byte count
        // feeds notifyOnTrafficSent.
        if (mStatisticalOutputStream == null) {
            mStatisticalOutputStream = new StatisticalOutputStream(os);
        }
        return mStatisticalOutputStream;
    }

    public boolean isRedirect(int statusCode) {
        // The non-short-circuit | only combines the comparisons: true for 300, 301, 302, 303, 304,
        // 305 and 307.
        return (statusCode == 307) |
                (statusCode == HttpURLConnection.HTTP_MOVED_PERM) |
                (statusCode == HttpURLConnection.HTTP_MOVED_TEMP) |
                (statusCode == HttpURLConnection.HTTP_MULT_CHOICE) |
                (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) |
                (statusCode == HttpURLConnection.HTTP_SEE_OTHER) |
                (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) |
                (statusCode == HttpURLConnection.HTTP_USE_PROXY);
    }

    /**
     * @return true if platform specific parameters are added to the request url
     */
    protected boolean needPlatformParams() {
        return true;
    }

    protected boolean isStringResponse() {
        // When false, logResponse neither decodes nor prints the body.
        return true;
    }

    @NonNull
    protected abstract T onPostExecuteRequest(HttpResponse response) throws PostExecuteException;

    protected NetworkService getNetworkService() {
        return mNetworkService;
    }

    public Context getContext() {
        return mContext;
    }

    protected int getStatusCode() {
        return mStatusCode.get();
    }

    protected ResponseDelegate getCustomDelegate() {
        return null;
    }

    @Nullable
    protected TransferListener getTrafficListener() {
        return null;
    }

    protected int getMaxAttemptCount() {
        // The loop body runs once before the check, so a value of 1 or less still means one
        // attempt.
        return MAX_ATTEMPT_COUNT;
    }
}
