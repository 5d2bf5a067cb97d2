/*
 * Banner binder for checkbox banner holders that adds the holder's checkbox to the parent's
 * clickable views, so taps on it are handled too.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.annotation.NonNull;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import ru.pelraro.logic.content.ViewListener;
import ru.pelraro.utils.ArrayUtils;

public class BannerViewsProvider extends BannerViewBinder<BannersAdapter.CheckboxBannerHolder> {
    public BannerViewsProvider(final ViewListener listener) {
        super(listener);
    }

    @NonNull
    @Override
    protected List<View> getClickableViews(@NonNull final
                                           BannersAdapter.CheckboxBannerHolder viewHolder) {
        List<View> clickableViews = super.getClickableViews(viewHolder);
        // The list becomes an array so ArrayUtils.concat can append the checkbox last.
        // Arrays.asList then returns a fixed-size list backed by that array.
        View[] tmpViewList = new View[clickableViews.size()];
        tmpViewList = clickableViews.toArray(tmpViewList);
        View[] viewList = ArrayUtils.concat(tmpViewList, new View[]{viewHolder.checkbox});
        return Arrays.asList(viewList);
    }
}
