package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.my.mail.R;

/**
 * Layer drawable with five layers in a fixed order: 0 drawer icon, 1 rounded background, 2 shield,
 * 3 counter text, 4 promo star. The index getters depend on that order.
 */
public class CounterDrawable extends LayerDrawable {
    private final int leftOffset;
    private final int topOffset;
    private final int rightOffset;
    private final int bottomOffset;
    private final int starOffset;
    private final int starLeftOffset;
    private final int opaqueAlpha;
    private long count;

    public CounterDrawable(Context context) {
        // The layers must exist before super() runs, so createLayers is static and cannot read the
        // offset fields set below.
        super(createLayers(context));
        Resources resources = context.getResources();
        leftOffset = resources.getDimensionPixelSize(R.dimen.counter_round_rect_left_offset);
        topOffset = resources.getDimensionPixelSize(R.dimen.counter_round_rect_top_offset);
        rightOffset = resources.getDimensionPixelSize(R.dimen.counter_round_rect_right_offset);
        bottomOffset = resources.getDimensionPixelSize(R.dimen.counter_round_rect_bottom_offset);
        starOffset = resources.getDimensionPixelSize(R.dimen.counter_star_offset);
        starLeftOffset = resources.getDimensionPixelSize(R.dimen.counter_round_rect_star_left_offset);
        opaqueAlpha = context.getResources().getInteger(R.integer.ab_counter_opaque);
    }

    /**
     * Fits the rounded background around the current text rect, so it has to run after the text
     * layer has computed its rect.
     */
    private void updateBounds() {
        getBackgroundDrawable().setBounds(computePaddedBounds());
    }

    @Override
    public void setBounds(int l, int t, int r, int b) {
        super.setBounds(l, t, r, b);
        updateBounds();
        layoutStar(getBounds());
        layoutPromoStar(getBounds());
    }

    /**
     * The shield is shown only when the drawable is activated and the count is zero. It is square:
     * its width equals its height, from topOffset above the bounds to bottomOffset below the text
     * height, and it starts at the horizontal centre.
     */
    private void layoutStar(Rect bounds) {
        Drawable starDrawable = getShieldDrawable();
        if (isStarVisible()) {
            starDrawable.setAlpha(opaqueAlpha);
            Rect rect = new Rect();
            getCounterText().getTextRect().round(rect);
            final int right = (bounds.right + bounds.left) / 2;
            final int top = (bounds.top - topOffset);
            final int bottom = (bounds.top + rect.height() + bottomOffset);
            final int width = bottom - top;
            starDrawable.setBounds(right, top, right + width, bottom);
        } else {
            starDrawable.setAlpha(0);
        }
    }

    /**
     * The promo star is shown when activated and the count is positive. It sits in the shield's
     * box, shifted right by starLeftOffset and shrunk by starOffset on top and bottom, so it is
     * still square.
     */
    private void layoutPromoStar(Rect bounds) {
        Drawable starDrawable = getPromoStarDrawable();
        if (containsActivatedState(getState()) && count > 0) {
            starDrawable.setAlpha(opaqueAlpha);
            Rect rect = new Rect();
            getCounterText().getTextRect().round(rect);
            final int right = (bounds.right + bounds.left) / 2 + starLeftOffset;
            final int top = (bounds.top - topOffset) + starOffset;
            final int bottom = (bounds.top + rect.height() + bottomOffset) - starOffset;
            final int width = bottom - top;
            starDrawable.setBounds(right, top, right + width, bottom);
        } else {
            starDrawable.setAlpha(0);
        }
    }

    /**
     * Example: a text rect of (10,0,40,20) with all offsets 4 gives (6,-4,44,24).
     */
    private Rect computePaddedBounds() {
        Rect bounds = new Rect();
        getCounterText().getTextRect().round(bounds);
        bounds.set(bounds.left - leftOffset, bounds.top - topOffset, bounds.right + rightOffset, bounds.bottom + bottomOffset);
        return bounds;
    }

    private CounterTextDrawable getCounterText() {
        return (CounterTextDrawable)getDrawable(3);
    }

