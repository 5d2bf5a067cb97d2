package ru.pelraro.ui.fragments.mailbox;

/**
 * Binds a letter's content to its views, held by MailViewFragment. Nothing reads it yet.
 */
public class ContentBinder {
}
