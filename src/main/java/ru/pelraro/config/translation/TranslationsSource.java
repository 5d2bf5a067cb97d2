/*
 * Factory for a command that loads translations and one that stores given translations.
 */
package ru.pelraro.config.translation;

import ru.pelraro.mailbox.cmd.Command;

public interface TranslationsSource {

    Command<?, Translations> createLoadCommand();

    Command<?, Boolean> createWriteCommand(Translations translations);

}
