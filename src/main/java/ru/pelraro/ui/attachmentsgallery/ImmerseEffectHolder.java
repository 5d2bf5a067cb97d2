/*
 * Callback through which a gallery page learns that full-screen mode went on or off.
 */
package ru.pelraro.ui.attachmentsgallery;

/**
 * A gallery page told when the gallery hides or shows its bars to let the attachment fill the
 * screen.
 */
public interface ImmerseEffectHolder {
    void onImmerseChanged(boolean immersed);
}
