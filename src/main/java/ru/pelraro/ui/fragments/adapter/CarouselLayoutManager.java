/*
 * LinearLayoutManager for a horizontal row of account avatars that shrinks and fades partly
 * visible edge items while the user scrolls. With fewer items than the overscrollLimit resource,
 * scrolling is passed straight to the base class. Otherwise each horizontal scroll step resets
 * fully visible items to full scale and sets edge items to a scale between minScale and 1, offset
 * vertically. After layout and when scrolling stops, fully visible items are reset again, and each
 * item's views are reached through an ItemHolder cached in the view's tag.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.my.mail.R;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "CarouselLayoutManager", logLevel = Level.D)
public class CarouselLayoutManager extends LinearLayoutManager {

    private static final Log LOG = Log.getLog(CarouselLayoutManager.class);

    private final float itemWidth;

    private final int overscrollLimit;

    private final float minScale;

    private final float maxScale = 1.f;

    private final Context context;

    public CarouselLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        final Resources resources = context.getResources();
        overscrollLimit = resources.getInteger(R.integer.account_avatar_overscroll_limit);
        this.context = context;
        // Integer halves summed then quadrupled: min 40 and max 60 give 4 * (20 + 30) = 200
        // pixels; an odd size loses half a pixel.
        this.itemWidth = 4 * (resources.getDimensionPixelSize(R.dimen.account_item_min_size) / 2 + resources.getDimensionPixelSize(R.dimen.account_item_max_size) / 2);
        this.minScale = 0.8f;
    }


    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only the idle state resets scales, so a fling keeps edge scaling until it stops.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            applyCenterScale();
        }
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        applyCenterScale();
    }

    private void applyCenterScale() {
        // Only completely visible items are reset; partly visible ones keep their last scale.
        for (int i = findFirstVisibleItemPosition(); i <= findLastVisibleItemPosition(); ++i) {
            ItemHolder holder = getItemHolder(i);
            if (i >= findFirstCompletelyVisibleItemPosition() && i <= findLastCompletelyVisibleItemPosition() && holder != null) {
                applyScale(holder);
            }
        }
    }

    private void applyScale(ItemHolder holder) {
        // Full scale also gives alpha 1 through setViewScale, and the corner's vertical offset is
        // cleared.
        setViewScale(1.0f, 1.0f, holder.avatarLayout, holder.cornerView);
        holder.cornerView.setTranslationY(0.0f);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int orientation = getOrientation();
        // Below the item limit, scrolling is plain with no scaling.
        if (orientation == LinearLayout.HORIZONTAL && isScrollable()) {
            return super.scrollHorizontallyBy(dx, recycler, state);
        }
        if (orientation == LinearLayout.HORIZONTAL) {
            final int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
            final float min = 0f;
            // Distances 0 to itemWidth map linearly onto 1.0 down to 1.0 - minScale, i.e. 0.2.
            final float max = itemWidth * maxScale;
            final float outMin = 1.0f;
            final float outMax = 1.0f - minScale;
            for (int i = findFirstVisibleItemPosition(); i <= findLastVisibleItemPosition(); ++i) {
                ItemHolder holder = getItemHolder(i);
                if (holder == null) {
                    // Stops at the first position without a view, returning the amount already
                    // scrolled.
                    return scrolled;
                }
                // Maps the current scaleX back to a distance: with itemWidth 200, scale 1.0 gives
                // 0 and scale 0.8 gives 50.
                float newScaleX = (holder.avatarLayout.getScaleX() - outMin) * (max - min) / (outMax - outMin) + min;
                // From distance 0 with dx 10, currentLeft is 1.04 and currentRight is 0.96;
                // scaleSideItem and shiftSideItem clamp both.
                final float currentLeft = interpolate(min, max, outMin, outMax, newScaleX - dx);
                final float currentRight = interpolate(min, max, outMin, outMax, newScaleX + dx);
                if (i >= findFirstCompletelyVisibleItemPosition() && i <= findLastCompletelyVisibleItemPosition()) {
                    applyScale(holder);
                } else {
                    scaleItemAt(dx, i, currentLeft, currentRight);
                }
            }
            return scrolled;
        }
        return 0;
    }

    private void scaleItemAt(int dx, int i, float currentLeft, float currentRight) {
        // Items before the first complete one use currentRight; items after the last complete one
        // use currentLeft.
        if (i < findFirstCompletelyVisibleItemPosition()) {
            shiftSideItem(dx, i, currentRight);
        } else if (i > findLastCompletelyVisibleItemPosition()) {
            scaleSideItem(dx, i, currentLeft);
        }
    }

    private void scaleSideItem(final int dx, int i, float toScale) {
        // Clamped to minScale..1, so the 1.04 case above becomes 1.
        final float scale = Math.max(Math.min(toScale, 1), minScale);
        ItemHolder holder = getItemHolder(i);
        final float currentScale = (holder.cornerView.getScaleY() - Math.min(toScale, 1.0f));
        // The sign of the gap between the corner's present scale and the capped target, flipped by
        // scroll direction, sets the offset direction.
        final float dy = currentScale * (dx > 0 ? 1 : -1);
        final float h = holder.cornerView.getHeight();
        setViewScale(scale, scale, holder.avatarLayout, holder.cornerView);
        // Offset is half the height lost: h 100 at scale 0.9 moves 5 pixels, downward when dy is
        // not positive.
        holder.cornerView.setTranslationY((h - h * scale) / 2.f * (!(dy > 0) ? 1.0f : -1.0f));
    }

    @Nullable
    private ItemHolder getItemHolder(int position) {
        // Looks up by adapter position first, then by child index; the holder is created once and
        // kept in the view's tag.
        View view = findViewByPosition(position);
        if (view == null) {
            view = getChildAt(position);
        }
        if (view == null) {
            return null;
        }
        ItemHolder holder = (ItemHolder) view.getTag();
        if (holder == null) {
            holder = new ItemHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    public boolean isScrollable() {
        return !hasEnoughItems();
    }

    private void shiftSideItem(final int dx, int i, float toScale) {
        final float scale = Math.max(Math.min(toScale, 1), minScale);
        ItemHolder holder = getItemHolder(i);
        final float h = holder.cornerView.getHeight();
        final float currentScale = (holder.cornerView.getScaleY() - Math.min(toScale, 1.0f));
        final float dy = currentScale * (dx > 0 ? 1 : -1);
        setViewScale(scale, scale, holder.avatarLayout, holder.cornerView);
        // Same offset as scaleSideItem but with the opposite sign choice, downward when dy is
        // positive.
        holder.cornerView.setTranslationY((h - h * scale) / 2.f * (dy > 0 ? 1.0f : -1.0f));
    }

    private void setViewScale(float scaleX, float scaleY, View... views) {
        for (View view : views) {
            view.setScaleX(scaleX);
            view.setScaleY(scaleY);
            // Alpha falls faster than scale: 1 gives 1, 0.9 gives 0.45, minScale 0.8 gives 0.
            view.setAlpha(scaleY * ((scaleY - minScale) / (1.0f - minScale)));
        }
    }

    private boolean hasEnoughItems() {
        return getItemCount() >= overscrollLimit;
    }

    private float interpolate(float inMin, float inMax, float outMin, float outMax, float currentValue) {
        // Linear remap of currentValue from inMin..inMax onto outMin..outMax; inputs outside the
        // range extrapolate.
        return outMin + (outMax - outMin) * (currentValue - inMin) / (inMax - inMin);
    }

    private static class ItemHolder {

        private final View avatarLayout;

        private final View cornerView;

        private ItemHolder(View itemView) {
            avatarLayout = itemView.findViewById(R.id.account_ava_layout);
            cornerView = itemView.findViewById(R.id.selected_account_corner);
        }
    }

}
