/*
 * Exception for parse failures that can hold the token where parsing stopped, the token sequences
 * that were expected there and the printable image of each token kind. The three-argument
 * constructor builds a readable message from these before storing them. The other two constructors
 * leave the fields null and use either a default message or the one given.
 */
package ru.pelraro.logic.markdown;

public class ParseException extends Exception {
    private static final long serialVersionUID = 1L;
    public Token currentToken;
    public int[][] expectedTokenSequences;
    public String[] tokenImage;
    /**
     * Instance copy of the line separator. buildMessage is static and reads its own.
     */
    protected String eol = System.getProperty("line.separator", "\n");

    public ParseException(Token currentTokenVal,
                          int[][] expectedTokenSequencesVal,
                          String[] tokenImageVal) {
        super(buildMessage(currentTokenVal, expectedTokenSequencesVal, tokenImageVal));
        currentToken = currentTokenVal;
        expectedTokenSequences = expectedTokenSequencesVal;
        tokenImage = tokenImageVal;
    }

    public ParseException() {
        super();
    }

    public ParseException(String message) {
        super(message);
    }

    /**
     * Each expected sequence becomes one line of token images, followed by "..." when its last
     * kind is not 0. The longest sequence sets how many tokens after currentToken are echoed. For
     * example, expected {{3},{5,7}} gives maxSize 2, so up to two following tokens are printed,
     * stopping early at a kind-0 token. This needs currentToken.next to be non-null and every
     * sequence to be non-empty.
     */
    private static String buildMessage(Token currentToken, int[][] expected, String[] tokenImage) {
        String eol = System.getProperty("line.separator", "\n");
        StringBuffer expectedString = new StringBuffer();
        int maxSize = 0;
        for (int e = 0; e < expected.length; e++) {
            if (maxSize < expected[e].length) {
                maxSize = expected[e].length;
            }
            for (int j = 0; j < expected[e].length; j++) {
                expectedString.append(tokenImage[expected[e][j]]).append(' ');
            }
            if (expected[e][expected[e].length - 1] != 0) {
                expectedString.append("...");
            }
            expectedString.append(eol).append("    ");
        }
        Token tok = currentToken.next;
        String retval = "Encountered \"";
        for (int i = 0; i < maxSize; i++) {
            if (i != 0) retval += " ";
            if (tok.kind == 0) {
                retval += tokenImage[0];
                break;
            }
            retval += " " + tokenImage[tok.kind];
            retval += " \"";
            retval += add_escapes(tok.image);
            retval += " \"";
            tok = tok.next;
        }
        retval += "\" at line " + currentToken.next.beginLine + ", column " + currentToken.next.beginColumn;
        retval += "." + eol;
        if (expected.length == 1) {
            retval += "Was expecting:" + eol + "    ";
        } else {
            retval += "Was expecting one of:" + eol + "    ";
        }
        retval += expectedString;
        return retval;
    }

    /**
     * Makes token text printable for messages. NUL characters are dropped, common control
     * characters, quotes and the backslash get backslash escapes, and anything else outside 0x20
     * to 0x7e becomes a four-digit hex escape.
     */
    static String add_escapes(String str) {
        StringBuffer retval = new StringBuffer();
        char ch;
        for (int i = 0; i < str.length(); i++) {
            switch (str.charAt(i)) {
                case 0:
                    continue;
                case '\b':
                    retval.append("\\b");
                    continue;
                case '\t':
                    retval.append("\\t");
                    continue;
                case '\n':
                    retval.append("\\n");
                    continue;
                case '\f':
                    retval.append("\\f");
                    continue;
                case '\r':
                    retval.append("\\r");
                    continue;
                case '\"':
                    retval.append("\\\"");
                    continue;
                case '\'':
                    retval.append("\\\'");
                    continue;
                case '\\':
                    retval.append("\\\\");
                    continue;
                default:
                    if ((ch = str.charAt(i)) < 0x20 || ch > 0x7e) {
                        String s = "0000" + Integer.toString(ch, 16);
                        retval.append("\\u" + s.substring(s.length() - 4, s.length()));
                    } else {
                        retval.append(ch);
                    }
                    continue;
            }
        }
        return retval.toString();
    }

}
