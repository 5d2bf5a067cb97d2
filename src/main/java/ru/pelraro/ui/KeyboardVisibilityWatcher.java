/*
 * Detects the on-screen keyboard being shown or hidden by comparing the height of the window's
 * visible frame after each global layout of the decor view. attach registers the watcher and
 * detach unregisters it. A listener set in between is told the current state at once and then
 * hears each later change.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.view.ViewTreeObserver;

/**
 * Присоединяется к Activity и сообщает о скрытии/показе клавиатуры
 */
public class KeyboardVisibilityWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    private final Rect visibleFrame = new Rect();
    private Activity activity;
    /**
     * Zero until the first layout pass; that pass only records the height and never reports a
     * change.
     */
    private int previousHeight;
    private boolean keyboardVisible;
    @Nullable private KeyboardListener listener;

    private KeyboardVisibilityWatcher(Activity activity) {
        this.activity = activity;
        this.activity.getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(this);
    }

    /**
     * Присоединяем наблюдатель
     * @param activity активити к которой присоединить
     * @return новый наблюдатель
     */
    public static KeyboardVisibilityWatcher attach(Activity activity) {
        return new KeyboardVisibilityWatcher(activity);
    }

    /**
     * Отсоединить наблюдатель
     */
    public void detach() {
        activity.getWindow().getDecorView().getViewTreeObserver()
                .removeOnGlobalLayoutListener(this);
    }

    /**
     * Установить слушатель
     * @param listener слушатель
     */
    public void setListener(@Nullable KeyboardListener listener) {
        this.listener = listener;
        if (listener != null) {
            // Before any detected change keyboardVisible is false, so a new listener first hears
            // onKeyboardHidden.
            if (keyboardVisible) {
                listener.onKeyboardShown();
            } else {
                listener.onKeyboardHidden();
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        int visibleFrameHeight = visibleFrame.height();
        if (previousHeight != 0) {
            // A shrink of more than 150 pixels counts as shown: a height going from 1800 to 1600
            // reports shown, while 1800 to 1700 reports nothing.
            if (previousHeight > visibleFrameHeight + 150) {
                if (listener != null) {
                    listener.onKeyboardShown();
                }
                keyboardVisible = true;
            } else if (previousHeight + 150 < visibleFrameHeight) {
                if (listener != null) {
                    listener.onKeyboardHidden();
                }
                keyboardVisible = false;
            }
        }
        // Updated on every pass, so each comparison is against the previous layout rather than a
        // fixed baseline.
        previousHeight = visibleFrameHeight;
    }

    /**
     * Интерфейс слушателя
     */
    public interface KeyboardListener {
        void onKeyboardShown();
        void onKeyboardHidden();
    }
}
