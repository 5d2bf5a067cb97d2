/*
 * Sets a TextView's text from a string resource id using the view's own setText.
 */
package ru.pelraro.config.translation;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.widget.TextView;

public class TextViewUtils {

    public static void setTextFromResource(@NonNull TextView textView, @StringRes int id) {
        textView.setText(id);
    }
}
