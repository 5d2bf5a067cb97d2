/*
 * Compose screen whose fragment is built directly from the intent extras, without the parsed
 * new-mail parameters its parent uses.
 */
package ru.pelraro.ui.writemail;

import android.os.Bundle;
import android.view.WindowManager;

import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.ui.fragments.mailbox.newmail.EditNewMailFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailFragment;

public class EditNewMailActivity extends FilledMailActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the system to dismiss a non-secure keyguard while this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    protected NewMailFragment createMailFragment() throws AccessibilityException {
        return EditNewMailFragment.newInstance(getIntent().getExtras());
    }
}
