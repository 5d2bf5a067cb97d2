/*
 * Prepares an avatar image: it compresses the source to maxSize when needed, decodes the image
 * into a Drawable, reads its EXIF orientation, and returns OK with a ResizeResult. When
 * compression fails, it returns ERROR with a ChangeAvatarError. The work runs on the executor
 * named FILE_IO. executeResize sets resizeStatus and compressedPath, which buildErrorStatus and
 * decodeStatus then read, so those helpers depend on executeResize having run first.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import ru.pelraro.logic.content.ChangeAvatarError;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.utils.resize.FileInputStreamWrapper;
import ru.pelraro.utils.resize.ImageResizeUtils;
import ru.pelraro.utils.resize.InputStreamWrapper;

public class ResizeAvatarCommand extends Command {
    private final Context context;
    /**
     * Set only when compression produced a file; otherwise the result's path stays null.
     */
    private String compressedPath;
    private ImageResizeUtils.Status resizeStatus;
    private ChangeAvatarError resizeError;

    @Override
    protected Object onExecute(CommandContext ctx) {
        return executeResize(ctx);
    }

    public static class ResizeParams {

        private final InputStreamWrapper source;
        /**
         * Passed unchanged to the compressor, which compares the image against it.
         */
        private final int maxSize;

        public ResizeParams(InputStreamWrapper source, int maxSize) {
            this.source = source;
            this.maxSize = maxSize;
        }

    }

    public ResizeAvatarCommand(Context context, ResizeParams params) {
        super(params);
        this.context = context;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext ctx) {
        return ctx.getExecutor("FILE_IO");
    }

    protected CommandStatus<?> executeResize(CommandContext statusResolver){
        final ImageResizeUtils.ImageCompressor compressor = new ImageResizeUtils.ImageCompressor(((ResizeParams) getParams()).source);
        resizeStatus = compressor.compress(context, ((ResizeParams) getParams()).maxSize);
        if (resizeStatus.equals(ImageResizeUtils.Status.COMPRESSED)) {
            compressedPath = compressor.getCompressedPath();
            // Example: a COMPRESSED status with no path still leads to an error, and because the
            // status is COMPRESSED, buildErrorStatus maps it to AVATAR_IMAGE_SIZE_LIMIT_EXCEEDED.
            if (compressedPath == null) {
                return buildErrorStatus();
            }
            return decodeStatus(new FileInputStreamWrapper(compressedPath));
        } else if (resizeStatus.equals(ImageResizeUtils.Status.NO_NEED_COMPRESS)){
            // No compression needed, so the original source is decoded and its file path is used
            // to read the orientation.
            return decodeStatus(((ResizeParams) getParams()).source);
        } else {
            return buildErrorStatus();
        }
    }

    protected CommandStatus<?> buildErrorStatus() {
        // Maps IMAGE_SIZE_TOO_SMALL to PHOTO_TOO_SMALL and CANT_OPEN_SOURCE_FILE to
        // UNKNOWN_FORMAT; every other status becomes AVATAR_IMAGE_SIZE_LIMIT_EXCEEDED.
        if (resizeStatus.equals(ImageResizeUtils.Status.IMAGE_SIZE_TOO_SMALL)) {
            resizeError = ChangeAvatarError.PHOTO_TOO_SMALL;
        } else if (resizeStatus.equals(ImageResizeUtils.Status.CANT_OPEN_SOURCE_FILE)) {
            resizeError = ChangeAvatarError.UNKNOWN_FORMAT;
        } else {
            resizeError = ChangeAvatarError.AVATAR_IMAGE_SIZE_LIMIT_EXCEEDED;
        }

        if(resizeError != null) {
            return new CommandStatus.ERROR<>(resizeError);
        } else {
            return new CommandStatus.ERROR<>();
        }
    }

    private CommandStatus<?> decodeStatus(InputStreamWrapper wrapper) {
        InputStream byteStream = null;
        try {
            byteStream = wrapper.openInputStream(context);
            Drawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(byteStream));
            // The orientation is read from the wrapper's file path, which is the compressed file
            // or the original source.
            int orientation = ImageResizeUtils.readExifOrientation(wrapper.getFilePath());
            return new CommandStatus.OK<>(new ResizeResult(drawable, compressedPath, orientation, wrapper));
        } catch (FileNotFoundException e) {
            return new CommandStatus.ERROR<>(e);
        } finally {
            // The stream is always closed; a failure to close is only printed and does not change
            // the returned status.
            if (byteStream != null) {
                try {
                    byteStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static class ResizeResult {
        private final Drawable drawable;
        private final String path;
        private final int orientation;
        private final InputStreamWrapper source;

        /**
         * The source wrapper is kept next to the path so that the result records which input was
         * decoded.
         */
        public ResizeResult(Drawable drawable, String path, int orientation, InputStreamWrapper source) {
            this.drawable = drawable;
            this.path = path;
            this.orientation = orientation;
            this.source = source;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public String getPath() {
            return path;
        }

        public int getOrientation() {
            return orientation;
        }
    }
}
