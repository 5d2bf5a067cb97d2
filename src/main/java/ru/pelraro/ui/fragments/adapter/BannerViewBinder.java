/*
 * Fills a text banner holder with a ViewListener's title, description and call-to-action text. It
 * then passes the root view and a list of clickable views back to the ViewListener. bind is the
 * entry point through BannerAction and forwards to bindHolder.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.annotation.NonNull;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.logic.content.ViewListener;

public class BannerViewBinder<T extends BannersAdapter.TextBannerHolder> implements BannerAction {
    private final ViewListener data;

    public BannerViewBinder(ViewListener nativeAd) {
        this.data = nativeAd;
    }

    /**
     * The unchecked cast is checked at run time only against TextBannerHolder, so a holder of any
     * other BannerHolder type throws ClassCastException.
     */
    @Override
    public void bind(@NonNull BannersAdapter.BannerHolder holder) {
        bindHolder((T) holder);
    }

    public void bindHolder(@NonNull T holder) {
        holder.subjectView.setText(data.getTitle());
        holder.snippetView.setText(data.getDescription());
        holder.installButton.setText(data.getCtaTitle());

        List<View> clickableViews = getClickableViews(holder);
        data.onViews(holder.baseView, clickableViews);
    }

    /**
     * Returns a new mutable list holding the subject, snippet, button and root views. Subclasses
     * can override it to change which views receive clicks.
     */
    @NonNull
    protected List<View> getClickableViews(@NonNull T holder) {
        return new ArrayList<View>(Arrays.asList(
                holder.subjectView, holder.snippetView, holder.installButton, holder.baseView));
    }
}
