// Stand-in for the nobu_games letter view library (com.nobu_games.android.view.web, not on Maven Central): shows a letter as one scrolling column, the header views on top, the letter's
// MailWebView under them (as tall as the letter's content) and the footer views below, so that they scroll
// together. Scrolls go to its ScrollRegistry, a tap to its ClickListener.
package com.nobu_games.android.view.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class MailMessageContainer extends ScrollView {

    public interface ClickListener {
        void onClicked();
    }

    private final LinearLayout column;
    private final MailWebView webView;
    private final GestureDetector tapDetector;
    private View header;
    private View footer;
    private ScrollRegistry scrollListener;
    private ClickListener clickListener;
    private Object toolbarAnimator;
    private int contentHeight;

    public MailMessageContainer(Context context) {
        this(context, null);
    }

    public MailMessageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        webView = new MailWebView(context);
        webView.setVerticalScrollBarEnabled(false);
        column.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onClicked();
                }
                return false;
            }
        });
    }

    public MailWebView getWebView() {
        return webView;
    }

    public void setHeader(View view) {
        if (header != null) {
            column.removeView(header);
        }
        header = view;
        if (view != null) {
            detach(view);
            column.addView(view, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setFooter(View view) {
        if (footer != null) {
            column.removeView(footer);
        }
        footer = view;
        if (view != null) {
            detach(view);
            column.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setScrollListener(ScrollRegistry registry) {
        scrollListener = registry;
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    /** Keeps the toolbar's slide controller that the screen hands in; the column itself does not move the toolbar. */
    public void setToolbarAnimator(Object animator) {
        toolbarAnimator = animator;
    }

    /** Whether the letter's body is drawn; with false the web view keeps its place but shows nothing. */
    public void setNeedDrawBody(boolean needDrawBody) {
        webView.setAlpha(needDrawBody ? 1f : 0f);
    }

    /** The height of the letter's content in pixels; the web view takes it so that the column scrolls as one. */
    public void setContentHeight(int height) {
        contentHeight = height;
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        params.height = height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
        webView.setLayoutParams(params);
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public int getScrollContainerY() {
        return getScrollY();
    }

    public int getMaxScrollContainerY() {
        return Math.max(0, column.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        tapDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (scrollListener != null) {
            scrollListener.onScrolled(this, left - oldLeft, top - oldTop);
        }
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
