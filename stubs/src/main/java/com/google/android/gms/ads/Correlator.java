// Stand-in for Google Mobile Ads' Correlator (Play services ads are not here): ties requests into one page view.
package com.google.android.gms.ads;

public final class Correlator {
}
