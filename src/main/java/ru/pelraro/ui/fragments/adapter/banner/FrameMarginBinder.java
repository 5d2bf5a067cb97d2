/*
 * Shifts an error banner's image padding and adds to its body container's bottom margin by the
 * provider's frame thickness, so the content clears a visible frame. Nothing changes when there is
 * no provider, when the stroke color equals the background color, or when the thickness is not
 * positive.
 */
package ru.pelraro.ui.fragments.adapter.banner;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.utils.DisplayUtils;

public class FrameMarginBinder implements BannerBinder<BannersAdapter.ErrorBannerHolder> {

    private AdvertisingBanner banner;
    private Context context;

    public FrameMarginBinder(AdvertisingBanner banner, Context context) {
        this.banner = banner;
        this.context = context;
    }

    public static FrameMarginBinder create(@NonNull AdvertisingBanner banner, @NonNull Context context) {
        return new FrameMarginBinder(banner, context);
    }

    /**
     * Изменяем положение описания и иконки под рамку
     * @param holder - View-сущность для отображения рекламы
     */
    @Override
    public void bind(BannersAdapter.ErrorBannerHolder holder) {
        AdsProvider provider = banner.getCurrentProvider();
        if (provider == null || provider.getStrokeColor() == provider.getBgColor() || provider.getFrameThicknessSize() <= 0) {
            return;
        }
        int offset = DisplayUtils.dpToPx(provider.getFrameThicknessSize(), context);

        Rect imageRect = DisplayUtils.getPaddingRect(holder.getImageView());
        // Rect.offset moves left and right alike: with offset 4 and padding left 0, right 8, the
        // padding becomes 4 and 12. Once both sides reach offset the check fails, so binding the
        // same view again does not add the margin a second time, provided the padding started
        // non-negative.
        if (imageRect.left < offset || imageRect.right < offset) {
            imageRect.offset(offset, 0);
            DisplayUtils.setPaddingRect(holder.getImageView(), imageRect);

            RelativeLayout bodyContainer = holder.getBodyContainer();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bodyContainer.getLayoutParams();
            params.bottomMargin += offset;
            bodyContainer.setLayoutParams(params);
        }
    }
}
