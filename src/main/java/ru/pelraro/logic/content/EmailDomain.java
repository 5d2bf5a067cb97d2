/*
 * Wraps one domain string, with equality and hash based on that string, and offers a static helper
 * that cuts the domain out of an email address.
 */
package ru.pelraro.logic.content;

public class EmailDomain {

    private final String address;

    public EmailDomain(String address) {
        this.address = address;
    }

    public static String extractDomain(String address) {
        // The domain is taken as the part after the last '@'
        String[] split = address.split("@");
        // With split, "a@b@c" yields "c", and an address with no '@' comes back whole. A null
        // address throws NullPointerException.
        String provider = split[split.length - 1];
        return provider;
    }

    public String getAddress() {
        return address ;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EmailDomain that = (EmailDomain) o;

        return !(address != null ? !address.equals(that.address) : that.address != null);

    }

    @Override
    public int hashCode() {
        return address != null ? address.hashCode() : 0;
    }

}
