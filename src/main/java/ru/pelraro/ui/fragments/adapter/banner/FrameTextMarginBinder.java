/*
 * Shifts a carousel banner's carousel container padding when the provider draws a visible frame,
 * using the frame thickness converted to pixels. It also adds that thickness to the bottom margins
 * of the body container and the snippet text. The work is skipped when the provider is missing,
 * when the stroke color equals the background color, or when the thickness is zero or less.
 */
package ru.pelraro.ui.fragments.adapter.banner;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.utils.DisplayUtils;

/**
 * Отвечает за отступы карусели и текста описания (для кейсов, когда стиль рамки добавляет дополнительную обводку)
 */
public class FrameTextMarginBinder implements BannerBinder<BannersAdapter.CarouselBannerHolder> {

    private final AdvertisingBanner banner;
    private final Context context;

    public FrameTextMarginBinder(AdvertisingBanner banner, Context context) {
        this.banner = banner;
        this.context = context;
    }

    public static FrameTextMarginBinder create(@NonNull AdvertisingBanner banner, @NonNull Context context) {
        return new FrameTextMarginBinder(banner, context);
    }

    /**
     * Изменяем положение описания и карусели под рамку
     * @param holder - View-сущность для отображения рекламы
     */
    @Override
    public void bind(BannersAdapter.CarouselBannerHolder holder) {
        AdsProvider adsProvider = banner.getCurrentProvider();
        if (adsProvider == null || adsProvider.getStrokeColor() == adsProvider.getBgColor() || adsProvider.getFrameThicknessSize() <= 0) {
            return;
        }
        int offset = DisplayUtils.dpToPx(adsProvider.getFrameThicknessSize(), context);

        Rect imageRect = DisplayUtils.getPaddingRect(holder.getCarouselContainer());
        if (imageRect.left < offset || imageRect.right < offset) {
            // Here the vertical shift is applied too, so all four padding sides grow: left 0, top
            // 2, right 8, bottom 2 with offset 4 becomes 4, 6, 12, 6.
            imageRect.offset(offset, offset);
            DisplayUtils.setPaddingRect(holder.getCarouselContainer(), imageRect);

            RelativeLayout bodyContainer = holder.getBodyContainer();
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bodyContainer.getLayoutParams();
            layoutParams.bottomMargin += offset;
            bodyContainer.setLayoutParams(layoutParams);

            // Both margins grow only inside the guard, so a repeat bind on the same views, whose
            // left and right padding now reach offset, leaves them as they are.
            TextView descriptionView = holder.snippetView;
            layoutParams = (ViewGroup.MarginLayoutParams) descriptionView.getLayoutParams();
            layoutParams.bottomMargin += offset;
            descriptionView.setLayoutParams(layoutParams);
        }
    }

}
