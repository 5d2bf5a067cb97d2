package ru.pelraro.ui.fragments.mailbox;

/**
 * The inner state of a letter's view, held by MailViewFragment. Nothing reads it yet.
 */
public class InnerState {
}
