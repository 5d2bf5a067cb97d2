/*
 * Compose screen for forwarding; it reuses the parent's intent parameters and creates a forward
 * fragment from them.
 */
package ru.pelraro.ui.writemail;

import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.ui.fragments.mailbox.newmail.ForwardMailFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailFragment;

public class ForwardActivity extends FilledMailActivity {

    @Override
    protected NewMailFragment createFragment(NewMailParameters domain) {
        return ForwardMailFragment.newInstance(domain);
    }
}
