// Stand-in for the Facebook Audience Network SDK' NativeAd (no ad network here), under the names the code uses:
// setAdListener sets the listener, loadAd() and loadAdFromBid(bid) load (always "no fill", told on the main thread),
// isAdLoaded() is whether it loaded, getAdIcon()/getAdCoverImage() the icon and cover image, getAdTitle(),
// getAdSubtitle(), getAdBody(), getAdCallToAction(), getAdSocialContext(), l() id, getAdChoicesLinkUrl() AdChoices
// link, a(View) unregisters the view, r() destroys.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad {
    private final String placementId;
    private AdListener listener;
    private View registeredView;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    /**
     * The bid is ignored, so this too ends in no fill.
     */
    public void loadAdFromBid(String bid) {
        loadAd();
    }

    public boolean isAdLoaded() {
        return false;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdSubtitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String l() {
        return placementId;
    }

    public String getAdChoicesLinkUrl() {
        return null;
    }

    /**
     * Only remembers the view; the clickable views are ignored and no clicks or impressions are
     * tracked, unlike the SDK.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        registeredView = view;
    }

    public void a(View view) {
        if (registeredView == view) {
            registeredView = null;
        }
    }

    @Override
    public void destroy() {
        r();
    }

    public void r() {
        listener = null;
        registeredView = null;
    }

    /** An image asset; getUrl() is its URL. */
    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
