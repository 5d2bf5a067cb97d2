/*
 * An abstract BaseAdapter that only keeps the Context it was given and exposes it; subclasses
 * supply every adapter method.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * List adapter of the accounts a shared attachment can be sent from.
 */
public abstract class AttachTargetActivity extends BaseAdapter {

    private final Context context;

    public AttachTargetActivity(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
