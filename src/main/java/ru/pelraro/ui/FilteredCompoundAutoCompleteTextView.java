/*
 * An autocomplete text view that adds a TextInputFilter after whatever input filters it is given.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import java.util.Arrays;

import ru.pelraro.uikit.utils.TextInputFilter;
import ru.pelraro.view.letterview.CompoundAutoCompleteTextView;

public class FilteredCompoundAutoCompleteTextView extends CompoundAutoCompleteTextView {

    public FilteredCompoundAutoCompleteTextView(Context context) {
        super(context);
    }

    public FilteredCompoundAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilteredCompoundAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        if(filters != null) {
            // Copying into an array one slot longer leaves the caller's array untouched. A null
            // array reaches super with no filter added.
            filters = Arrays.copyOf(filters, filters.length+1);
            filters[filters.length-1] = new TextInputFilter();
        }
        super.setFilters(filters);
    }
}
