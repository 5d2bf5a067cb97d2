/*
 * Scans a range of picked thumbnails on the FILE_IO executor and returns the positions whose files
 * have no content.
 */
package ru.pelraro.logic.cmd;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.content.ThumbnailState;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.ThumbnailViewModel;
import ru.pelraro.utils.FileUtils;

public class ThumbnailsFilterCommand extends Command<ThumbnailState, List<Integer>> {

    public ThumbnailsFilterCommand(ThumbnailState thumbnailState) {
        super(thumbnailState);
    }

    @Nullable
    @Override
    protected List<Integer> onExecute(CommandContext context) {
        return findNonEmptyPositions(context);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("FILE_IO");
    }

    @Nullable
    protected List<Integer> findNonEmptyPositions(CommandContext context) {
        List<Integer> nonEmptyPosition = new ArrayList<Integer>();
        List<ThumbnailViewModel> thumbnails = getParams().getThumbnails();
        for (int index = getParams().getPosition(); index < getParams().getSize(); index++) {
            if (!isFileNotEmpty(thumbnails.get(index))) {
                nonEmptyPosition.add(index);
            }
        }
        return nonEmptyPosition;
    }

    /**
     * Reads the size from the URI path on each call, so every thumbnail checked costs a file
     * system lookup.
     */
    private static boolean isFileNotEmpty(ThumbnailViewModel thumbnail) {
        return FileUtils.getFileSize(thumbnail.getUri().getPath()) > 0;
    }
}
