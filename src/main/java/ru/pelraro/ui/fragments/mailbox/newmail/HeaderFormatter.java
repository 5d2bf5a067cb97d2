/*
 * Formats quoted-header pieces either for a plain text editor or for HTML shown in a WebView.
 * EDIT_TEXT passes the subject and addresses through unchanged and uses a newline. HTML_VIEW
 * escapes text, uses a br tag and turns an address into a mailto link.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.text.TextUtils;

import ru.pelraro.utils.address.AddressParser;
import ru.pelraro.utils.address.AddressToken;

public enum HeaderFormatter {
    EDIT_TEXT {
        @Override
        public String newLineSequence() {
            return "\n";
        }

        @Override
        public String formatSubject(String subject) {
            return subject;
        }

        @Override
        public String formatAddress(String address) {
            return address;
        }
    },
    HTML_VIEW {

        @Override
        public String newLineSequence() {
            return "<br/>";
        }

        @Override
        public String formatSubject(String subject) {
            return htmlEscape(subject);
        }

        // Only the first parsed address is used. If its name is empty or equal to the address, the
        // result is just the link; otherwise it is the escaped name, a space, then the link. If
        // parsing yields no tokens, the escaped raw string is returned, and the link itself is
        // empty when the token has no address.
        @Override
        public String formatAddress(String address) {
            AddressToken token = parseFirstAddress(address);
            if (token != null) {
                if (TextUtils.isEmpty(token.getName()) || TextUtils.equals(token.getName(), token.getAddress())) {
                    return formatAddressLink(token);
                } else {
                    return htmlEscape(token.getName()) + " " + formatAddressLink(token);
                }
            } else {
                return htmlEscape(address);
            }
        }

        private AddressToken parseFirstAddress(String address) {
            AddressToken[] tokens = AddressParser.parse(address);
            return tokens.length > 0 ? tokens[0] : null;
        }

        private String formatAddressLink(AddressToken token) {
            return !TextUtils.isEmpty(token.getAddress())
                    ? "<a href=\"mailto:" + htmlEscape(token.getAddress()) + "\">" + htmlEscape(token.getAddress()) + "</a>"
                    : "";
        }
    };

    /**
     * TextUtils.htmlEncode escapes the angle brackets, the ampersand and both quote characters, so
     * this output is safe inside both text and href attributes.
     */
    private static String htmlEscape(String address) {
        return TextUtils.htmlEncode(address);
    }

    public abstract String newLineSequence();

    public abstract String formatSubject(String subject);

    public abstract String formatAddress(String address);
}
