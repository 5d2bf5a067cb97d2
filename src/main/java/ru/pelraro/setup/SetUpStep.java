/*
 * One application start-up step, given the MailApplication in setUp. SetUpRegistry builds them.
 */
package ru.pelraro.setup;

import android.support.annotation.NonNull;

import ru.pelraro.MailApplication;

public interface SetUpStep {
    void setUp(@NonNull MailApplication application);
}
