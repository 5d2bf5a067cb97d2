/*
 * Builds JavaMail sessions for an account's incoming IMAP endpoint or outgoing SMTP endpoint.
 * create picks the endpoint through getEndpoint, and createProperties keys every property with the
 * protocol name from getTransportName, so IMAP over implicit SSL gives keys such as
 * "mail.imaps.port" while SMTP always gives "mail.smtp.*". SMTP adds host, authentication and
 * quitwait settings on top of the shared ones.
 */
package ru.pelraro.data.cmd.imap;

import android.support.annotation.NonNull;

import java.util.Properties;

import javax.mail.Session;

enum SessionFactory {
    IMAP {
        @Override
        public String getTransportName(ImapCredentials credentials) {
            // Only implicit SSL uses the secure protocol name, otherwise the plain one is used, and
            // every property key below is prefixed with this name.
            return credentials.getIncomingEndpoint().getAuth() == Endpoint.Auth.SSL ? "imaps" : "imap";
        }

        @Override
        protected Endpoint getEndpoint(ImapCredentials credentials) {
            return credentials.getIncomingEndpoint();
        }
    },
    SMTP {
        @Override
        protected Endpoint getEndpoint(ImapCredentials credentials) {
            return credentials.getOutgoingEndpoint();
        }

        @Override
        @NonNull
        protected Properties createProperties(ImapCredentials credentials, Endpoint endpoint) {
            Properties properties = super.createProperties(credentials, endpoint);
            String protocol = getTransportName(credentials);
            properties.setProperty("mail." + protocol + ".host", getEndpoint(credentials).getHost());
            properties.setProperty("mail." + protocol + ".auth", Boolean.TRUE.toString());
            // With quitwait false, closing the transport does not wait for the server's reply to
            // QUIT.
            properties.setProperty("mail." + protocol + ".quitwait", Boolean.FALSE.toString());
            return properties;
        }

        @Override
        public String getTransportName(ImapCredentials credentials) {
            return "smtp";
        }
    };

    static {
        // Runs once when the enum is initialised, before any session is made, and sets a JVM-wide
        // property telling JavaMail to decode encoded attachment file names.
        System.setProperty("mail.mime.decodefilename", Boolean.TRUE.toString());
    }

    public Session create(ImapCredentials credentials) {
        return Session.getInstance(createProperties(credentials, getEndpoint(credentials)));
    }

    protected abstract Endpoint getEndpoint(ImapCredentials credentials);

    @NonNull
    protected Properties createProperties(ImapCredentials credentials, Endpoint endpoint) {
        Properties props = new Properties();
        String protocol = getTransportName(credentials);
        // The port is read through getEndpoint while the security and mechanism settings use the
        // endpoint argument; create passes that same endpoint, so they agree.
        props.setProperty("mail." + protocol + ".port", String.valueOf(getEndpoint(credentials).getPort()));
        // Example: TLS on the incoming endpoint keeps the name "imap" and sets
        // "mail.imap.starttls.enable" to true, while SSL switches to "imaps" and sets
        // "mail.imaps.ssl.enable".
        switch (endpoint.getAuth()) {
            case SSL: {
                props.put("mail." + protocol + ".ssl.enable", Boolean.TRUE.toString());
                break;
            }
            case TLS: {
                props.put("mail." + protocol + ".starttls.enable", Boolean.TRUE.toString());
                break;
            }
            case NONE: {
                props.put("mail." + protocol + ".ssl.enable", Boolean.FALSE.toString());
                break;
            }
        }
        props.put("mail." + protocol + ".appendbuffersize", "4096");
        props.put("mail." + protocol + ".peek", Boolean.TRUE.toString());
        // The mechanism's enum name becomes the only entry in the list, limiting JavaMail to that
        // one mechanism.
        props.put("mail." + protocol + ".auth.mechanisms", endpoint.getMechanism().name());
        return props;
    }

    public abstract String getTransportName(ImapCredentials credentials);
}
