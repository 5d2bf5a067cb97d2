/*
 * Handles an unrecoverable accessibility error by showing a long toast with the accessibility
 * error text and finishing the host's activity, unless the host is already finishing.
 */
package ru.pelraro.logic.content;

import android.widget.Toast;

import com.my.mail.R;

import ru.pelraro.ui.BaseMailActivity;

public class AccessibilityExceptionProcessor extends AccessProcessor<AccessibilityExceptionProcessor.AccessibilityHost> {
    private static final long serialVersionUID = -5097730201277491407L;

    /**
     * The callback is neither queued nor used, so no retry or cancel ever reaches it; a host must
     * be set, since it is dereferenced directly.
     */
    public void onAccessibilityException(AccessCallBack callBack) {
        if (!getHost().isFinishing()) {
            Toast.makeText(getHost().getMailActivity().getContext().getApplicationContext().getApplicationContext(),
                    R.string.accessibility_error,
                    Toast.LENGTH_LONG).show();
            getHost().getMailActivity().finish();
        }
    }

    public interface AccessibilityHost {
        boolean isFinishing();
        BaseMailActivity getMailActivity();
    }
}
