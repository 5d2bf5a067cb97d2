/*
 * Reply compose screen that reads extra smart-reply parameters from the intent. It picks one of
 * two smart-reply fragments depending on where the screen was opened from.
 */
package ru.pelraro.ui.writemail;

import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.ui.fragments.mailbox.SmartReplyFragmentParams;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.SmartReplyMailFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.SmartReplyNewMailFragment;

public class ReplyActivity extends FilledMailActivity {

    private SmartReplyFragmentParams getSmartReplyParams() {
        return (SmartReplyFragmentParams) getIntent().getSerializableExtra("extra_smart_reply_params");
    }

    @Override
    protected NewMailFragment createFragment(NewMailParameters domain) {
        // The smart-reply parameters are read from the intent on each call and are null when the
        // extra is absent.
        return isOpenedFromSpecialFolder()
                ? SmartReplyMailFragment.create(domain, getSmartReplyParams())
                : SmartReplyNewMailFragment.createSmartReplyFragment(domain, getSmartReplyParams());
    }
}
