/*
 * Compose screen started from a shortcut; it builds a mail-to-myself fragment from this activity's
 * context alone.
 */
package ru.pelraro.ui.writemail;

import android.content.Context;

import ru.pelraro.ui.fragments.mailbox.newmail.MailToMyselfFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailFragment;

public class FromShortcutToMyselfMailActivity extends WriteActivity {

    @Override
    protected NewMailFragment createMailFragment() {
        return MailToMyselfFragment.create((Context) this);
    }
}
