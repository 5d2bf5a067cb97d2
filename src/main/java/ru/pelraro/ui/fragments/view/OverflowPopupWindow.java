/*
 * Shows a focusable popup list of attach actions sized to its content: the widest measured row
 * plus background padding, clamped to dimension limits, by the row count times a fixed row height
 * plus padding. The constructor inflates the list and adapter first, because the click listener
 * and both size computations read them. A global layout listener keeps screenHeight and
 * keyboardHeight current for the touch interceptor. dismiss detaches the content and all
 * listeners.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.ui.dialogs.DialogItems;
import ru.pelraro.ui.fragments.adapter.DialogItemsAdapter;

public class OverflowPopupWindow<T extends DialogItems.AttachAction> extends PopupWindow {

    /**
     * Takes the keyboard as the part of the root height outside the visible frame: e.g. root 1920
     * with frame top 50 and bottom 1250 gives 720, and a full frame gives 0.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            final View rootview = getContentView().getRootView();
            rootview.getWindowVisibleDisplayFrame(r);
            screenHeight = rootview.getRootView().getHeight();

            keyboardHeight = screenHeight - (r.bottom - r.top);
        }
    };
    /**
     * Both stay 0 until the first global layout pass.
     */
    private int screenHeight;
    private int keyboardHeight;

    private ViewGroup popupContainer;
    private DialogItemsAdapter listAdapter;

    public OverflowPopupWindow(Context context, List<T> items, AdapterView.OnItemClickListener itemClickListener) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupContainer = inflateContent(context, R.layout.list_popup_content, items);
        setContentView(popupContainer);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable(context.getResources()));
        getContentView().getRootView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        setTouchInterceptor(new PopupTouchListener());
        setItemClickListener(itemClickListener);
        setHeight(computeHeight(context));
        setWidth(computeWidth(context));
    }

    /**
     * Also assigns listAdapter, which the sizing methods read; the layout must contain
     * R.id.popup_list.
     */
    protected ViewGroup inflateContent(Context context, int viewId, List<T> items) {
        ViewGroup container = (ViewGroup)LayoutInflater.from(context).inflate(viewId, null);
        listAdapter = new DialogItemsAdapter<>(context.getApplicationContext(), items);
        ((ListView) container.findViewById(R.id.popup_list)).setAdapter(listAdapter);
        return container;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // After the first call popupContainer is null, so later dismiss calls skip this cleanup.
        if (popupContainer != null) {
            setContentView(null);
            getListView().setOnItemClickListener(null);
            popupContainer.setOnTouchListener(null);
            setTouchInterceptor(null);
            popupContainer.getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            popupContainer = null;
        }
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        getListView().setOnItemClickListener(listener);
    }

    protected ListView getListView() {
        return (ListView) popupContainer.findViewById(R.id.popup_list);
    }

    public DialogItemsAdapter getAdapter() {
        return listAdapter;
    }

    private int computeWidth(Context context) {
        int maxItemWidth = 0;
        for (int i = 0; i < getAdapter().getCount(); i++) {
            int itemWidth = measureItemWidth(context, i);
            if (itemWidth > maxItemWidth) {
                maxItemWidth = itemWidth;
            }
        }
        Rect backgroundPadding = getBackgroundPadding(context);
        final int maxWidth = getMaxWidth(context);
        // Padding is added before clamping: widest row 180 plus 8 and 8 gives 196, which stays 196
        // with min 112 and max 280, while 300 gives 280 and 90 gives 112.
        maxItemWidth += backgroundPadding.left + backgroundPadding.right;
        final int minWidth = getMinWidth(context);
        int result = maxWidth;
        if (maxItemWidth < minWidth) {
            result = minWidth;
        } else if (maxItemWidth <= maxWidth) {
            result = maxItemWidth;
        }
        return result;
    }

    private int measureItemWidth(Context context, int itemIndex) {
        View view = getAdapter().getView(itemIndex, null, null);
        // Each row is a fresh view with no parent, measured at most the maximum popup width wide
        // and unbounded in height.
        view.measure(View.MeasureSpec.makeMeasureSpec(getMaxWidth(context), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    private int getMaxWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.overflow_popup_max_width);
    }

    private int getMinWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.overflow_popup_min_width);
    }

    public int computeHeight(Context context) {
        Rect backgroundPadding = getBackgroundPadding(context);
        // E.g. 3 rows of 48 with padding 8 and 8 give 160; no rows give just the padding.
        return getAdapter().getCount() * context.getResources().getDimensionPixelSize(R.dimen.listpopup_window_item_height) + backgroundPadding.top + backgroundPadding.bottom;
    }

    private Rect getBackgroundPadding(Context context) {
        Rect backgroundPadding = new Rect();
        // Padding is read from popup_bg, not from the background set on this window.
        context.getResources().getDrawable(R.drawable.popup_bg).getPadding(backgroundPadding);
        return backgroundPadding;
    }

    private class PopupTouchListener implements View.OnTouchListener {
        public PopupTouchListener() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // An outside touch whose raw point lies within the content's visible rect dismisses
            // the popup, one over the keyboard area is consumed without dismissing, and false
            // leaves the rest to the window's own handling.
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                Rect contentRect = new Rect();
                getContentView().getGlobalVisibleRect(contentRect);
                if (contentRect.contains(x, y)) {
                    dismiss();
                    return true;
                } else if (isTouchBelowContent(event)) {
                    return true;
                }
                return false;
            }
            return false;
        }

        private boolean isTouchBelowContent(MotionEvent event) {
            // A raw position of exactly (0, 0) counts as below. Otherwise, with screenHeight 1920
            // and keyboardHeight 720, a touch at raw y 1500 passes 1200 and counts while the popup
            // shows.
            if (event.getRawX() == 0 && event.getRawY() == 0) {
                return true;
            }
            return isShowing() && event.getRawY() > (screenHeight - keyboardHeight );
        }
    }
}
