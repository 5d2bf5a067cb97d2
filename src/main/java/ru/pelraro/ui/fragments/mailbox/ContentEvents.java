package ru.pelraro.ui.fragments.mailbox;

/**
 * The content events of a letter's view, held by MailViewFragment. Nothing reads it yet.
 */
public class ContentEvents {
}
