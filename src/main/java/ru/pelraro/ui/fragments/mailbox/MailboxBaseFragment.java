/*
 * Mailbox screens get a getter that looks up the data manager from the current context on every
 * call.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.logic.content.impl.CommonDataManager;

/**
 * Base for the mailbox screens: an access fragment that reaches the data manager of the app.
 */
public abstract class MailboxBaseFragment extends AbstractAccessFragment {

    public CommonDataManager getDataManager() {
        return CommonDataManager.from(getContext());
    }
}
