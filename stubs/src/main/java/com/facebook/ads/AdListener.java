// Stand-in for the Facebook Audience Network SDK' AdListener (no ad network here); a(Ad) is the name the code uses for the
// impression callback.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void a(Ad ad);
}
