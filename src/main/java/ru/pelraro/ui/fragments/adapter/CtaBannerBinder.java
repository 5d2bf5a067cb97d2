/*
 * Fills a text banner holder from the banner's current ads provider: title, description,
 * call-to-action label and its visibility. It also sets one click listener on the whole row and on
 * its three child views. Instances come from of(), then the chained setters configure them before
 * bind.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;

public class CtaBannerBinder implements BannerAction<BannersAdapter.TextBannerHolder> {

    @NonNull
    private final AdvertisingBanner banner;
    /**
     * Fallback button label; it stays empty unless setCtaText is called.
     */
    private String ctaText = "";
    /**
     * Left null unless set, in which case bind clears the click listeners on all four views.
     */
    @Nullable
    private View.OnClickListener clickListener;

    private CtaBannerBinder(@NonNull AdvertisingBanner banner) {
        this.banner = banner;
    }

    public static CtaBannerBinder of(@NonNull AdvertisingBanner banner) {
        return new CtaBannerBinder(banner);
    }

    public CtaBannerBinder setCtaText(@NonNull String ctaText) {
        this.ctaText = ctaText;
        return this;
    }

    public CtaBannerBinder setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    public void bind(@NonNull BannersAdapter.TextBannerHolder holder) {
        bindTexts(holder);
        bindClickListeners(holder);
    }

    private void bindTexts(BannersAdapter.TextBannerHolder holder) {
        String ctaTitle = getProvider().getCtaTitle();

        holder.subjectView.setText(getProvider().getTitle());
        holder.snippetView.setText(getProvider().getDescription());
        // The provider's own CTA title wins; an empty or null title falls back to ctaText.
        holder.installButton.setText(TextUtils.isEmpty(ctaTitle) ? ctaText : ctaTitle);
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        holder.installButton.setVisibility(getProvider().isCtaVisible() ? View.VISIBLE : View.INVISIBLE);
    }

    private void bindClickListeners(BannersAdapter.TextBannerHolder holder) {
        holder.baseView.setOnClickListener(clickListener);
        holder.snippetView.setOnClickListener(clickListener);
        holder.subjectView.setOnClickListener(clickListener);
        holder.installButton.setOnClickListener(clickListener);
    }

    private AdsProvider getProvider() {
        // The provider is read again on each call, so a bind shows whichever provider is current
        // at that moment.
        return banner.getCurrentProvider();
    }
}
