/*
 * Immutable holder of one parsed address that offers it as plain parts, as a short display text
 * and, through the platform Rfc822Token, as RFC 822 text.
 */
package ru.pelraro.utils.address;

import android.text.TextUtils;
import android.text.util.Rfc822Token;

/**
 * One address of an address list: the display name, the email address and the comment, any of
 * them may be null.
 */
public class AddressToken {
    private final String mName;
    private final String mAddress;
    private final String mComment;

    public AddressToken(String name, String address, String comment) {
        mName = name;
        mAddress = address;
        mComment = comment;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getEmail() {
        return mAddress;
    }

    /**
     * The name, or the address when there is no name.
     */
    public String getDisplayName() {
        // An empty name counts as missing, so the result is null only when the name is empty and
        // the address is null.
        return TextUtils.isEmpty(mName) ? mAddress : mName;
    }

    /**
     * "Name <address>", or just the address when there is no name.
     */
    public String toUserFriendlyString() {
        if (TextUtils.isEmpty(mName)) {
            return mAddress;
        }
        return TextUtils.isEmpty(mAddress) ? mName : mName + " <" + mAddress + ">";
    }

    /**
     * The RFC 822 form, with the name quoted as needed.
     */
    @Override
    public String toString() {
        return new Rfc822Token(mName, mAddress, mComment).toString();
    }
}
