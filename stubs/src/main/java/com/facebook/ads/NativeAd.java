// Stand-in for the Facebook Audience Network SDK' NativeAd (no ad network here), under the names the code uses: a(AdListener)
// sets the listener, c() and a(bid) load (always "no fill", told on the main thread), d() is whether it loaded,
// e()/f() the icon and cover image, g() title, h() subtitle, i() body, j() call to action, k() social context,
// l() id, n() AdChoices link, a(View) unregisters the view, r() destroys.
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

    public void a(AdListener listener) {
        this.listener = listener;
    }

    public void c() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public void a(String bid) {
        c();
    }

    public boolean d() {
        return false;
    }

    public a e() {
        return null;
    }

    public a f() {
        return null;
    }

    public String g() {
        return null;
    }

    public String h() {
        return null;
    }

    public String i() {
        return null;
    }

    public String j() {
        return null;
    }

    public String k() {
        return null;
    }

    public String l() {
        return placementId;
    }

    public String n() {
        return null;
    }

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

    /** An image asset; a() is its URL. */
    public static class a {
        private final String url;

        public a(String url) {
            this.url = url;
        }

        public String a() {
            return url;
        }
    }
}
