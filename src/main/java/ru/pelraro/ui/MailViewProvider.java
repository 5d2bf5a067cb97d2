/*
 * The result is marked Nullable, so callers check for a missing fragment before using it.
 */
package ru.pelraro.ui;

import android.support.annotation.Nullable;

import ru.pelraro.ui.fragments.mailbox.MailViewFragment;

/**
 * A screen showing a letter: hands out the fragment that shows it.
 */
public interface MailViewProvider {

    @Nullable
    MailViewFragment getMailViewFragment();
}
