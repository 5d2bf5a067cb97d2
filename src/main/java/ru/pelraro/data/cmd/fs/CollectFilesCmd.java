/*
 * Gathers every non-directory file found under the given folders, at any depth, into one set, on
 * the "FILE_IO" executor.
 */
package ru.pelraro.data.cmd.fs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;

public class CollectFilesCmd extends Command {

    public CollectFilesCmd(@NonNull Collection<File> filesAndFolders) {
        // Copying into a HashSet drops repeated inputs before the walk starts.
        super(new HashSet<>(filesAndFolders));
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext cxt) {
        return cxt.getExecutor("FILE_IO");
    }

    @Nullable
    @Override
    protected Object onExecute(@NonNull CommandContext cxt) {
        return collectFiles(cxt);
    }

    @Nullable
    protected Set<File> collectFiles(@NonNull CommandContext cxt) {
        Set<File> files = new HashSet<>();
        for (File file : (Collection<File>) getParams()) {
            // The result is a set, so a file reached twice counts once, as when both a folder and
            // one of its subfolders are given.
            files.addAll(listFilesRecursive(file));
        }
        return files;
    }

    protected List<File> listFilesRecursive(File dir) {
        final File[] files = dir.listFiles();
        // A plain file passed in as input lists as null and adds nothing; only files inside
        // folders are collected, and folders themselves never appear in the result.
        if (files == null) {
            return Collections.emptyList();
        }
        List<File> filesList = new ArrayList<>();
        for (File file : files) {
            if (file.isDirectory()) {
                filesList.addAll(listFilesRecursive(file));
            } else {
                filesList.add(file);
            }
        }
        return filesList;
    }

}
