/*
 * File-write command that stores a Translations object at a path, turning it into text through
 * getContent. onExecute goes through executeWrite, which creates the parent directory before the
 * inherited write so a missing folder does not stop it.
 */
package ru.pelraro.config.translation;

import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;

import ru.pelraro.data.cmd.fs.WriteFileCommand;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.utils.FileUtils;

public class WriteTranslationsToDiskCommand extends WriteFileCommand {

    @SuppressWarnings("unchecked")
    public WriteTranslationsToDiskCommand(Translations translations, String path) {
        super(path, translations);
    }

    @Nullable
    @Override
    protected String getContent(Object content) {
        return getContent((Translations)content);
    }

    @Override
    protected Object onExecute(CommandContext context) {
        return executeWrite(context);
    }

    @Nullable
    protected String getContent(Translations content) {
        return content.getLocale();
    }

    @Override
    protected Boolean executeWrite(CommandContext context) {
        try {
            String path = ((WriteFileParams) getParams()).getPath();
            // A failure to create the directory is ignored and the write still runs, leaving any
            // error to the inherited write.
            FileUtils.prepareDirectory(new File(path).getParentFile());
        } catch (IOException e) {
            //ignore
        }
        return super.executeWrite(context);
    }
}
