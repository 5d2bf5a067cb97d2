/*
 * Allows the reply action only when the host's current mail view shows a message with more than
 * one recipient; the host is looked up on attach and released on detach.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;

import ru.pelraro.ui.MailViewProvider;
import ru.pelraro.utils.ActivityLocator;

public class ReplyMessageMenuFragment extends AbstractMailboxFragment {

    private MailViewProvider mailViewHost;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mailViewHost = ActivityLocator.locate(activity, MailViewProvider.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mailViewHost = null;
    }

    @Override
    protected boolean canReply() {
        // False whenever the host has no mail view fragment.
        return getMailView() != null && getMailView().hasMultipleRecipients();
    }

    private MailViewFragment getMailView() {
        return mailViewHost.getMailViewFragment();
    }

}
