// Stand-in for the Facebook Audience Network SDK' AdError (no ad network here); a() and b() are the names the code uses for the
// code and the message.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No Fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int a() {
        return errorCode;
    }

    public String b() {
        return errorMessage;
    }
}
