/*
 * An autocomplete text field whose input connection turns an input method's one-character backward
 * deletion into DEL key presses on the view. onCreateInputConnection wraps the platform connection
 * in a wrapper holding a weak reference to the view; deleteSurroundingText intercepts the (1, 0)
 * case and sends a down and an up DEL event, so key listeners on the view see a backspace, while
 * other deletions pass through. Without a hint, the constructor fills the field with an invisible
 * character and puts the cursor after it.
 */
package ru.pelraro.view.letterview;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import java.lang.ref.WeakReference;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * AutoCompleteTextView whose input connection sends single-character backward deletions
 * as DEL key events. Without a hint, it starts with an invisible character.
 */
@LogConfig(logLevel = Level.D, logTag = "CompoundAutoCompleteTextView")
public class CompoundAutoCompleteTextView extends AutoCompleteTextView {
    private static final Log log = Log.getLog(CompoundAutoCompleteTextView.class);

    public CompoundAutoCompleteTextView(Context context) {
        this(context, null);
    }

    public CompoundAutoCompleteTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }

    public CompoundAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (TextUtils.isEmpty(getHint())) {
            log.d("Using invisible symbol");
            setText(String.valueOf((char) 8203)); // Invisible unicode char
            // Cursor goes after the invisible character, so a backspace on a seemingly empty field
            // still has one character before it to delete.
            setSelection(1);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection originalInputConnection = super.onCreateInputConnection(outAttrs);
        // Passing true for mutable lets setTarget replace the wrapped connection later.
        return new CustomInputConnectionWrapper(this, originalInputConnection, true);
    }

    /**
     * Replaces a one-character backward deletion with a DEL key press on the edit text.
     */
    private static class CustomInputConnectionWrapper extends InputConnectionWrapper {

        /**
         * Weak so this wrapper does not keep the view reachable; once the view is collected,
         * sendDownUpKeyEvent does nothing.
         */
        private final WeakReference<EditText> editTextRef;

        public CustomInputConnectionWrapper(EditText editText, InputConnection target, boolean mutable) {
            super(target, mutable);
            editTextRef = new WeakReference<>(editText);
        }

        private boolean isBackspaceDelete(int beforeLength, int afterLength) {
            // Example: (1, 0) matches, while (2, 0) or (1, 1) go to the wrapped connection.
            return beforeLength == 1 && afterLength == 0;
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            log.d(String.format("CustomInputConnectionWrapper.deleteSurroundingText(%d, %d)",
                    beforeLength, afterLength));

            if (isBackspaceDelete(beforeLength, afterLength)) {
                sendDownUpKeyEvent(KeyEvent.KEYCODE_DEL);
                // Reports success without calling the wrapped connection, so the text changes only
                // through whatever handles the DEL events.
                return true;
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        private void sendDownUpKeyEvent(int keyCode) {
            log.d(String.format("CustomInputConnectionWrapper.sendDownUpKeyEventForBackwardCompatibility(%d)", keyCode));

            EditText editText = editTextRef.get();
            if (editText == null) {
                return;
            }
            long eventTime = SystemClock.uptimeMillis();
            // Both events share the down time; the up event takes a fresh event time, as a real
            // key press would.
            editText.dispatchKeyEvent(new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0));
            editText.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), eventTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0));
        }

    }
}
