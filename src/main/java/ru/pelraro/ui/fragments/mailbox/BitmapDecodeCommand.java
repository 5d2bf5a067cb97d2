/*
 * Decodes an image file into a bitmap on the file I/O executor and wraps it in a Result. Params
 * give the file path and a sample size that is passed as both the requested width and the
 * requested height. A null path gives a Result that holds a null bitmap. A decode memory error is
 * rethrown as the built error, with image cache information taken from the context passed at
 * construction.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import ru.pelraro.imageloader.DecodeBitmapFileMemoryError;
import ru.pelraro.imageloader.ImageResizer;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.bitmapfun.upgrade.ImageCacheInfo;

class BitmapDecodeCommand extends Command {

    private final Context context;

    public BitmapDecodeCommand(Context context, Params params) {
        super(params);
        this.context = context;
    }

    @Override
    protected Object onExecute(CommandContext context) {
        return decodeBitmap(context);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        // Decoding reads from disk, so the command runs on the executor registered as FILE_IO.
        return context.getExecutor("FILE_IO");
    }

    protected Result decodeBitmap(CommandContext context) {
        Bitmap bitmap = null;
        if (((Params) getParams()).path != null) {
            try {
                bitmap = ImageResizer.decodeSampledFile(((Params) getParams()).path,
                        ((Params) getParams()).sampleSize, ((Params) getParams()).sampleSize);
            } catch (DecodeBitmapFileMemoryError.HolderException e) {
                // Uses this.context, the Android context field, because the parameter with the
                // same name is the command context.
                throw e.getBuilder().build(ImageCacheInfo.create(this.context));
            }
        }
        return new Result(bitmap);
    }


    public static class Params {
        private final int sampleSize;
        private final String path;

        public Params(int sampleSize, String path) {
            this.sampleSize = sampleSize;
            this.path = path;
        }
    }

    public static class Result {

        private final Bitmap bitmap;

        public Result(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
