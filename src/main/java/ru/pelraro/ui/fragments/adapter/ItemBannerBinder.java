/*
 * Binds a ViewListener banner like any other banner, then gives the banner its root view and a
 * list of subviews (including the root) through onViews.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.annotation.NonNull;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import ru.pelraro.logic.content.ViewListener;

public class ItemBannerBinder extends BannerBinder<ViewListener> {

    private ItemBannerBinder(@NonNull ViewListener banner) {
        super(banner);
    }

    /**
     * The factory is the only way to create an instance, because the constructor is private.
     */
    public static ItemBannerBinder create(@NonNull ViewListener banner) {
        return new ItemBannerBinder(banner);
    }

    @Override
    public void bind(@NonNull BannersAdapter.BigBannerHolder holder) {
        super.bind(holder);
        ArrayList<View> bannerSubviews = new ArrayList<>(Arrays.asList(
                new View[] {holder.subjectView, holder.snippetView, holder.installButton, holder.icon, holder.imageView, holder.baseView}));
        getBanner().onViews(holder.baseView, bannerSubviews);
    }
}
