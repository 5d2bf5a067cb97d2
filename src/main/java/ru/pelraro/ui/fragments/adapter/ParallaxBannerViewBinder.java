/*
 * Binds a parallax ad row. bind picks the image for the current orientation and starts a Glide
 * load only when the URL has changed or the view has lost its drawable. It then sets the parallax
 * height and the close button. While loading, a spinner is shown; GlideImageListener replaces it
 * with a fade-in when the load succeeds. Row heights used for sizing are measured once per binder
 * and cached in fields, and unbind cancels a holder's pending load.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.my.mail.R;

import ru.pelraro.data.entities.AdsParallaxImage;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;

/**
 * Loads the parallax image for the current orientation and sizes the parallax view from measured
 * list row heights.
 */
public class ParallaxBannerViewBinder implements BannerAction {

    private Context context;
    /**
     * Cached natural heights of the avatar row and the plain mail row, in pixels. Zero means not
     * yet measured.
     */
    private int avatarsHeight;
    private int listItemHeight;
    /**
     * Source of the parallax images, place counts and close permission; kept for the binder's
     * lifetime.
     */
    private AdvertisingBanner banner;

    @Override
    public void bind(@NonNull BannersAdapter.BannerHolder holder) {
        // Throws ClassCastException if given any holder other than a ParallaxBannerHolder.
        BannersAdapter.ParallaxBannerHolder h = (BannersAdapter.ParallaxBannerHolder) holder;
        bind(h);
    }

    /**
     * Private, so instances are created only through create.
     */
    private ParallaxBannerViewBinder(Context context, AdvertisingBanner banner) {
        this.context = context;
        this.banner = banner;
    }

    public static ParallaxBannerViewBinder create(@NonNull Context context, @NonNull AdvertisingBanner banner) {
        return new ParallaxBannerViewBinder(context, banner);
    }

    /**
     * Clears any pending Glide request so a late result can't land in a recycled holder.
     */
    public void unbind(@NonNull BannersAdapter.ParallaxBannerHolder holder) {
        Glide.with(context).clear(holder.parallaxImage);
        // Clearing the drawable also makes the next bind reload, because bind reloads whenever the
        // view has no drawable.
        holder.parallaxImage.setImageDrawable(null);
    }

    public void bind(@NonNull final BannersAdapter.ParallaxBannerHolder holder) {
        AdsParallaxImage currentImage = getCurrentImage();
        // The last requested URL is kept in the holder's extras, so rebinding the same image skips
        // a reload unless the drawable was dropped.
        final String lastImageUrl = holder.getExtras().getString("last_image_url");
        if (currentImage == null || currentImage.getUrl() == null) {
            // With no image the view is emptied but the stored URL is kept. If that URL comes
            // back, the missing drawable still forces a reload.
            holder.parallaxImage.setImageDrawable(null);
        } else if (!currentImage.getUrl().equals(lastImageUrl) || holder.parallaxImage.getDrawable() == null) {
            // For example, a rotation switches from the portrait URL to the landscape URL, so the
            // URLs differ and the image loads again.
            holder.getExtras().putString("last_image_url", currentImage.getUrl());
            // The spinner is shown and the view hidden until GlideImageListener reports success.
            showImageLoading(holder);

            // The listener is tied to this holder, so its success callback reveals the correct
            // row.
            Glide.with(context).load(currentImage.getUrl()).listener(new GlideImageListener(holder)).into(holder.parallaxImage);
        }

        LayoutInflater inflater = LayoutInflater.from(holder.parallaxImage.getContext());
        // Height is recomputed on every bind, so a change to the avatars setting takes effect on
        // the next bind.
        final int parallaxHeight = getParallaxHeight(inflater);

        holder.parallaxView.setParallaxHeight(parallaxHeight);
        holder.closeButton.setVisibility(getCloseVisibility());
    }

    private int getCloseVisibility() {
        // Visible only when canBeClosedAlt allows closing; GONE removes the button's space
        // otherwise.
        return banner.canBeClosedAlt() ? View.VISIBLE : View.GONE;
    }

    private int getParallaxHeight(LayoutInflater inflater) {
        // Row heights are measured once and cached; a zero height means not yet measured.
        if (avatarsHeight == 0) {
            // Both heights are measured together, so checking avatarsHeight alone is enough. A
            // layout that measures to zero is measured again on every call.
            avatarsHeight = measureLayoutHeight(inflater, R.layout.mail_list_item_snippets_avatars);
            listItemHeight = measureLayoutHeight(inflater, R.layout.mail_list_item);
        }
        // The height is a whole number of list rows. For example, 3 places * 72 px rows gives 216
        // px. Compact mode uses the row layout without avatars.
        int parallaxHeight = isCompactMode() ? banner.getParallaxCompatPlaces() * listItemHeight : banner.getParallaxPlaces() * avatarsHeight;
        return parallaxHeight;
    }

    private boolean isCompactMode() {
        return !BaseSettingsActivity.isAvatarsEnabled(context);
    }

    private int measureLayoutHeight(LayoutInflater inflater, @LayoutRes int layoutId) {
        // Inflated with no parent and measured unbounded, so the result is the layout's natural
        // height.
        View view = inflater.inflate(layoutId, null);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    private void showImageLoading(BannersAdapter.ParallaxBannerHolder currentHolder) {
        currentHolder.progressLabel.setVisibility(View.VISIBLE);
        currentHolder.parallaxProgress.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the view's space, so the row does not change height while the image
        // loads.
        currentHolder.parallaxView.setVisibility(View.INVISIBLE);
    }

    private void showImage(BannersAdapter.ParallaxBannerHolder currentHolder) {
        currentHolder.progressLabel.setVisibility(View.INVISIBLE);
        currentHolder.parallaxProgress.setVisibility(View.INVISIBLE);
        // Alpha is reset to 0 first so the fade always starts from transparent, even if an earlier
        // load left the view opaque.
        currentHolder.parallaxView.setAlpha(0f);
        currentHolder.parallaxView.setVisibility(View.VISIBLE);
        // Fades the image in over one second from fully transparent.
        currentHolder.parallaxView.animate().alpha(1f).setDuration(1000).start();
    }

    @Nullable
    private AdsParallaxImage getCurrentImage() {
        // Any orientation other than portrait, including undefined, uses the landscape image.
        int mode = context.getResources().getConfiguration().orientation;
        final AdsParallaxImage currentImage;
        if (mode == Configuration.ORIENTATION_PORTRAIT) {
            // Assumes the banner has a current provider; a null provider throws here.
            currentImage = banner.getCurrentProvider().getParallaxPortraitImage();
        } else {
            currentImage = banner.getCurrentProvider().getParallaxLandscapeImage();
        }
        return currentImage;
    }

    private class GlideImageListener implements RequestListener<Drawable> {
        private final BannersAdapter.ParallaxBannerHolder holder;

        GlideImageListener(@NonNull BannersAdapter.ParallaxBannerHolder currentHolder) {
            this.holder = currentHolder;
        }

        /**
         * On failure the spinner stays visible. Returning false lets Glide handle the result as
         * usual.
         */
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            showImage(holder);
            // Returning false lets Glide still place the drawable into the view after the spinner
            // is hidden.
            return false;
        }
    }
}
