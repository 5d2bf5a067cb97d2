/*
 * Holds a footer sender as a display name and email, built either from a FooterContact as is or by
 * parsing an address string with AddressParser, taking the first token and falling back from
 * address to name.
 */
package ru.pelraro.logic.content;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import ru.pelraro.utils.address.AddressParser;
import ru.pelraro.utils.address.AddressToken;

/**
 * Holds a display name and an email address, either of which may be null.
 */
public class FooterAddress {

    private final String email;
    private final String displayName;

    private FooterAddress(String displayName, String email) {
        this.displayName = displayName;
        this.email = email;
    }

    @Nullable
    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    /**
     * Copies name and email straight from the contact, with no parsing or fallback.
     */
    public static FooterAddress of(@NonNull FooterContact footerContact) {
        return new FooterAddress(footerContact.getName(), footerContact.getEmail());
    }

    /**
     * Only the first address in the string is used. An empty or unparsable string gives both parts
     * as null.
     */
    public static FooterAddress parse(String address) {
        AddressToken addressToken = parseFirst(address);
        return new FooterAddress(addressToken.getDisplayName(), extractAddress(addressToken));
    }

    private static AddressToken parseFirst(String address) {
        AddressToken[] tokens;
        // tokens is assigned inside the condition; short-circuiting means the parser is not called
        // for a null or empty string, and an empty parse result also falls back to an all-null
        // token.
        return !TextUtils.isEmpty(address)
                && (tokens = AddressParser.parse(address)).length > 0
                ? tokens[0] : new AddressToken(null, null, null);
    }

    /**
     * Falls back to the display name when the token has no address. For example, "bob" parsed
     * alone becomes the email "bob".
     */
    private static String extractAddress(AddressToken addressToken) {
        String address = addressToken.getAddress();
        return TextUtils.isEmpty(address) ? addressToken.getDisplayName() : address;
    }
}