    private Drawable getBackgroundDrawable() {
        return getDrawable(1);
    }

    private Drawable getShieldDrawable() {
        return getDrawable(2);
    }

    private Drawable getPromoStarDrawable() {
        return getDrawable(4);
    }

    /**
     * Count 0 makes the text and background fully transparent. The text layer is updated first
     * because updateBounds reads its new text rect.
     */
    public void setCount(long count) {
        this.count = count;
        final int alpha = alphaForCount(count);
        getCounterText().setAlpha(alpha);
        getCounterText().setCount(count);
        getBackgroundDrawable().setAlpha(alpha);
        updateBounds();
        invalidateSelf();
    }

    private boolean isStarVisible() {
        return containsActivatedState(getState()) && count == 0;
    }

    private int alphaForCount(long count) {
        return count == 0 ? 0 : opaqueAlpha;
    }

    /**
     * Re-lays out every layer only when the state really changed. The counter text width depends
     * on the activated state, so the text layer is re-bounded before the background and stars.
     */
    @Override
    protected boolean onStateChange(int[] stateSet) {
        final boolean stateChanged = super.onStateChange(stateSet);
        if (stateChanged) {
            getCounterText().setBounds(getBounds());
            updateBounds();
            layoutStar(getBounds());
            layoutPromoStar(getBounds());
        }
        return stateChanged;
    }

    private static Drawable[] createLayers(Context context) {
        Resources resources = context.getResources();
        DrawerIconDrawable drawerIconDrawable = new DrawerIconDrawable(context);
        Drawable background = ContextCompat.getDrawable(context, R.drawable.counter_round_rect_selector);
        CounterDrawable.CounterTextDrawable counterDrawable = new CounterDrawable.CounterTextDrawable(context, resources.getDimensionPixelSize(R.dimen.counter_star_width));
        Drawable shield = createShieldDrawable(context);
        Drawable promoStarDrawable = context.getDrawable(R.drawable.ic_star_promo_extra_small).mutate();
        shield.setAlpha(0);
        promoStarDrawable.setAlpha(0);
        return new Drawable[]{ drawerIconDrawable, background, shield, counterDrawable, promoStarDrawable};
    }

