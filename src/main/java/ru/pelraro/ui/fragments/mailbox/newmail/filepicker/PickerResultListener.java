/*
 * Callback that delivers a picker's result Intent with an optional completion hook; either
 * argument may be null.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.content.Intent;
import android.support.annotation.Nullable;

public interface PickerResultListener {
    void deliverResult(@Nullable Intent data, @Nullable PickerCompletion pickerCompletion);

    interface PickerCompletion {
        void onComplete();
    }
}
