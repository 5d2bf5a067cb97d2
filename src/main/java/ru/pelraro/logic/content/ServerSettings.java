/*
 * Immutable description of one mail server endpoint: protocol, host, port, SSL and STARTTLS flags,
 * and a path. Values are collected in the mutable Builder, and build passes the builder to the
 * protected constructor, which fixes them. equals and hashCode cover all six fields, so
 * AccountSettings compares server lists by value.
 */
package ru.pelraro.logic.content;

public class ServerSettings {

    private final String protocol;
    private final String host;
    private final int port;
    private final boolean ssl;
    private final boolean startTls;
    private final String path;

    /**
     * Protected, so only the Builder or a subclass can create instances. Fields are copied once
     * here, so later changes to the builder do not affect an object already built.
     */
    protected ServerSettings(Builder builder) {
        protocol = builder.protocol;
        host = builder.host;
        port = builder.port;
        ssl = builder.ssl;
        startTls = builder.startTls;
        path = builder.path;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean isSsl() {
        return ssl;
    }

    public boolean isStartTls() {
        return startTls;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // ServerSettings, even when all fields match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ServerSettings that = (ServerSettings) o;

        if (port != that.port) {
            return false;
        }
        if (ssl != that.ssl) {
            return false;
        }
        if (startTls != that.startTls) {
            return false;
        }
        if (protocol != null ? !protocol.equals(that.protocol) : that.protocol != null) {
            return false;
        }
        if (host != null ? !host.equals(that.host) : that.host != null) {
            return false;
        }
        return path != null ? path.equals(that.path) : that.path == null;

    }

    @Override
    public int hashCode() {
        int result = protocol != null ? protocol.hashCode() : 0;
        result = 31 * result + (host != null ? host.hashCode() : 0);
        result = 31 * result + port;
        result = 31 * result + (ssl ? 1 : 0);
        result = 31 * result + (startTls ? 1 : 0);
        result = 31 * result + (path != null ? path.hashCode() : 0);
        return result;
    }

    /**
     * Unset fields keep Java defaults: protocol, host and path are null, port is 0 and both flags
     * are false. build does no validation, so such values pass straight into the settings.
     */
    public static class Builder {
        private String protocol;
        private String host;
        private int port;
        private boolean ssl;
        private boolean startTls;
        private String path;

        public Builder setProtocol(String protocol) {
            this.protocol = protocol;
            return this;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setPort(int port) {
            this.port = port;
            return this;
        }

        public Builder setSsl(boolean ssl) {
            this.ssl = ssl;
            return this;
        }

        public Builder setStartTls(boolean startTls) {
            this.startTls = startTls;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        /**
         * Each call creates a new instance, so one builder can produce several settings objects
         * with a field changed between builds.
         */
        public ServerSettings build() {
            return new ServerSettings(this);
        }
    }
}
