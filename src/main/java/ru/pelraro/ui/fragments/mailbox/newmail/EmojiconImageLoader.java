/*
 * Adapts the app's disk image loader to the emoji library's ImageLoader interface, using the
 * avatar loader for sticker images. loadImage delivers the result to the target view through a
 * callback that has an avatar placeholder, and it also hands the raw bitmap to the library's
 * optional listener. The two other methods only read images already on disk or in memory.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.my.mail.R;

import github.ankushsachdeva.emojicon.ImageLoader;
import ru.pelraro.filemanager.drawable.FileStorage;
import ru.pelraro.imageloader.BaseBitmapDownloadedCallback;
import ru.pelraro.imageloader.DiskImageLoader;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.utils.Locator;

class EmojiconImageLoader implements ImageLoader {

    private final DiskImageLoader imageLoader;
    private final Context context;

    EmojiconImageLoader(Context context) {
        this.imageLoader = Locator.from(context).locate(ImageLoaderRepository.class).getAvatarLoader();
        // Keeps only the application context, so this loader does not hold on to a caller such as
        // an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void loadImage(int width, int height, String imageName, ImageView imageView, @Nullable final ImageLoader.OnImageLoadFinished onImageLoadFinished) {
        BaseBitmapDownloadedCallback callback = new BaseBitmapDownloadedCallback(imageView) {
            @Override
            public void showResult(FileStorage result) {
                // The listener is optional and only gets a bitmap when the result is a
                // SizedBitmap; it is called before the superclass updates the view.
                if(onImageLoadFinished != null && result instanceof DiskImageLoader.SizedBitmap) {
                    onImageLoadFinished.onLoadFinished(((DiskImageLoader.SizedBitmap)result).getBitmap());
                }
                super.showResult(result);
            }
        };
        callback.setPlaceholderResId(R.drawable.avatar_placeholder);
        imageLoader.loadImage(new ImageParameters(imageName), callback, width, height, context);
    }

    @Override
    @Nullable
    public BitmapDrawable getDiskDrawable(String imagePath) {
        // imagePath is used as the image name for ImageParameters.
        return imageLoader.getDiskDrawable(context, new ImageParameters(imagePath));
    }

    @Override
    public BitmapDrawable getCachedBitmap(String imagePath) {
        return imageLoader.getCachedBitmap(new ImageParameters(imagePath));
    }
}
