/*
 * Holds the to, cc and bcc address lists exactly as passed, without copying them, and joins them
 * on request.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.utils.address.AddressToken;

public class Recipients {
    private final List<AddressToken> toList;
    private final List<AddressToken> ccList;
    private final List<AddressToken> bccList;

    public Recipients(List<AddressToken> toList, List<AddressToken> ccList, List<AddressToken> bccList) {
        this.toList = toList;
        this.ccList = ccList;
        this.bccList = bccList;
    }

    public List<AddressToken> getToList() {
        return toList;
    }

    public List<AddressToken> getCcList() {
        return ccList;
    }

    public List<AddressToken> getBccList() {
        return bccList;
    }

    /**
     * All the addresses, to, cc and bcc in this order.
     */
    public List<AddressToken> getAddresses() {
        // Builds a new list on each call, so changing it leaves the stored lists alone; 1 to, 2 cc
        // and 0 bcc give 3 entries, duplicates kept.
        List<AddressToken> addresses = new ArrayList<>(toList);
        addresses.addAll(ccList);
        addresses.addAll(bccList);
        return addresses;
    }
}
