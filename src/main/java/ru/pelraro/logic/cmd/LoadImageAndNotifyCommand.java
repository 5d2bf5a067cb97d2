/*
 * Downloads an image and then saves it as a bitmap under a given id. The constructor queues an
 * image load from the given source. When the load finishes, the drawable's bitmap is passed with
 * the image id to a save step, and that save step's result becomes this command's result. A load
 * that yields no drawable ends with an ERROR result and queues no save.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.image.LoadImageCommand;
import ru.pelraro.imageloader.cmd.SaveBitmapCommand;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;

public class LoadImageAndNotifyCommand extends MailboxCommand {

    private final LoadImageAndNotifyCommand.LoadImageParams params;

    public LoadImageAndNotifyCommand(Context context, final LoadImageAndNotifyCommand.LoadImageParams params) {
        this.params = params;
        addCommand(new LoadImageCommand(context, LoadImageCommand.Downloader.COMMON, this.params.imageSource));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected @Nullable
    <R> R onExecuteCommand(Command<?, R> command, CommandContext contextForExecute) throws JSONException {
        R result = super.onExecuteCommand(command, contextForExecute);
        if (command instanceof LoadImageCommand) {
            // The load child's result is treated as an ImageResult, and its drawable decides
            // between saving and failing.
            handleImageLoaded(result);
        } else if (command instanceof SaveBitmapCommand) {
            // Only the save step sets the result on the success path, so the outcome is whatever
            // the save returned.
            setResult(result);
        }
        return result;
    }

    private <R> void handleImageLoaded(R result) {
        BitmapDrawable drawable = ((LoadImageCommand.ImageResult) result).getDrawable();
        if (drawable != null) {
            Bitmap bitmap = drawable.getBitmap();
            SaveBitmapCommand.BitmapParams bitmapParams = new SaveBitmapCommand.BitmapParams(bitmap, params.imageId);
            addCommand(new SaveBitmapCommand(bitmapParams));
        } else {
            setResult(new CommandStatus.ERROR<>("BitmapDrawable == null"));
        }
    }

    /**
     * Carries the source used by the load and the id under which the saved bitmap is stored.
     */
    public static class LoadImageParams {
        private final LoadImageCommand.ImageParams imageSource;
        private final String imageId;

        public LoadImageParams(LoadImageCommand.ImageParams imageSource, String imageId) {
            this.imageSource = imageSource;
            this.imageId = imageId;
        }
    }

}
