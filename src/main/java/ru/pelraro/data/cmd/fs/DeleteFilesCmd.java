/*
 * Deletes each listed file or folder recursively, in list order, on the "FILE_IO" executor, and
 * returns OK, or ERROR on the first failure.
 */
package ru.pelraro.data.cmd.fs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.List;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.utils.FileUtils;

public class DeleteFilesCmd extends Command {

    public DeleteFilesCmd(List<File> filesToDelete) {
        super(filesToDelete);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext cxt) {
        return cxt.getExecutor("FILE_IO");
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext cxt) {
        return deleteFiles(cxt);
    }

    @Nullable
    protected CommandStatus<Void> deleteFiles(CommandContext cxt) {
        for (File file : (List<File>) getParams()) {
            try {
                FileUtils.deleteRecursive(file);
            } catch (IOException e) {
                // The loop stops here, so earlier entries stay deleted and later ones are left in
                // place; the ERROR result does not carry the exception.
                return new CommandStatus.ERROR<>();
            }
        }
        return new CommandStatus.OK<>();
    }

}
