/*
 * Holds the per-request upload hooks. A Request keeps the context it was made with and the
 * connection bound to it, and subclasses override setContentLength to learn the body size.
 */
package ru.pelraro.serverapi;

import android.content.Context;

import ru.pelraro.network.service.NetworkService;

/**
 * What a request does with its connection as its body goes out.
 */
public class HttpUploader {

    private HttpUploader() {
    }

    public static class Request {
        private final Context context;
        private NetworkService connection;

        public Request(Context context) {
            this.context = context;
        }

        /**
         * Package-private, so only code in this package attaches the connection. getConnection
         * returns null until this has been called.
         */
        void bind(NetworkService connection) {
            this.connection = connection;
        }

        protected Context getContext() {
            return context;
        }

        protected NetworkService getConnection() {
            return connection;
        }

        /**
         * Told the length of the body before it is sent; by default the connection measures the
         * body itself.
         */
        public void setContentLength(long contentLength) {
        }
    }
}
