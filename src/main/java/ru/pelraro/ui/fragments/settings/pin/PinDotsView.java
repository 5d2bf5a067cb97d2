/*
 * Shows how many PIN digits are typed by lighting the first count dots of a fixed row, found by id
 * when it is built.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.view.View;

/**
 * The row of dots that shows how many PIN digits were typed.
 */
public class PinDotsView {

    private final View[] dots;
    private int count;

    /**
     * An id with no matching view leaves a null slot, which update skips.
     */
    public PinDotsView(View root, int[] dotIds) {
        dots = new View[dotIds.length];
        for (int i = 0; i < dotIds.length; i++) {
            dots[i] = root.findViewById(dotIds[i]);
        }
        update();
    }

    /**
     * A dot after a full row starts a new row.
     */
    public void addDot() {
        // With four dots and four lit, the next digit lights one dot rather than five.
        count = count >= dots.length ? 1 : count + 1;
        update();
    }

    public void removeDot() {
        if (count > 0) {
            count--;
        }
        update();
    }

    public void setDotsCount(int count) {
        // Clamped to the row: -2 gives 0, and 9 with four dots gives 4.
        this.count = Math.max(0, Math.min(count, dots.length));
        update();
    }

    private void update() {
        for (int i = 0; i < dots.length; i++) {
            if (dots[i] != null) {
                dots[i].setSelected(i < count);
                // Lit dots are fully opaque and unlit ones are faded, on top of the selected
                // state.
                dots[i].setAlpha(i < count ? 1f : 0.3f);
            }
        }
    }
}
