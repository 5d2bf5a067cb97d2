/*
 * An immutable pair of an appwall banner and the slot number it belongs to.
 */
package ru.pelraro.ui.fragments.adapter;

import com.my.target.nativeads.banners.NativeAppwallBanner;

/**
 * An app promotion row of the folder list: the banner and the appwall slot it came from.
 */
public class AppwallBannerItem {

    /**
     * Package-visible as well as returned by getBanner; the slot is reachable only through its
     * getter.
     */
    final NativeAppwallBanner banner;
    private final int slot;

    public AppwallBannerItem(NativeAppwallBanner banner, int slot) {
        this.banner = banner;
        this.slot = slot;
    }

    public NativeAppwallBanner getBanner() {
        return banner;
    }

    public int getSlot() {
        return slot;
    }
}
