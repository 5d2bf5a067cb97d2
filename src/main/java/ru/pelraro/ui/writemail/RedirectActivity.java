/*
 * Compose screen for redirecting an existing message, built from the parent's intent parameters
 * with a redirect fragment.
 */
package ru.pelraro.ui.writemail;

import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.ui.fragments.mailbox.newmail.MailRedirectFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailFragment;

public class RedirectActivity extends FilledMailActivity {

    @Override
    protected NewMailFragment createFragment(NewMailParameters domain) {
        return MailRedirectFragment.create(domain);
    }

}
