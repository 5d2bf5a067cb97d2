/*
 * Draws a border around a banner holder's checkbox view in the current provider's avatar border
 * color, then loads an avatar image into that view. The image comes from the default loader of the
 * ImageLoaderRepository found through Locator. The loader gets the URL set by withAvatarUrl and
 * the downloader of the provider's type, and the target shows a placeholder drawable.
 */
package ru.pelraro.ui.fragments.adapter.banner;

import android.content.Context;
import android.support.annotation.NonNull;

import com.my.mail.R;

import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.imageloader.BaseBitmapDownloadedCallback;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.imageloader.ImageLoadingTasks;
import ru.pelraro.ui.fragments.adapter.AvatarBorderDecorator;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.utils.Locator;

public class AvatarBinder implements BannerBinder<BannersAdapter.CheckboxBannerHolder> {

    @NonNull
    private final AdvertisingBanner banner;
    /**
     * Passed to the loader unchanged, so withAvatarUrl must be called before bind to load anything
     * other than this initial value.
     */
    private String avatarUrl = "";

    private AvatarBinder(@NonNull AdvertisingBanner banner) {
        this.banner = banner;
    }

    public static AvatarBinder create(@NonNull AdvertisingBanner banner) {
        return new AvatarBinder(banner);
    }

    public AvatarBinder withAvatarUrl(@NonNull String avatarUrl) {
        this.avatarUrl = avatarUrl;
        return this;
    }

    @Override
    public void bind(BannersAdapter.CheckboxBannerHolder holder) {
        applyAvatarBorder(holder);
        loadAvatar(holder);
    }

    private void applyAvatarBorder(BannersAdapter.CheckboxBannerHolder holder) {
        AvatarBorderDecorator.create(holder.checkbox, getProvider().getAvatarBorderColor()).applyBorder();
    }

    private void loadAvatar(BannersAdapter.CheckboxBannerHolder holder) {
        final Context context = holder.itemView.getContext();
        ImageLoadingTasks imageLoadingTasks = Locator.from(context).locate(ImageLoaderRepository.class).getDefaultLoader();
        BaseBitmapDownloadedCallback imageTarget = new BaseBitmapDownloadedCallback(holder.checkbox);
        imageTarget.setPlaceholderResId(R.drawable.avatar_ad);
        // The requested size is the checkbox's current height, which Android reports as 0 until
        // the view has been laid out.
        imageLoadingTasks.loadAvatar(context, imageTarget, avatarUrl, holder.checkbox.getHeight(), getProvider().getType().getAvatarDownloader());
    }

    private AdsProvider getProvider() {
        return banner.getCurrentProvider();
    }

}
