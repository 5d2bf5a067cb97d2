/*
 * Fills a text banner row from a Facebook NativeAd. Title, body and call to action go to the
 * subject, snippet and install button; the label is hidden on labeled rows; an AdChoicesView is
 * added; and the three text views are registered as the ad's clickable views. Instances come only
 * from of().
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.annotation.NonNull;
import android.view.View;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;

public class NativeAdContentBinder
        implements BannerAction<BannersAdapter.TextBannerHolder> {

    private final NativeAd nativeAd;

    public static NativeAdContentBinder of(@NonNull NativeAd nativeAd) {
        return new NativeAdContentBinder(nativeAd);
    }

    private NativeAdContentBinder(@NonNull NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public void bind(@NonNull BannersAdapter.TextBannerHolder holder) {
        String titleTxt = nativeAd.getAdTitle();
        String txt = nativeAd.getAdBody();
        String callToAction = nativeAd.getAdCallToAction();
        holder.subjectView.setText(titleTxt);
        holder.snippetView.setText(txt);
        holder.installButton.setText(callToAction);

        // Only labeled rows have a label to hide; other text rows skip this step.
        if (holder instanceof BannersAdapter.LabeledBannerHolder) {
            BannersAdapter.LabeledBannerHolder labeledBannerHolder = (BannersAdapter.LabeledBannerHolder) holder;
            labeledBannerHolder.labelView.setVisibility(View.GONE);
        }

        // The AdChoicesView is built from the container's own context and added to the now visible
        // container.
        AdChoicesView adView = new AdChoicesView(holder.adChoicesContainer.getContext(), nativeAd, true);
        holder.adChoicesContainer.setVisibility(View.VISIBLE);
        holder.adChoicesContainer.addView(adView);

        ArrayList<View> clickableViews = new ArrayList<>();
        clickableViews.add(holder.installButton);
        clickableViews.add(holder.snippetView);
        clickableViews.add(holder.subjectView);

        // baseView is registered as the ad's root, with only the listed views handling clicks for
        // the ad.
        nativeAd.registerViewForInteraction(holder.baseView, clickableViews);
    }
}
