/*
 * Background command that asks a ThumbnailSource for thumbnails with a given limit and turns them
 * into view models. Each model carries its file size, dimensions adjusted for rotation, and a
 * cache timestamp in seconds. The limit is stored as the command's params and read back in
 * loadThumbnailModels, and the work runs on the executor named "COMPUTATION".
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.filemanager.thumbsource.Thumbnail;
import ru.pelraro.filemanager.thumbsource.ThumbnailSource;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.utils.FileUtils;

public class ThumbnailsLoadCommand extends Command {

    private final ThumbnailSource thumbSource;

    public ThumbnailsLoadCommand(Integer limit, ThumbnailSource thumbSource) {
        super(limit);
        this.thumbSource = thumbSource;
    }

    @Override
    protected Object onExecute(CommandContext context) {
        return loadThumbnailModels(context);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("COMPUTATION");
    }

    protected ArrayList<ThumbnailViewModel> loadThumbnailModels(CommandContext context) {
        // getParams returns what the constructor passed to super, so the cast to Integer holds for
        // commands made through that constructor.
        return toViewModels(thumbSource.getThumbnailsLimit((Integer) getParams()));
    }

    private ArrayList<ThumbnailViewModel> toViewModels(List<Thumbnail> list) {
        ArrayList<ThumbnailViewModel> thumbnailViewModels = new ArrayList<>(list.size());
        for (Thumbnail thumb : list) {
            Thumbnail.ThumbnailKey key = thumb.getCacheKey();
            final int orientation = thumb.getOrientation();
            // File size is read from the URI's path, so it reflects the file on disk at load time.
            ThumbnailViewModel vm = new ThumbnailViewModel(thumb.getId(),
                    thumb.getUri(), FileUtils.getFileSize(thumb.getUri().getPath()),
                    rotatePoint(thumb.getDimensions(), orientation),
                    key == null ? -1L : toSeconds(key.getKeyValue()),
                    orientation);
            thumbnailViewModels.add(vm);
        }
        return thumbnailViewModels;
    }

    /**
     * Values up to 1000 ms become 1, and larger ones are truncated to whole seconds: 1500 gives 1
     * and 2999 gives 2. The result is never below 1, so it never collides with the -1 that marks a
     * missing key.
     */
    private long toSeconds(long keyValue) {
        return keyValue <= DateUtils.SECOND_IN_MILLIS ? 1 : TimeUnit.MILLISECONDS.toSeconds(keyValue);
    }

    /**
     * For orientations 90 and 270, x and y are swapped in place on the source's Point; null passes
     * through. Example: 4000x3000 at 90 becomes 3000x4000.
     */
    private Point rotatePoint(@Nullable Point dimensions, int orientation) {
        if (dimensions != null && (orientation == 270 || orientation == 90)) {
            int temp =  dimensions.x;
            dimensions.x = dimensions.y;
            dimensions.y = temp;
        }
        return dimensions;
    }

}
