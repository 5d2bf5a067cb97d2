/*
 * Turns an error reply body into a status code and a message, using stateless static parsing. It
 * returns null for text that is not a JSON object.
 */
package ru.pelraro.serverapi;

import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads what a Tornado reply says went wrong: {"status": 400, "body": {"error": "..."}} or
 * {"status": 500, "body": "internal_error"}.
 */
public class ErrorResponseParser {

    private ErrorResponseParser() {
    }

    /**
     * Null when the reply is no such object.
     */
    @Nullable
    public static ErrorData parse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            Object body = json.opt("body");
            String message;
            if (body instanceof JSONObject) {
                // Example: {"status":400,"body":{"error":"x"}} gives 400 and "x". A body object
                // without an "error" key gives the whole body as JSON text.
                message = ((JSONObject) body).optString("error", body.toString());
            } else {
                // A body string is used as it stands; a missing body gives "". Example:
                // {"status":500,"body":"internal_error"} gives 500 and "internal_error".
                message = body == null ? "" : String.valueOf(body);
            }
            // A reply without a status gets the code -1.
            return new ErrorData(json.optInt("status", -1), message);
        } catch (JSONException e) {
            return null;
        }
    }

    public static class ErrorData {
        public final int code;
        public final String message;

        public ErrorData(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public String toString() {
            return code + ": " + message;
        }
    }
}
