/*
 * Declares a source of advertising that reports progress to a listener set through setListener.
 * The listener gets start, finish, error and failure signals. It also gets ready banners located
 * by medPos and banPos or by provider type and model, and the no-banners case with its push id.
 */
package ru.pelraro.data.cmd.server.parser.advertising;

import ru.pelraro.data.cmd.server.parser.AdvertisingParser;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.logic.content.Advertising;

public interface AdvertisingSource {

    void setListener(AdvertisingListener listener);

    interface AdvertisingListener {
        void onStart();
        void onBannerReady(int medPos, int banPos, Advertising.Type type);
        void onProviderBannerReady(int medPos, Advertising.Type type, AdsProvider.Type providerType, String model);
        void onError(Throwable th);
        void onNoBanners(AdvertisingParser.NoBannersException e, String pushId);
        void onFinish();
        void onFailure(Throwable th);
    }
}
