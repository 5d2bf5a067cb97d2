/*
 * Converts between the server's escaped text and display text. parseAddress URL-decodes first and
 * then resolves HTML references, decode resolves the references only, and encode escapes text for
 * HTML. formatAddresses parses an address list and joins its display names, each stripped of
 * enclosing quotes by formatDisplayName.
 */
package ru.pelraro.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.utils.address.AddressParser;
import ru.pelraro.utils.address.AddressToken;

/**
 * Text of addresses and names as the server sends it (HTML-escaped) and as the app shows or
 * stores it.
 */
public class AddressUtils {
    /**
     * Matches the five named references and decimal or hex numeric ones such as &#65; or &#x41;.
     * Group 1 is the part between & and ;, and other names such as &nbsp; stay as they are.
     */
    private static final Pattern ENTITY = Pattern.compile("&(#[xX][0-9a-fA-F]+|#[0-9]+|amp|lt|gt|quot|apos);");

    private AddressUtils() {
    }

    /**
     * Turns HTML character references back into characters, e.g. "&lt;a@x.ru&gt;" into
     * "<a@x.ru>".
     */
    public static String decode(String text) {
        // Text without an ampersand cannot hold a reference, so the same string comes back without
        // running the matcher.
        if (text == null || text.indexOf('&') < 0) {
            return text;
        }
        Matcher matcher = ENTITY.matcher(text);
        // StringBuffer because appendReplacement takes one in the Java versions Android provides.
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String entity = matcher.group(1);
            String replacement;
            if ("amp".equals(entity)) {
                replacement = "&";
            } else if ("lt".equals(entity)) {
                replacement = "<";
            } else if ("gt".equals(entity)) {
                replacement = ">";
            } else if ("quot".equals(entity)) {
                replacement = "\"";
            } else if ("apos".equals(entity)) {
                replacement = "'";
            } else if (entity.charAt(1) == 'x' || entity.charAt(1) == 'X') {
                // Too many digits make Integer.parseInt throw NumberFormatException, and code
                // points beyond Unicode make Character.toChars throw IllegalArgumentException;
                // neither is caught in decode.
                replacement = new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
            } else {
                replacement = new String(Character.toChars(Integer.parseInt(entity.substring(1))));
            }
            // quoteReplacement keeps a "$" or "\" in the replacement from being read as a group
            // reference.
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        // Adds the text after the last match, or all of it if nothing matched.
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * The HTML-escaped form that decode reverses.
     */
    public static String encode(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Server text of an address (also of a subject or file name) as it is to be shown: the legacy
     * server sends it URL-encoded ("+" for a space) and HTML-escaped.
     */
    public static String parseAddress(String text) {
        try {
            // URL decoding turns "+" into a space and %xx sequences into UTF-8 bytes before HTML
            // decoding, e.g. "a%26amp%3Bb" becomes "a&amp;b" and then "a&b". A malformed %
            // sequence throws IllegalArgumentException, and then only HTML decoding is applied to
            // the raw text.
            return decode(text == null ? null : URLDecoder.decode(text, "UTF-8"));
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return decode(text);
        }
    }

    /**
     * Escapes backslashes and double quotes so the name can stand between quotes.
     */
    public static String encodeName(String name) {
        // Backslashes are escaped first so the ones added before quotes are not doubled again,
        // e.g. a"b becomes a\"b.
        return name == null ? null : name.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * The name without the quotes around it, e.g. Ann for "Ann".
     */
    public static String formatDisplayName(String name) {
        if (name == null) {
            return null;
        }
        String trimmed = name.trim();
        // Requires a quote at each end and at least two characters, so a lone quote is left alone.
        if (trimmed.length() >= 2 && trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
            trimmed = trimmed.substring(1, trimmed.length() - 1).trim();
        }
        // If nothing is left, as for a blank name or just two quotes, the original untrimmed name
        // is returned.
        return trimmed.isEmpty() ? name : trimmed;
    }

    /**
     * The display names of an address list joined by ", "; the text itself if it has no address.
     */
    public static String formatAddresses(String addresses) {
        AddressToken[] tokens = AddressParser.parse(addresses);
        if (tokens.length == 0) {
            return addresses;
        }
        StringBuilder result = new StringBuilder();
        for (AddressToken token : tokens) {
            String name = token.getDisplayName();
            // Addresses without a display name are skipped rather than shown by address; if none
            // has a name, the input comes back unchanged.
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            if (result.length() > 0) {
                result.append(", ");
            }
            result.append(formatDisplayName(name));
        }
        return result.length() > 0 ? result.toString() : addresses;
    }
}
