package ru.pelraro.ui.fragments.mailbox;

/**
 * The controller of a letter's view, held by MailViewFragment. Nothing reads it yet.
 */
public class MailViewController {
}
