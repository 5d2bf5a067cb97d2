/*
 * Declares a LinearLayout base for editable address fields, with no behaviour of its own. It also
 * declares the callback interfaces such a field uses to report moving to the next field, clearing,
 * changed letters, focus moving between views and focus lost.
 */
package ru.pelraro.view.letterview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Base of the address fields that can be edited: the listeners through which such a field reports
 * what happens while addresses are typed.
 */
public abstract class EditableLetterView extends LinearLayout {

    public EditableLetterView(Context context) {
        super(context);
    }

    public EditableLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The user finished the field and wants the next one.
     */
    public interface OnNextFocusListener {
        void onNextFocus(View v);
    }

    public interface OnClearListener {
        void onClear();
    }

    public interface OnLettersChangedListener {
        void onLettersChanged();
    }

    public interface OnFocusMoveListener {
        /**
         * Receives both the view that focus leaves and the view it moves to.
         */
        void onFocusMove(View prevView, View nextView);
    }

    public interface OnFocusLostListener {
        void onFocusLost();
    }
}
