/*
 * Loads an image preview the way PreviewStreamCommand does, but wraps the parent's host provider.
 * Requests keep the parent's URL builder and user agent, while signing and platform parameters add
 * nothing. One constructor takes an output stream and the other does not.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;

import java.io.OutputStream;

import ru.pelraro.imageloader.cmd.LoadPreviewCommand;
import ru.pelraro.imageloader.cmd.PreviewStreamCommand;
import ru.pelraro.network.RequestConfig;

public class PreviewImageLoadCommand extends PreviewStreamCommand {

    /**
     * Forwards only the URL builder and user agent to the wrapped config.
     */
    private static class HostProviderWrapper implements RequestConfig {
        private RequestConfig delegate;

        private HostProviderWrapper(RequestConfig requestConfig) {
            delegate = requestConfig;
        }

        /**
         * Empty, so no signature is added to the preview URL.
         */
        @Override
        public void sign(Uri.Builder builder, RequestConfig.SigningKeyProvider signer) {
        }

        /**
         * Empty, so no platform-specific parameters are added to the preview URL.
         */
        @Override
        public void getPlatformSpecificParams(Uri.Builder builder) {
        }

        @Override
        public Uri.Builder getUrlBuilder() {
            return delegate.getUrlBuilder();
        }

        @Override
        public String getUserAgent() {
            return delegate.getUserAgent();
        }
    }

    public PreviewImageLoadCommand(OutputStream stream, Context context, LoadPreviewCommand.Params params, int size) {
        super(stream, context, params, size);
    }

    public PreviewImageLoadCommand(Context context, LoadPreviewCommand.Params params, int size) {
        super(context, params, size);
    }

    @Override
    protected RequestConfig getHostProvider() {
        // A new wrapper is built around the parent's provider on each call.
        return new HostProviderWrapper(super.getHostProvider());
    }
}
