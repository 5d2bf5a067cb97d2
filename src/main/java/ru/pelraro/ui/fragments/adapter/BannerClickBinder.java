/*
 * Sets the given click listener on the checkbox of a checkbox banner holder each time bind is
 * called, replacing any listener set before.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.annotation.NonNull;
import android.view.View;

public class BannerClickBinder implements BannerAction<BannersAdapter.CheckboxBannerHolder> {

    private final View.OnClickListener clickListener;

    public BannerClickBinder(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void bind(@NonNull BannersAdapter.CheckboxBannerHolder holder) {
        holder.checkbox.setOnClickListener(clickListener);
    }
}
