/*
 * Passes AppConfig.isBetaBuild to a_2.a once, synchronously, during setup.
 */
package ru.pelraro.setup;

import me.leolin.shortcutbadger.a_2;

import ru.pelraro.MailApplication;
import ru.pelraro.mailapp.AppConfig;

class ShortcutBadgeSetup implements SetUpStep {
    @Override
    public void setUp(MailApplication application) {
        a_2.a(AppConfig.isBetaBuild);
    }
}
