/*
 * Describes how to reach a mail server: host and port, the transport security mode in Auth, and a
 * mutable sign-in mechanism that starts as PLAIN.
 */
package ru.pelraro.data.cmd.imap;

public class Endpoint {

    private final int port;
    private final String host;
    private final Auth auth;
    /**
     * The only mutable field. It is left out of equals, hashCode and toString, so two endpoints
     * that differ only in mechanism are equal.
     */
    private AuthMechanism mechanism;

    public Endpoint(String host, int port, Auth auth) {
        this.port = port;
        this.host = host;
        this.auth = auth;
        this.mechanism = AuthMechanism.PLAIN;
    }

    public void setMechanism(AuthMechanism mechanism) {
        this.mechanism = mechanism;
    }

    public AuthMechanism getMechanism() {
        return mechanism;
    }

    public int getPort() {
        return port;
    }

    public String getHost() {
        return host;
    }

    public Auth getAuth() {
        return auth;
    }

    @Override
    public String toString() {
        // For example, host "h", port 993 and SSL give "Endpoint{h:993, SSL}".
        return "Endpoint{" +
                "" + host + ":" + port +
                ", " + auth +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Endpoint endpoint = (Endpoint) o;

        if (port != endpoint.port) return false;
        // Host must be non-null for both equals and hashCode. Auth is an enum, so comparing by
        // reference is enough.
        if (!host.equals(endpoint.host)) return false;
        if (auth != endpoint.auth) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = port;
        result = 31 * result + host.hashCode();
        result = 31 * result + auth.hashCode();
        return result;
    }

    /**
     * The transport security mode used on the connection; it is part of endpoint equality.
     */
    public enum Auth {
        NONE,
        SSL,
        TLS
    }

    public enum AuthMechanism {
        PLAIN,
        XOAUTH2,
        ATOKEN
    }

}
