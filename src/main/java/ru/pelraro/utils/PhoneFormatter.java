/*
 * normalize strips a phone number down to '+' and digits with the platform PhoneNumberUtils;
 * format and formatForRequest both start from that normalized form, one grouping it for display
 * and the other dropping the '+'.
 */
package ru.pelraro.utils;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

/**
 * Phone numbers as typed, as stored (normalized: '+' and digits), as shown and as sent.
 */
public class PhoneFormatter {
    /**
     * Country whose rules group numbers that carry no country code.
     */
    private static final String DEFAULT_COUNTRY = "RU";

    private PhoneFormatter() {
    }

    /**
     * Only '+' and the digits, e.g. "+7 (916) 123-45-67" gives "+79161234567".
     */
    public static String normalize(String phone) {
        // Null and empty input are returned unchanged, so null stays null.
        return TextUtils.isEmpty(phone) ? phone : PhoneNumberUtils.normalizeNumber(phone);
    }

    /**
     * The number grouped for reading, e.g. "+7 916 123-45-67"; as given if it cannot be grouped.
     */
    public static String format(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return phone;
        }
        String formatted = PhoneNumberUtils.formatNumber(normalize(phone), DEFAULT_COUNTRY);
        return formatted != null ? formatted : phone;
    }

    /**
     * The digits alone, as the server takes them, e.g. "79161234567".
     */
    public static String formatForRequest(String phone) {
        String normalized = normalize(phone);
        return normalized == null ? null : normalized.replace("+", "");
    }
}
