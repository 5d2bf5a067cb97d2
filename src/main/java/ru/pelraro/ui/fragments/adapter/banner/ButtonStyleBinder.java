/*
 * Restyles a text banner holder from the banner's current provider. It swaps the root background
 * while keeping padding, tints the progress text and spinner, and sets the stroke and fill of a
 * nested frame layer. It colors the call-to-action, subject and snippet text, and gives the
 * install button its background, stroke, corners and fill. The with setters change the two
 * drawable resources and the ad label visibility, which is hidden by default; they must be called
 * before bind. All colors are read from the current provider at bind time, so a provider change
 * shows on the next bind.
 */
package ru.pelraro.ui.fragments.adapter.banner;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.utils.DisplayUtils;

public class ButtonStyleBinder implements BannerBinder<BannersAdapter.TextBannerHolder>{

    @NonNull
    private final AdvertisingBanner banner;
    @NonNull
    private final Context context;
    @DrawableRes
    private int backgroundRes = R.drawable.selectable_item_bg_border;
    @DrawableRes
    private int buttonBackgroundRes = R.drawable.banner_button_bg;
    private int adMarkVisibility = View.GONE;

    private ButtonStyleBinder(@NonNull Context context, @NonNull AdvertisingBanner banner) {
        this.banner = banner;
        this.context = context;
    }

    public static ButtonStyleBinder create(@NonNull AdvertisingBanner banner, @NonNull Context context) {
        return new ButtonStyleBinder(context, banner);
    }

    public ButtonStyleBinder withBackgroundRes(@DrawableRes int backgroundRes) {
        this.backgroundRes = backgroundRes;
        return this;
    }

    public ButtonStyleBinder withButtonBackgroundRes(@DrawableRes int buttonBackgroundRes) {
        this.buttonBackgroundRes = buttonBackgroundRes;
        return this;
    }

    public ButtonStyleBinder withAdMarkVisibility(int visibility){
        this.adMarkVisibility = visibility;
        return this;
    }

    @Override
    public void bind(BannersAdapter.TextBannerHolder holder) {
        // applyRootStyle must run first: applyStroke is then handed the background it just
        // installed, so the stroke lands on the new drawable rather than the replaced one.
        applyRootStyle(holder);
        applyProgressStyle(holder);
        applyStroke(holder.getBaseView().getBackground(),
                DisplayUtils.dpToPx(getFrameThickness(), context),
                getStrokeColor(),
                getBgColor());
        holder.installButton.setTextColor(getProvider().getCtaColor());
        holder.subjectView.setTextColor(getProvider().getSubjectTextColor());
        holder.snippetView.setTextColor(getProvider().getSnippetTextColor());
        holder.installButton.setBackgroundResource(buttonBackgroundRes);
        // Only layouts that include an ad label get its colors and the visibility chosen with
        // withAdMarkVisibility.
        if (holder.adLabel != null) {
            holder.adLabel.setTextColor(getProvider().getAdMarkTextColorGoogle());
            holder.adLabel.setBackgroundColor(getProvider().getGoogleAdLabelBgColor());
            holder.adLabel.setVisibility(adMarkVisibility);
        }
        if(holder.installButton.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable)holder.installButton.getBackground().mutate())
                    .setStroke(holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.action_bar_divider_top_margin), getCtaBorderColor());
        }
        // The button background must be a GradientDrawable here, because applyButtonStyle casts it
        // without checking before setting stroke, corner radius and fill on a mutated copy.
        applyButtonStyle(context, holder.installButton.getBackground(),getProvider().getCtaBtnBgColor(), getProvider().getCtaBorderColor());
    }

    private void applyRootStyle(BannersAdapter.TextBannerHolder mHolder) {
        // Setting a background can replace a view's padding with the drawable's own, so the
        // padding is captured before the swap and put back after it.
        Rect paddingRect = DisplayUtils.getPaddingRect(mHolder.getBaseView());
        mHolder.getBaseView().setBackgroundResource(backgroundRes);
        DisplayUtils.setPaddingRect(mHolder.getBaseView(), paddingRect);
    }

    private void applyProgressStyle(BannersAdapter.TextBannerHolder mHolder) {
        mHolder.progressText.setTextColor(getProgressTextColor());
        // The progress text background is tinted on a private copy, so other views drawing the
        // same resource keep their own tint.
        mHolder.progressText.getBackground().mutate().setTint(getProgressTextFrameColor());
        // SRC_IN paints the provider color only where the spinner drawable is opaque, keeping its
        // shape.
        mHolder.progressBar.getIndeterminateDrawable().setColorFilter(getProgressColor(), PorterDuff.Mode.SRC_IN);
    }

    private void applyStroke(Drawable mTextBannerBaseViewDrawable, int strokeWidth, int color, int bgColor) {
        // Expects the root background to be a LayerDrawable with a layer whose id is child, itself
        // a LayerDrawable holding a GradientDrawable with id stroke. A background resource of any
        // other shape fails here with a cast or null error. Mutating first keeps the change off
        // other views loaded from the same resource.
        LayerDrawable bgdrawable = (LayerDrawable) mTextBannerBaseViewDrawable.mutate();

        Drawable itemDrawable = bgdrawable.findDrawableByLayerId(R.id.child);
        Drawable strokeDrawable = ((LayerDrawable) itemDrawable).findDrawableByLayerId(R.id.stroke);
        ((GradientDrawable) strokeDrawable).setStroke(strokeWidth, color);
        ((GradientDrawable) strokeDrawable).setColor(bgColor);
    }

    /**
     * Применяет стиль банера из {@code AdsProvider}
     * @param context {@code Context}
     * @param gradientDrawable drawable, стиль которого будет установлен
     * @param color цвет фона кнопки
     * @param strokeColor цвет рамки кнопки
     */
    private  void applyButtonStyle(Context context,Drawable gradientDrawable, int color,  int strokeColor) {
        GradientDrawable drawable = (GradientDrawable) gradientDrawable.mutate();
        // Stroke width and corner radius come from these two dimension resources, already
        // converted to whole pixels.
        int dividerMargin = context.getResources().getDimensionPixelSize(R.dimen.action_bar_divider_top_margin);

        int angle = context.getResources().getDimensionPixelSize(R.dimen.top_bar_counter_stroke_thickness);

        drawable.setStroke(dividerMargin, strokeColor);
        drawable.setCornerRadius(angle);
        drawable.setColor(color);
    }

    /**
     * The value is in dp; bind converts it to pixels with DisplayUtils.dpToPx before stroking.
     */
    private int getFrameThickness() {
        return getProvider().getFrameThicknessSize();
    }

    /**
     * Protected, so a subclass can supply other colors for the frame, the progress views and the
     * first button stroke.
     */
    @ColorInt
    protected int getStrokeColor() {
        return getProvider().getStrokeColor();
    }

    @ColorInt
    protected int getBgColor() {
        return getProvider().getBgColor();
    }

    @ColorInt
    protected int getProgressTextColor() {
        return getProvider().getProgressTextColor();
    }

    @ColorInt
    protected int getProgressTextFrameColor() {
        return getProvider().getProgressTextFrameColor();
    }

    @ColorInt
    protected int getProgressColor() {
        return getProvider().getProgressColor();
    }

    @ColorInt
    protected int getCtaBorderColor() {
        return getProvider().getCtaBorderColor();
    }

    AdsProvider getProvider() {
        return banner.getCurrentProvider();
    }

}
