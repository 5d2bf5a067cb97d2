/*
 * Maps an advertising banner to the click listener that handles taps on that banner's view.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.view.View;

import ru.pelraro.data.entities.AdvertisingBanner;

public interface AdClickListenerFactory {

    View.OnClickListener createClickListener(AdvertisingBanner banner);
}
