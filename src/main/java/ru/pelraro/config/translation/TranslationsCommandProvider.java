/*
 * Disk-backed translations source whose load and write commands share one file, "trnsls" in the
 * app's files directory, so a write is what the next load reads.
 */
package ru.pelraro.config.translation;

import android.content.Context;

import java.io.File;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.util.AppFileStore;

public class TranslationsCommandProvider implements TranslationsSource {

    private String translationsPath;

    public TranslationsCommandProvider(Context context) {
        // The path is resolved once through AppFileStore.
        translationsPath = AppFileStore.getInstance(context).getFilesDirectory().getAbsolutePath() + File.separator + "trnsls";
    }

    @Override
    public Command<?, Translations> createLoadCommand() {
        return new ReadTranslationsFromDiskCommand(translationsPath);
    }

    @Override
    public Command<?, Boolean> createWriteCommand(Translations translations) {
        return new WriteTranslationsToDiskCommand(translations, translationsPath);
    }
}
