/*
 * Renders a source bitmap through a transform Matrix onto a new square bitmap, then compresses it
 * to a file on the "FILE_IO" executor. ImageResizeUtils.compressBitmap writes the file and returns
 * its name, which comes back as a ResizedImage inside CommandStatus.OK. An IOException during
 * compression produces CommandStatus.ERROR instead.
 */
package ru.pelraro.data.cmd.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import java.io.IOException;

import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.utils.resize.ImageResizeUtils;

public class ResizeImageCommand extends Command<ResizeImageCommand.ResizeParams, CommandStatus<?>> {
    private Context context;

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        return resizeImage(context);
    }

    public ResizeImageCommand(Context context, ResizeParams p) {
        super(p);
        this.context = context;
    }

    protected CommandStatus<?> resizeImage(CommandContext context) {
        // The target is size by size pixels in ARGB_8888. Anything the matrix places outside that
        // square is cropped, and any area the source does not cover stays transparent.
        Bitmap rBMap = Bitmap.createBitmap(getParams().size, getParams().size, Bitmap.Config.ARGB_8888);
        Canvas rCanvas = new Canvas(rBMap);
        rCanvas.drawBitmap(getParams().bitmap, getParams().matrix, new Paint());
        try {
            String rBitmapFilename = ImageResizeUtils.compressBitmap(rBMap, this.context, getParams().size, 0, 1);
            // The square bitmap is needed only until compression returns, so it is recycled after
            // a successful write. The caller's source bitmap is not touched.
            rBMap.recycle();
            return new CommandStatus.OK<>(new ResizedImage(rBitmapFilename));
        } catch (IOException e) {
            e.printStackTrace();
            return new CommandStatus.ERROR<>();
        }
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("FILE_IO");
    }

    /**
     * The outer command reads these fields directly. The size field is both the width and the
     * height of the output square.
     */
    public static class ResizeParams {
        private final Bitmap bitmap;
        private final Matrix matrix;
        private final int size;

        public ResizeParams(Bitmap bitmap, Matrix matrix, int size) {
            this.bitmap = bitmap;
            this.matrix = matrix;
            this.size = size;
        }
    }

    public static class ResizedImage {
        private final String path;

        public ResizedImage(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

}
