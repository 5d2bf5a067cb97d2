package ru.pelraro.ui;

import ru.pelraro.ui.fragments.mailbox.MailboxBaseFragment;

/**
 * The window-less fragment an {@link AccessActivity} keeps under the "accessor_fragment" tag: the
 * access events of the activity run as its events, so they follow its lifecycle and survive
 * recreation.
 */
public class AccessActivityFragment extends MailboxBaseFragment {
}
