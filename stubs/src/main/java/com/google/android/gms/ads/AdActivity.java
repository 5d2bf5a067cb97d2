// Stand-in for Google Mobile Ads' AdActivity (Play services ads are not here): the activity an interstitial shows in.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
