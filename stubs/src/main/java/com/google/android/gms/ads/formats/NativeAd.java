// Stand-in for Google Mobile Ads' NativeAd (Play services ads are not here): only its Image asset.
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Uri getUri();
    }
}
