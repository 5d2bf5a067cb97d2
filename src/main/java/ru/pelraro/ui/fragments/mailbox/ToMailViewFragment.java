package ru.pelraro.ui.fragments.mailbox;

/**
 * The letter screen for a letter of the sent folder (id 500000), which MailViewFactory picks by
 * the folder of the header info. It shows the letter as MailViewFragment does.
 */
public class ToMailViewFragment extends MailViewFragment {
}
