/*
 * Loads banner images through the default loader that Locator finds from the view's context. Plain
 * loads use a callback that can show an ad placeholder. Titled loads use a callback that also gets
 * a text view, which BannerBinder passes as the holder's error text.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.imageloader.BaseBitmapDownloadedCallback;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.imageloader.ImageLoadingTasks;
import ru.pelraro.imageloader.RemoteImageSource;
import ru.pelraro.imageloader.TextBitmapDownloadedCallback;
import ru.pelraro.utils.Locator;

public abstract class BannerImageBinder<T extends BannersAdapter.ErrorBannerHolder> implements BannerAction<T> {

    /**
     * Always asks the callback to show the ad placeholder.
     */
    void loadImage(ImageView image, String imageUrl, RemoteImageSource avatarDownloader) {
        loadImageInternal(image, imageUrl, avatarDownloader, true);
    }

    private void loadImageInternal(ImageView image, String imageUrl, RemoteImageSource avatarDownloader, boolean setPlaceholderAd) {
        Context context = image.getContext();
        ImageLoadingTasks imageLoader = Locator.from(context).locate(ImageLoaderRepository.class).getDefaultLoader();
        BaseBitmapDownloadedCallback imageDownloadedCallback = new BaseBitmapDownloadedCallback(image);
        if (setPlaceholderAd) {
            imageDownloadedCallback.setPlaceholderResId(R.drawable.avatar_ad);
        }
        // The view's current height is passed as the target size, so a view that has not been laid
        // out yet passes zero.
        imageLoader.loadAvatar(context, imageDownloadedCallback, imageUrl, image.getHeight(), avatarDownloader);
    }

    /**
     * Skips the placeholder step and gives the callback both the image view and the text view.
     */
    void loadImageWithTitle(ImageView imageView, String imageUrl, TextView textView, RemoteImageSource avatarDownloader) {
        Context context = imageView.getContext();
        ImageLoadingTasks imageLoader = Locator.from(context).locate(ImageLoaderRepository.class).getDefaultLoader();
        imageLoader.loadAvatar(context, new TextBitmapDownloadedCallback(imageView, textView), imageUrl, imageView.getHeight(), avatarDownloader);
    }
}
