/*
 * Compose screen prefilled from NewMailParameters read from the intent. Subclasses override
 * createFragment to choose the fragment type, or getDomain to change where the parameters come
 * from.
 */
package ru.pelraro.ui.writemail;

import android.os.Bundle;

import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.mailbox.newmail.FilledMailFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailFragment;

public class FilledMailActivity extends WriteActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendAccessEvent(new BaseMailActivity.ChangeAccountAccessEvent(getAccessorFragment()));
    }

    protected NewMailParameters getDomain() {
        // A missing extra gives null, so subclasses then receive a null domain.
        return (NewMailParameters) getIntent().getSerializableExtra("extra_new_mail_params");
    }

    @Override
    protected NewMailFragment createMailFragment() throws AccessibilityException {
        return createFragment(getDomain());
    }

    protected NewMailFragment createFragment(NewMailParameters domain) {
        return FilledMailFragment.newInstance(domain, new SelectMailContent.ContentType[0]);
    }

    // true when the screen was opened from the folder with id 500000
    public boolean isOpenedFromSpecialFolder() {
        // The -1 default never matches, so a missing extra yields false.
        return getIntent().getLongExtra("previous_folder", -1L) == 500000L;
    }
}
