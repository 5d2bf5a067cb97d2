/*
 * Holds a vertical stack of footer slots in a LinearLayout inflated from a layout. It keeps one
 * slot per footer key in a sorted list, so a slot's index and its key's list index stay the same.
 * Each footer is added through its key's delegate, which gets the sorted insertion index, and is
 * removed by clearing and dropping the slot at the matching index. Height and top queries read
 * slot heights by that index. Bottom padding goes on the last slot only. The visible-area callback
 * reports the on-screen rectangle of an open footer view when sticky mode is enabled.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.my.mail.R;

import ru.pelraro.ui.fragments.adapter.AdvertisingView;
import ru.pelraro.utils.datastructures.SortedList;

public class FooterContainer<T extends Enum<T> & FooterDecorator.DelegateProvider> implements AdvertisingView.ViewAreaListener {
    @NonNull
    private final LinearLayout container;
    /**
     * Sorted footer keys: the key at index i owns the container child at index i, so every insert
     * and removal must change both.
     */
    @NonNull
    private SortedList<T> items = new SortedList<T>();
    @NonNull
    private final Callback callback;
    /**
     * Bottom padding given to the last slot; every other slot gets zero.
     */
    private int bottomPadding;

    public FooterContainer(@NonNull Context context, @NonNull Callback callback) {
        container = createContainer(context);
        this.callback = callback;
    }

    private LinearLayout createContainer(Context context) {
        return (LinearLayout) LayoutInflater.from(context).inflate(R.layout.footer_container, null);
    }

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
        layoutFooters();
    }

    public void addFooter(@NonNull View footerView, T footer) {
        // A view that already sits anywhere inside the container is ignored, and a null view is
        // never added.
        if (isOutsideContainer(footerView)) {
            // Removing first means that adding the same key again replaces its slot instead of
            // adding a second one.
            removeFooter(footer);
            int index = items.insert(footer);
            // When the new key sorts first and other keys exist, the first view inside the current
            // first slot is removed before the delegate places the new view.
            if (index == 0 && items.size() > 1 && ((ViewGroup) container.getChildAt(0)).getChildCount() > 0) {
                ((ViewGroup) container.getChildAt(0)).removeViewAt(0);
            }
            footer.getDelegate().decorate(this, footerView, index);
        }
    }

    public void removeFooter(T footer) {
        // A negative search result means the key is absent, and then nothing changes.
        int index = items.binarySearch(footer);
        if (index >= 0 && index < items.size()) {
            ((ViewGroup) container.getChildAt(index)).removeAllViews();
            container.removeViewAt(index);
            items.remove(index);
        }
    }

    public int getFooterTop(T footer) {
        // An absent key gives 0, the same value a footer in the first slot gets.
        if (!containsFooter(footer)) {
            return 0;
        }
        // This returns the sum of the heights of the slots above the footer. Example: heights
        // 40 and 60 with the footer third give 100.
        int top = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == footer) {
                break;
            }
            top += this.container.getChildAt(i).getHeight();
        }
        return top;
    }

    public int getFooterHeight(T footer) {
        if (!containsFooter(footer)) {
            return 0;
        }
        int height = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == footer) {
                height = this.container.getChildAt(i).getHeight();
            }
        }
        return height;
    }

    public boolean containsFooter(T footer) {
        return items.contains(footer);
    }

    private boolean isOutsideContainer(View view) {
        return view != null && !containsView(view, container);
    }

    /**
     * Depth-first search that also counts the parent itself as containing the view.
     */
    private boolean containsView(View view, View parent) {
        if (view == parent) {
            return true;
        }
        if (parent instanceof ViewGroup) {
            ViewGroup parentGroup = (ViewGroup) parent;
            for (int i = 0; i < parentGroup.getChildCount(); i++) {
                if (containsView(view, parentGroup.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private View getLastChild() {
        // The index is -1 when the container is empty; getChildAt then returns null, and
        // setPaddingBottom skips a null view.
        return container.getChildAt(container.getChildCount() - 1);
    }

    void layoutFooters() {
        applyBottomPadding(getLastChild());
        applyPaddings();
    }

    private void applyPaddings() {
        // Stops before the last child so its padding from applyBottomPadding stays; with three
        // slots, slots 0 and 1 get 0 and slot 2 gets bottomPadding.
        for (int i = 0; i < container.getChildCount() - 1; i++) {
            setPaddingBottom(container.getChildAt(i), 0);
        }
    }

    private void applyBottomPadding(View viewToApply) {
        setPaddingBottom(viewToApply, bottomPadding);
    }

    private void setPaddingBottom(View view, int paddingBottom) {
        if (view != null) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), paddingBottom);
        }
    }

    public ViewGroup getContainer() {
        return container;
    }

    @Override
    public void onViewArea(@NonNull View view, @NonNull RectF visibleRect) {
        computeStickyRect(view, visibleRect);
    }

    public void computeStickyRect(@NonNull View openView, @NonNull RectF visibleRect) {
        if (isVisibleIn(openView) && isAttached() && callback.isStickyEnabled()) {
            View parent = (View) container.getParent();

            // Values are in the parent's coordinates, clamped to the range 0 to the parent's
            // height. Example: container y 500, view y 100, view height 300, parent height 700
            // gives top 600 and bottom 700.
            float openViewTop = Math.max(0, Math.min(container.getY() + openView.getY(), parent.getHeight()));
            float openViewBottom = Math.max(0, Math.min(container.getY() + openView.getY() + openView.getHeight(), parent.getHeight()));
            visibleRect.set(container.getLeft(), openViewTop, container.getRight(), openViewBottom);
        } else {
            // A hidden view, a detached container or disabled sticky mode all give an empty
            // rectangle.
            visibleRect.setEmpty();
        }
    }

    private boolean isVisibleIn(View view) {
        return view != null && containsView(view, container) && view.getVisibility() == View.VISIBLE;
    }

    private boolean isAttached() {
        return container.getParent() != null;
    }

    public static interface Callback {

        boolean isStickyEnabled();
    }
}
