/*
 * Maps the server's auth_type names onto the three confirmation kinds.
 */
package ru.pelraro.auth.request;

/**
 * How an account confirms a login: by its password, by a code in an SMS, or by a push to a device
 * where it is logged in.
 */
public enum AuthType {
    PASSWORD,
    SMS,
    PUSH;

    /**
     * The type of the server's name for it; PASSWORD for a name it does not know.
     */
    public static AuthType fromName(String name) {
        // The comparison ignores case, so "SMS" and "sms" both give SMS; a null name matches
        // nothing and falls through to PASSWORD.
        for (AuthType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return PASSWORD;
    }
}
