/*
 * Only a holder for the nested listener interface; the private constructor keeps it from being
 * instantiated.
 */
package ru.pelraro.data.cmd.server.parser.ads;

import ru.pelraro.data.cmd.server.parser.AdvertisingParser;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.logic.content.Advertising;

/**
 * Callbacks of the advertising parser for logging what it met while reading a reply.
 */
public final class AdsParsingCallbacks {

    private AdsParsingCallbacks() {
    }

    /**
     * The methods report an empty or invalid reply, a reply without banners, unsupported
     * carousels, empty providers and interstitial errors, plus completion. Each carries the index,
     * offset or quantity that applies.
     */
    public interface AdvertisingListener {
        void onEmptyResponse();

        void onCarouselNotSupported(int mediation, Advertising.Type type, AdsProvider.Type providerType, String quantity);

        void onInvalidJson(Throwable throwable);

        void onNoBanners(AdvertisingParser.NoBannersException e, String address);

        void onEmptyProvider(int index, int positionOffset, Advertising.Type type);

        void onParsingCompleted();

        void onInterstitialParseError(Throwable throwable);
    }
}
