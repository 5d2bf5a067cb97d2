/*
 * Builds MessageLines from plain values, the app log history, or other MessageLines.
 */
package ru.pelraro.util.assertion;

import android.content.Context;

import ru.pelraro.util.assertion.Asserter.MessageLines;

public class Messages {

    public static MessageLines forApplication(Context context) {
        // Yields the "Application logs:" heading followed by every entry of the log buffer.
        return new ConcatMessages(new SingleMessage("Application logs:"), new LogHistoryMessages(context));
    }

    public static MessageLines of(Object message) {
        return new SingleMessage(message);
    }

    public static MessageLines joined(MessageLines... mes) {
        // Puts a newline between consecutive lines: [x] and [y, z] give x, "\n", y, "\n", z.
        return new SeparatedMessages(new ConcatMessages(mes), "\n");
    }
}
