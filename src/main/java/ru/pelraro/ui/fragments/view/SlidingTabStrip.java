/*
 * Holds tab views in a row and paints under them a selection indicator, a full-width bottom border
 * and vertical dividers between tabs. setScrollPosition stores the selected index and the fraction
 * scrolled toward the next tab, marks the children, and invalidates, so onDraw slides and
 * color-blends the indicator between the two tabs. Colors come from the custom colorizer when set,
 * else from a default provider with one indicator color and one themed divider color.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.my.mail.R;

class SlidingTabStrip extends LinearLayout {

    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int dividerColor;
    private final float dividerHeightRatio;
    private final Paint dividerPaint;

    private final int indicatorThickness;
    private final Paint indicatorPaint;
    private final TabColorProvider defaultColorizer;

    private int selectedIndex;
    private float positionOffset;

    private SlidingTabLayout.TabColorizer customColorizer;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw unless this flag is cleared.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;

        dividerColor = applyAlphaToColor(themeForegroundColor, (byte) 38);

        defaultColorizer = new TabColorProvider();
        defaultColorizer.setIndicatorColors(0xFF33B5E5);
        defaultColorizer.setDividerColors(applyAlphaToColor(themeForegroundColor, (byte) 32));

        // 0 times density is 0 px, so the bottom border drawn in onDraw has no height.
        bottomBorderThickness = (int) (0 * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(dividerColor);

        indicatorThickness = (int) (4 * density);
        indicatorPaint = new Paint();

        // Dividers take half the strip height, centered vertically.
        dividerHeightRatio = 0.5f;
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth((int) (1 * density));
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer tabColorizer) {
        customColorizer = tabColorizer;
        invalidate();
    }

    void setScrollPosition(int position, float positionOffset) {
        this.selectedIndex = position;
        this.positionOffset = positionOffset;
        updateTabSelection();
        invalidate();
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        // Children added through this overload take the current selection state at once.
        updateTabSelection();
    }

    private void updateTabSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            View tabView = getChildAt(i);
            // Each tab gets a Boolean tag under R.id.current_selected_tab and a selected state,
            // both true only at selectedIndex.
            tabView.setTag(R.id.current_selected_tab, selectedIndex == i);
            tabView.setSelected(selectedIndex == i);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();

        // The ratio is clamped to [0, 1]; e.g. height 48 gives dividerHeight 24 and separators
        // from y 12 to 36.
        float heightRatio = Math.min(Math.max(0, dividerHeightRatio), 1);
        int dividerHeight = (int) ((height) * heightRatio);
        int children = childCount;

        SlidingTabLayout.TabColorizer tabColorizer = customColorizer != null ? customColorizer : defaultColorizer;

        // Thick colored underline below the current selection
        if (children > 0) {
            // selectedIndex must name an existing child whenever there are children.
            View selectedTitle = getChildAt(selectedIndex);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedIndex);

            // Interpolates only toward a next tab that exists: offset 0.25, current tab 0..100 and
            // next 100..250 give left 25 and right 137, and the next tab's color weighs 0.25.
            if (positionOffset > 0f && selectedIndex < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedIndex + 1);
                if (color != nextColor) {
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedIndex + 1);
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }

            indicatorPaint.setColor(color);

            // The indicator fills the bottom indicatorThickness pixels of the strip.
            canvas.drawRect(left, height - indicatorThickness, right,
                    height, indicatorPaint);
        }

        // Underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

        // Vertical separators between the titles
        int separatorY = (height - dividerHeight) / 2;
        // One divider at the right edge of each tab except the last, colored per index by the
        // colorizer.
        for (int i = 0; i < children - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorY, child.getRight(),
                    separatorY + dividerHeight, dividerPaint);
        }
    }

    private static int applyAlphaToColor(int baseColor, byte alpha) {
        return Color.argb(alpha, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
    }

    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        // Channels mix linearly toward color1 by ratio; alpha is dropped, so the result is opaque.
        return Color.rgb((int) r, (int) g, (int) b);
    }

    private static class TabColorProvider implements SlidingTabLayout.TabColorizer {

        private int[] indicatorColors;
        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            // Positions wrap around the array with %, so a single default color serves every tab.
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }

        void setDividerColors(int... colors) {
            dividerColors = colors;
        }
    }
}
