/*
 * Joins a JSON array of recipient objects into one comma-separated list, each entry a
 * double-quoted display name followed by the email in angle brackets.
 */
package ru.pelraro.data.cmd.server.parser;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.utils.AddressUtils;

public class RecipientsFormatter {

    public static String formatRecipients(JSONArray recipients) throws JSONException {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < recipients.length(); i ++) {
            // Each element must be a JSONObject or the cast fails, and each must have an email,
            // which getString requires; name is optional, and optString turns an absent name into
            // an empty string.
            JSONObject recipient = (JSONObject) recipients.get(i);
            result.append('"');
            final String name = quoteName(recipient.optString("name"));
            result.append(name);
            result.append("\"");
            result.append(" <");
            result.append(recipient.getString("email"));
            result.append(">");
            // A comma goes only between entries, so an empty array gives an empty string.
            if (i < recipients.length() - 1) {
                result.append(",");
            }
        }
        return result.toString();
    }

    private static String quoteName(final String name) {
        // The name is encoded by AddressUtils.encodeName and then decoded by AddressUtils.decode,
        // but only when the encoded result is non-empty; otherwise it is returned unchanged.
        return decodeName(AddressUtils.encodeName(name));
    }

    private static String decodeName(String recipientname) {
        if (!TextUtils.isEmpty(recipientname)) {
            return AddressUtils.decode(recipientname);
        }
        return recipientname;
    }
}
