/*
 * An emoji edit text that adds a TextInputFilter after any input filters set on it.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import github.ankushsachdeva.emojicon.EmojiEditText;

import java.util.Arrays;

import ru.pelraro.uikit.utils.TextInputFilter;

public class FilteredEmojiEditText extends EmojiEditText {

    public FilteredEmojiEditText(Context context) {
        super(context);
    }

    public FilteredEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilteredEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FilteredEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        if(filters != null) {
            // The added filter takes the new last slot of a copied array, so the caller's array is
            // unchanged. Null is forwarded as is.
            filters = Arrays.copyOf(filters, filters.length+1);
            filters[filters.length-1] = new TextInputFilter();
        }
        super.setFilters(filters);
    }
}
