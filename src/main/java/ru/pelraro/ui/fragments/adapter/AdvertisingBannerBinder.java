/*
 * Binds one advertising banner's current provider onto a carousel banner holder: rating stars, age
 * label, close and disclaimer buttons, icon and cards. An instance comes from create and is set up
 * through the package-private setters, which return this for chaining; bind reads the card binder
 * and listeners those setters store, so they run first. Each value is read anew from
 * getCurrentProvider, so a rebind reflects a provider change. A failed icon load is reported to
 * the data listener through a weak reference.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.entities.AdsCard;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;

public class AdvertisingBannerBinder implements BannerAction<BannersAdapter.CarouselBannerHolder> {

    private final Context context;
    private final AdvertisingBanner banner;
    private final AdsDataListener callback;
    private ViewBinder<AdsCard> cards;
    private View.OnClickListener clickListener;
    private View.OnClickListener closeListener;

    public static AdvertisingBannerBinder create(@NonNull Context context,
                                                 @NonNull AdvertisingBanner banner,
                                                 @NonNull AdsDataListener callback) {
        return new AdvertisingBannerBinder(context, banner, callback);
    }

    private AdvertisingBannerBinder(Context context, AdvertisingBanner banner, AdsDataListener callback) {
        this.context = context;
        this.banner = banner;
        this.callback = callback;
    }

    @Override
    public void bind(@NonNull BannersAdapter.CarouselBannerHolder holder) {
        // A negative rating hides the stars; zero and above are shown.
        float providerRating = (float) getProvider().getRating();
        if (providerRating >= 0) {
            holder.socialRating.setRating(providerRating);
            holder.socialRating.setVisibility(View.VISIBLE);
        } else {
            holder.socialRating.setVisibility(View.GONE);
        }
        // The label is shown only when both the advertising label and the age restriction are
        // non-empty.
        if (hasAgeLabel()) {
            // Example: a label "Ad" and a restriction "18+" give the text "Ad 18+".
            holder.ageRestrictionButton.setText(buildLabelText());
            holder.ageRestrictionButton.setVisibility(View.VISIBLE);
        } else {
            holder.ageRestrictionButton.setVisibility(View.GONE);
        }
        if (banner.canBeClosed()) {
            holder.closeButton.setOnClickListener(closeListener);
            holder.closeButton.setVisibility(View.VISIBLE);
        } else {
            holder.closeButton.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(getProvider().getDisclaimerTitle())) {
            holder.disclaimerButton.setText(getProvider().getDisclaimerTitle());
            holder.disclaimerButton.setOnClickListener(clickListener);
            holder.disclaimerButton.setVisibility(View.VISIBLE);
        } else {
            holder.disclaimerButton.setVisibility(View.GONE);
        }
        loadIcon(holder);
        // The cards go over sorted, along with the card binder and the data listener.
        holder.bindCards(sortedCards(), cards, callback);
    }

    AdvertisingBannerBinder setCards(ViewBinder<AdsCard> cards) {
        this.cards = cards;
        return this;
    }

    AdvertisingBannerBinder setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    AdvertisingBannerBinder setCloseListener(View.OnClickListener closeListener){
        this.closeListener = closeListener;
        return this;
    }

    // Reloads the provider icon only when its URL changed or the view lost its drawable
    private void loadIcon(@NonNull BannersAdapter.CarouselBannerHolder holder) {
        // The holder's extras keep the last loaded icon URL across binds of the same holder.
        String savedUrl = holder.getExtras().getString("last_icon_url");
        String iconUrl = getProvider().getIconUrl();
        if (!TextUtils.isEmpty(iconUrl)) {
            // An unchanged URL with a drawable already in place skips the reload, so rebinding
            // does not start a new Glide request.
            if (!iconUrl.equals(savedUrl) || holder.icon.getDrawable() == null) {
                holder.getExtras().putString("last_icon_url", iconUrl);
                // onShown is called only on this path, when a new icon load starts.
                holder.onShown();
                Glide.with(context)
                        .load(getProvider().getIconUrl())
                        .listener(new IconRequestListener(callback))
                        .into(holder.icon);
            }
        } else {
            // With no icon URL the previous provider's icon is cleared from the view.
            holder.icon.setImageDrawable(null);
        }
    }

    private AdsProvider getProvider() {
        return banner.getCurrentProvider();
    }

    private String buildLabelText() {
        return getProvider().getAdvertisingLabel() + " " +
                getProvider().getAgeRestrictions();
    }

    private boolean hasAgeLabel() {
        return !TextUtils.isEmpty(getProvider().getAdvertisingLabel()) &&
                !TextUtils.isEmpty(getProvider().getAgeRestrictions());
    }

    private List<AdsCard> sortedCards() {
        // Sorting a copy leaves the provider's own card list in its order; the sort uses AdsCard's
        // natural ordering.
        List<AdsCard> result = new ArrayList<>(getProvider().getCards());
        Collections.sort(result);
        return result;
    }

    private static class IconRequestListener implements RequestListener {

        /**
         * A weak reference keeps a pending Glide request from holding the data listener alive.
         */
        private final WeakReference<AdsDataListener> callbackRef;

        IconRequestListener(@NonNull AdsDataListener callback) {
            this.callbackRef = new WeakReference<>(callback);
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
            AdsDataListener callback = callbackRef.get();
            if(callback != null) {
                // A failed icon load asks the listener to reset its data.
                callback.onDataReset();
            }
            // Returning false lets Glide carry on with its own failure handling for the target.
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            // Glide delivers the loaded resource here as a plain Object; it is cast to a Drawable.
            return onResourceReadyDrawable((Drawable)resource, model, target, dataSource, isFirstResource);
        }

        public boolean onResourceReadyDrawable(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            // Returning false lets Glide set the drawable on the icon view itself.
            return false;
        }
    };


}
