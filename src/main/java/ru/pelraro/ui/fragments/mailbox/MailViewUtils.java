/*
 * Resets a mail view fragment's header-driven state by passing it an empty header map.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.List;

public final class MailViewUtils {

    public static void resetParameters(@NonNull MailViewFragment mailViewFragment) {
        mailViewFragment.onHeadersLoaded(Collections.<String, List<String>>emptyMap());
    }
}
