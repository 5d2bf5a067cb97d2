/*
 * Immutable login, password and optional incoming and outgoing endpoints for an IMAP account,
 * built only through the nested Builder. The builder rejects a missing login or password, so
 * equals and hashCode use both without null checks and treat only the endpoints as nullable.
 */
package ru.pelraro.data.cmd.imap;

class ImapCredentials {
    private final String login;
    private final String password;
    private final Endpoint incomingEndpoint;
    private final Endpoint outgoingEndpoint;

    private ImapCredentials(String login, String password, Endpoint incomingEndpoint, Endpoint outgoingEndpoint) {
        this.login = login;
        this.password = password;
        this.incomingEndpoint = incomingEndpoint;
        this.outgoingEndpoint = outgoingEndpoint;
    }

    public Endpoint getIncomingEndpoint() {
        return incomingEndpoint;
    }

    public Endpoint getOutgoingEndpoint() {
        return outgoingEndpoint;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so an instance of a subclass is never equal to an
        // ImapCredentials.
        if (o == null || getClass() != o.getClass()) return false;

        ImapCredentials that = (ImapCredentials) o;

        if (!login.equals(that.login)) return false;
        if (!password.equals(that.password)) return false;
        if (outgoingEndpoint != null ? !outgoingEndpoint.equals(that.outgoingEndpoint) : that.outgoingEndpoint != null)
            return false;
        // A null endpoint equals only a null endpoint.
        return !(incomingEndpoint != null ? !incomingEndpoint.equals(that.incomingEndpoint) : that.incomingEndpoint != null);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals with the usual multiplier 31, so equal credentials
        // get equal hashes.
        int result = login.hashCode();
        result = 31 * result + password.hashCode();
        result = 31 * result + (outgoingEndpoint != null ? outgoingEndpoint.hashCode() : 0);
        result = 31 * result + (incomingEndpoint != null ? incomingEndpoint.hashCode() : 0);
        return result;
    }

    /**
     * Mutable staging object: each setter returns the builder for chaining, and the last call for
     * a field wins.
     */
    public static class Builder {
        private String login;
        private String password;
        private Endpoint incomingEndpoint;
        private Endpoint outgoingEndpoint;

        private Builder() {
        }

        public Builder setLogin(String login) {
            this.login = login;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setIncomingEndpoint(Endpoint incomingEndpoint) {
            this.incomingEndpoint = incomingEndpoint;
            return this;
        }

        public Builder setOutgoingEndpoint(Endpoint outgoingEndpoint) {
            this.outgoingEndpoint = outgoingEndpoint;
            return this;
        }

        public ImapCredentials build() {
            // Only null fails; an empty login or password passes, and endpoints are not checked at
            // all.
            requireSet(login, "Login");
            requireSet(password, "Password");
            return new ImapCredentials(login, password, incomingEndpoint, outgoingEndpoint);
        }

        private void requireSet(String value, String fieldName) {
            if (value == null) {
                // For example the message reads "Password should be set".
                throw new NullPointerException(fieldName + " should be set");
            }
        }
    }
}
