/*
 * Binds one native banner into a big-banner holder: the rating bar, the icon, a snippet fallback
 * and the main image, with the image loading passed to the parent class.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import ru.pelraro.logic.content.NativeBanner;

class BannerBinder<T extends NativeBanner> extends BannerImageBinder<BannersAdapter.BigBannerHolder> {
    private final T banner;

    protected BannerBinder(T banner) {
        this.banner = banner;
    }

    @Override
    public void bind(@NonNull BannersAdapter.BigBannerHolder holder) {
        // A negative rating hides the bar, so a banner without a rating shows no bar, while a
        // rating of zero still shows an empty bar.
        if ((float) getBanner().getRating() >= 0) {
            holder.ratingBar.setRating((float) getBanner().getRating());
            holder.ratingBar.setVisibility(View.VISIBLE);
        } else {
            holder.ratingBar.setVisibility(View.GONE);
        }

        holder.getErrorText().setVisibility(View.GONE);
        loadImage(holder.icon, getBanner().getIconUrl(), getBanner().getAvatarDownloader());
        // The title fills the snippet only when the description is empty; otherwise the snippet
        // view keeps whatever text it already had.
        if (TextUtils.isEmpty(getBanner().getDescription())) {
            holder.snippetView.setText(getBanner().getTitle());
        }
        loadImageWithTitle(holder.imageView, getBanner().getImageUrl(), holder.getErrorText(), getBanner().getAvatarDownloader());
    }

    @NonNull
    protected T getBanner() {
        return banner;
    }
}
