/*
 * Callback interface for the outcome of parsing an advertising reply. The reply as a whole is
 * reported as empty, invalid, wrong-format or successful. Separate calls report failed requests
 * and carousel card errors for single positions. Visitor, like every member of an interface, is
 * implicitly public and static.
 */
package ru.pelraro.data.cmd.server.parser.advertising;

import ru.pelraro.data.cmd.server.parser.AdvertisingParser;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.logic.content.Advertising;

/**
 * What the advertising parser reports about a server reply: whether it could be read, and which
 * banner slots had no usable provider.
 */
public interface AdvertisingListener {

    void onInvalidAdJson(Throwable throwable);

    void onWrongFormatAdJson(Throwable throwable);

    void onAdRequestFailed(int position, int mediation, Advertising.Type type);

    void reportCarouselCardError(int position, Advertising.Type type, AdsProvider.Type adSource, String error);

    void onEmptyAdJson();

    void onAdJsonSuccess();

    void onNoBanners(AdvertisingParser.NoBannersException e, String adJsonName);

    /**
     * Receives the provider entries the provider parser could not use.
     */
    interface Visitor {
        /**
         * A provider that was read but cannot be shown, e.g. a carousel with too few cards.
         */
        void onInvalidProvider(Advertising.Type source, int position, AdsProvider.Type type, String label);

        /**
         * An empty object in the provider list of the banner at the given index.
         */
        void onEmptyProvider(int bannerIndex, Advertising.Type source, int position);
    }
}
