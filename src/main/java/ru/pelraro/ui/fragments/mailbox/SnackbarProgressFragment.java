package ru.pelraro.ui.fragments.mailbox;

/**
 * The mail list screen's layer between the advertising list and the folder list fragment; the
 * folder list (MailsFragment) is its only kind.
 */
public abstract class SnackbarProgressFragment extends BaseAdvertisingFragment {
}