    private static Drawable createShieldDrawable(Context context) {
        Drawable shield = context.getDrawable(R.drawable.promo_shield_burger);
        Drawable star = context.getDrawable(R.drawable.ic_star_promo_extra_small).mutate();
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{shield, star});
        final int inset = context.getResources().getDimensionPixelSize(R.dimen.counter_star_offset);
        layerDrawable.setLayerInset(1, inset, inset, inset, inset);
        return layerDrawable;
    }

    /**
     * Wraps the drawer icon so its state stays fixed whatever state the parent passes down.
     */
    private static class DrawerIconDrawable extends InsetDrawable {
        public DrawerIconDrawable(Context context) {
            super(context.getDrawable(R.drawable.ic_action_drawer), 0);
        }

        // The drawer icon is always drawn in the focused, enabled state.
        @Override
        public boolean setState(int[] stateSet) {
            return super.setState(new int[]{android.R.attr.state_window_focused, android.R.attr.state_enabled});
        }
    }

    /**
     * Returns true if state_activated is anywhere in the set. An empty set returns false.
     */
    private static boolean containsActivatedState(int[] stateSet) {
        for (int state : stateSet) {
            if (state == android.R.attr.state_activated) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws the count text. Its bounds start at the horizontal centre of the given area and are
     * sized to the text, not to the area.
     */
    private static class CounterTextDrawable extends Drawable {
        private final Rect bounds = new Rect();
        private final TextPaint textPaint;
        private final int minWidth;
        private final int textTopOffset;
        private final RectF textRect = new RectF();
        private final int textColor;
        private final int selectedPadding;
        private final int strokeThickness;
        private final int rightPadding;
        private long count;

        public CounterTextDrawable(Context context, int maxIconWidth) {
            Resources resources = context.getResources();
            textPaint = new TextPaint();
            textColor = ContextCompat.getColor(context, R.color.counter_text);
            applyTextStyle(resources);
            minWidth = resources.getDimensionPixelSize(R.dimen.top_bar_counter_min_width);
            textTopOffset = resources.getDimensionPixelSize(R.dimen.counter_text_top_offset);
            selectedPadding = maxIconWidth;
            strokeThickness = resources.getDimensionPixelSize(R.dimen.top_bar_promo_counter_stroke_thickness);
            rightPadding = resources.getDimensionPixelSize(R.dimen.counter_round_rect_right_offset);
        }

        private void applyTextStyle(Resources resources) {
            textPaint.setFakeBoldText(true);
            textPaint.setAntiAlias(true);
            textPaint.setColor(textColor);
            textPaint.setTextSize(resources.getDimension(R.dimen.promo_counter_text_size));
        }

        /**
         * setColor also resets the alpha, so the alpha set through setAlpha is saved first and put
         * back after. Activated text is white and left-aligned after selectedPadding. Otherwise it
         * uses textColor and is centred.
         */
        private void drawCounter(Canvas canvas) {
            boolean activated = containsActivatedState(getState());
            int alpha = getTextPaint().getAlpha();
            getTextPaint().setColor(activated ? Color.WHITE : textColor);
            getTextPaint().setAlpha(alpha);
            String content = getText();
            StaticLayout layout = new StaticLayout(content, getTextPaint(), getBounds().width() + strokeThickness / 2, activated ? Layout.Alignment.ALIGN_NORMAL : Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
            float offset = (getBounds().left + (activated ? selectedPadding : strokeThickness / 2.0f));
            canvas.save();
            canvas.translate(offset, getBounds().top + getTextTopOffset());
            layout.draw(canvas);
            canvas.restore();
        }

        @Override
        public void setBounds(int left, int top, int right, int buttom) {
            storeBounds(left, top, right, buttom);
            Rect bounds = computeBounds(left, top, right, buttom);
            super.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }

        private void storeBounds(int left, int top, int right, int buttom) {
            bounds.set(left, top, right, buttom);
        }

        /**
         * Width is the larger of minWidth and the measured text width, plus selectedPadding when
         * activated or twice strokeThickness otherwise. Height is textTopOffset plus the font's
         * descent - ascent + leading.
         */
        private Rect computeBounds(float left, float top, float right, float buttom) {
            String text = getText();
            float textWidth = getTextPaint().measureText(text, 0, text.length());
            final Paint.FontMetrics fontMetrics = getTextPaint().getFontMetrics();
            final float textHeight = fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading;
            textRect.top = (top);
            textRect.left = ((left + right) / 2.0f);
            textRect.bottom = (top + getTextTopOffset() + textHeight);
            textRect.right = (textRect.left + (getMinWidth() > textWidth ? getMinWidth() : textWidth));

            if (containsActivatedState(getState())) {
                textRect.right += selectedPadding;
            }else {
                textRect.right += strokeThickness * 2;
            }

            Rect result = new Rect();
            textRect.round(result);
            return result;
        }

        @Override
        public void draw(Canvas canvas) {
            drawCounter(canvas);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            getTextPaint().setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            getTextPaint().setColorFilter(colorFilter);
        }

        private TextPaint getTextPaint() {
            return textPaint;
        }

        /**
         * Zero gives an empty string. Any count above 99 is capped as "99+", so the width never
         * grows past three characters.
         */
        private String getText() {
            if (getCount() == 0) {
                return "";
            }
            return getCount() > 99 ? "99+" : String.valueOf(getCount());
        }

        private long getCount() {
            return count;
        }

        private int getMinWidth() {
            return minWidth;
        }

        private int getTextTopOffset() {
            return textTopOffset;
        }

        private RectF getTextRect() {
            return textRect;
        }

        /**
         * Re-applies the stored requested bounds so the text box is resized for the new text
         * length.
         */
        private void setCount(long count) {
            this.count = count;
            setBounds(bounds);
        }

        @Override
        protected boolean onStateChange(int[] state) {
            return containsActivatedState(state);
        }

        @Override
        public boolean isStateful() {
            return true;
        }
    }
}
