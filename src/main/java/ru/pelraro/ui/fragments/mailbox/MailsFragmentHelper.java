/*
 * prepare has an empty body, so calling it changes nothing.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.NonNull;

public final class MailsFragmentHelper {

    public static void prepare(@NonNull MailsFragment fragment) {
    }
}
