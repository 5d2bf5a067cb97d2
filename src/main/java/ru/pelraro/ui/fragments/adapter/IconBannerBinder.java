/*
 * Registers a checkbox banner holder's checkbox as the icon view of its native ad view.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.annotation.NonNull;

public class IconBannerBinder implements BannerAction<BannersAdapter.CheckboxBannerHolder> {

    @Override
    public void bind(@NonNull BannersAdapter.CheckboxBannerHolder holder) {
        holder.adView.setIconView(holder.checkbox);
    }
}
