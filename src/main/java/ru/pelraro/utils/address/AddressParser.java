/*
 * Runs the platform Rfc822Tokenizer over the text and copies each token's name, address and
 * comment into an AddressToken, keeping the order of the list.
 */
package ru.pelraro.utils.address;

import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

/**
 * Splits an RFC 822 address list ("A <a@x.ru>, b@y.ru") into its addresses.
 */
public class AddressParser {

    private AddressParser() {
    }

    /**
     * An empty array for null or empty text.
     */
    public static AddressToken[] parse(CharSequence addresses) {
        if (addresses == null || addresses.length() == 0) {
            return new AddressToken[0];
        }
        // tokenize returns one token per address in the text.
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(addresses);
        AddressToken[] result = new AddressToken[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            result[i] = new AddressToken(tokens[i].getName(), tokens[i].getAddress(), tokens[i].getComment());
        }
        return result;
    }
}
