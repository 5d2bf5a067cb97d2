/*
 * Supplies disk-backed read and write commands for helper states. Both point at one file named
 * "helpers" in the app's internal files directory. Each call returns a fresh command, and nothing
 * touches the disk until the caller executes it.
 */
package ru.pelraro.logic.helpers;

import android.content.Context;
import android.util.SparseArray;

import java.io.File;
import java.util.Map;

import ru.pelraro.mailbox.cmd.Command;

public class FileHelpersStorage implements HelpersStorage {

    private final String filePath;

    public FileHelpersStorage(Context context) {
        filePath = context.getFilesDir().getAbsolutePath() + File.separator + "helpers";
    }

    @Override
    public Command<String, Map<String, SparseArray<HelperState>>> createReadCommand() {
        return new ReadHelpersFromDiskCommand(filePath);
    }

    @Override
    public Command<?, Boolean> createWriteCommand(Map<String, SparseArray<HelperState>> helperStates) {
        return new UpdateHelpersOnDiskCommand(helperStates, filePath);
    }

}
