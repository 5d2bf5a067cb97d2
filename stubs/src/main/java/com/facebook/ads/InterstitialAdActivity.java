// Stand-in for the Facebook Audience Network SDK' InterstitialAdActivity (no ad network here): the activity an interstitial
// shows in.
package com.facebook.ads;

import android.app.Activity;

/**
 * Shows nothing here.
 */
public class InterstitialAdActivity extends Activity {
}
