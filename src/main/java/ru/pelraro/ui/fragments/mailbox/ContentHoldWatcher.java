package ru.pelraro.ui.fragments.mailbox;

/**
 * Watches the folder content a letter view holds, held by MailViewFragment. Nothing reads it yet.
 */
public class ContentHoldWatcher {
}
