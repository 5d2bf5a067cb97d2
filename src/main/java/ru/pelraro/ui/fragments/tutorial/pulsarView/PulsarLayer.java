/*
 * An animated layer that can be started, toggled active, drawn on a canvas and asked its current
 * radius.
 */
package ru.pelraro.ui.fragments.tutorial.pulsarView;

import android.graphics.Canvas;

public interface PulsarLayer {
    void start();

    void setActive(boolean active);

    void setListener(PulsarListener listener);

    void draw(Canvas canvas);

    float getCurrentRadius();
}
