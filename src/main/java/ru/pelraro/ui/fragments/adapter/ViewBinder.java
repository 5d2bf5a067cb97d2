/*
 * Binds a holder of type V against the given View.
 */
package ru.pelraro.ui.fragments.adapter;

import android.view.View;

public interface ViewBinder<V> {
    void bind(V holder, View admanData);
}
