/*
 * Turns advertising-parsing callbacks into reports on an Asserter. Plain events become text
 * messages, and failures that carry a throwable go through the error variant of the report. Every
 * report carries the same two-part record, a fixed "Advertising content" label followed by the
 * source string given at construction, so reports from different sources can be told apart.
 */
package ru.pelraro.data.cmd.server;

import android.support.annotation.NonNull;

import ru.pelraro.data.cmd.server.parser.AdvertisingParser;
import ru.pelraro.data.cmd.server.parser.ads.AdsParsingCallbacks;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.logic.content.Advertising;
import ru.pelraro.util.assertion.Asserter;
import ru.pelraro.util.assertion.Messages;

public class AdvertisingParserLogger implements AdsParsingCallbacks.AdvertisingListener {

    private final Asserter logger;
    private final String source;

    public AdvertisingParserLogger(Asserter logger, String source) {
        this.logger = logger;
        this.source = source;
    }

    @Override
    public void onEmptyResponse() {
        logMessage("Empty server response");
    }

    @Override
    public void onCarouselNotSupported(int mediation, Advertising.Type type, AdsProvider.Type providerType, String quantity) {
        logMessage(String.format("Carousel not supported at mediation %d, type %s, name %s, quantity %s",
                mediation, type, providerType, quantity));
    }

    @Override
    public void onInvalidJson(Throwable throwable) {
        logError("Invalid json", throwable);
    }

    @Override
    public void onNoBanners(AdvertisingParser.NoBannersException e, String address) {
        logError("Response contains no banners", e);
    }

    @Override
    public void onEmptyProvider(int index, int positionOffset, Advertising.Type type) {
        // The arguments are passed as type, index, positionOffset to match the placeholders, so
        // index is reported as the banner and positionOffset as the mediation.
        logMessage(String.format("Empty provider %s at banner %d at mediation %d", type, index, positionOffset));
    }

    @Override
    public void onParsingCompleted() {
    }

    @Override
    public void onInterstitialParseError(Throwable throwable) {
        logError("Unable to parse json with interstitial", throwable);
    }

    private void logMessage(String message) {
        logger.report(message, buildLogRecord());
    }

    private void logError(String message, Throwable throwable) {
        logger.report(message, throwable, buildLogRecord());
    }

    @NonNull
    private Asserter.MessageLines buildLogRecord() {
        return Messages.joined(Messages.of("Advertising content"), Messages.of(source));
    }
}
