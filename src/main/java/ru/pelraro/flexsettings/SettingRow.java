/*
 * Immutable holder for one inflated row view, its click handler and its base background colour.
 * SettingViewFactory creates it and SettingsAdapter.getView applies it.
 */
package ru.pelraro.flexsettings;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.view.View;

class SettingRow {

    private final View view;
    private final View.OnClickListener clickListener;

    /**
     * The base colour applies only while the setting is unchanged; the adapter paints changed rows
     * yellow.
     */
    @ColorInt
    private final int backgroundColor;

    public SettingRow(View view, int backgroundColor, View.OnClickListener clickListener) {
        this.view = view;
        this.clickListener = clickListener;
        this.backgroundColor = backgroundColor;
    }

    public SettingRow(View view, View.OnClickListener clickListener) {
        this.view = view;
        this.clickListener = clickListener;
        // Rows built without a colour are white.
        this.backgroundColor = Color.WHITE;
    }

    public View getView() {
        return view;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    @ColorInt
    public int getBackgroundColor() {
        return backgroundColor;
    }

}
