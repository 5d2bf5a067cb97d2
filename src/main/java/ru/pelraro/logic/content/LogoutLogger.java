/*
 * Reports each auth message through an Asserter created with the tag "logout". Each report adds
 * the message text and application details under a fixed title.
 */
package ru.pelraro.logic.content;

import android.content.Context;

import ru.pelraro.util.assertion.Asserter;
import ru.pelraro.util.assertion.AsserterFactory;
import ru.pelraro.util.assertion.Messages;

public class LogoutLogger implements AuthAccessProcessor.AuthMessageListener {

    private final Asserter log;

    public LogoutLogger(Context context) {
        log = AsserterFactory.create(context, "logout");
    }

    @Override
    public void onAuthMessage(String message, Context context) {
        // Parts are joined in this order: a label, the given message, then details drawn from the
        // passed context.
        log.report(
                "Logging out account",
                Messages.joined(
                        Messages.of("Profile data:"),
                        Messages.of(message),
                        Messages.forApplication(context)
                )
        );
    }
}
