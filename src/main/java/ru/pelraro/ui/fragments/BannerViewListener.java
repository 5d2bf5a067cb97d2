/*
 * A callback that receives the id of a banner that was seen.
 */
package ru.pelraro.ui.fragments;

/**
 * Told when a banner of the mail list has been seen on screen.
 */
public interface BannerViewListener {
    void onBannerViewed(long id);
}
