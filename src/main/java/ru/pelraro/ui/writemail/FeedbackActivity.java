/*
 * Compose screen for feedback; its fragment takes nothing from the intent.
 */
package ru.pelraro.ui.writemail;

import ru.pelraro.ui.fragments.mailbox.newmail.FeedbackFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailFragment;

public class FeedbackActivity extends WriteActivity {

    @Override
    protected NewMailFragment createMailFragment() {
        return FeedbackFragment.newInstance();
    }
}
