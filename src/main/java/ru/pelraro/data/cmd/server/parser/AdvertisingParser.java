/*
 * Turns the advertising JSON reply into an AdvertisingData and reports each outcome to two
 * listeners, always analytics first and logger second. parse reads the parameters from the root,
 * then each entry of "contents", which parseContent routes to parseInterstitial or
 * parseBannersContent. Both read location, statistics and mediation providers, and link every
 * child entity back to its parent. Interstitials, banners and contents left with no provider are
 * dropped, and if nothing remains parse throws NoBannersException. One AdsStatisticParser serves
 * the whole parser, while each mediation array gets its own AdsProviderParser, whose collected
 * items ProviderReporter turns into listener calls.
 */
package ru.pelraro.data.cmd.server.parser;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.AdvertisingData;
import ru.pelraro.data.cmd.server.parser.ads.AdsParsingCallbacks;
import ru.pelraro.data.cmd.server.parser.advertising.AdvertisingListener;
import ru.pelraro.data.cmd.server.parser.advertising.ParserItem;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsMailCategoryEntity;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdsWhitelistEntity;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.data.entities.AdvertisingSettingsImpl;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.logic.content.Advertising;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Reads the reply of the advertising request into its parameters and contents, and tells the
 * listeners what it met on the way. The reply looks like:
 * <pre>
 * {"ttl": 3600, "segment": "...",
 *  "contents": [
 *   {"type": "banners", "location": {"type": "folder", "filter": [0], "exclude": []},
 *    "frequency": 0, "sender_regex": "...", "whitelist": ["..."], "mail_categories": ["..."],
 *    "statistics": [...], "settings": {"close_timeout": 0, "first_position": 0, "interval": 0,
 *    "letter_injection_min": 0, "prefetch_distance": 0, "foreground_reload": false, "allowed_folders": "0,1"},
 *    "banners": [{"can_be_closed": true, "can_be_closed_alt": false, "parallax_places": 0,
 *                 "parallax_compat_places": 0, "segment": "...", "sender_validator": "...",
 *                 "statistics": [...], "mediation": [provider, ...]}]},
 *   {"type": "interstitial", "location": {"type": "splash"}, "timeout": 15000,
 *    "statistics": [...], "mediation": [provider, ...]}]}
 * </pre>
 * Providers are read by {@link AdsProviderParser}, statistics by {@link AdsStatisticParser}.
 */
@LogConfig(logLevel = Level.D, logTag = "AdvertisingParser")
public class AdvertisingParser {

    private static final Log LOG = Log.getLog(AdvertisingParser.class);

    private final AdvertisingListener analytics;
    private final AdsParsingCallbacks.AdvertisingListener logger;
    private final String source;
    private final AdsStatisticParser statisticParser = new AdsStatisticParser();

    public AdvertisingParser(AdvertisingListener analytics, AdsParsingCallbacks.AdvertisingListener logger, String source) {
        this.analytics = analytics;
        this.logger = logger;
        this.source = source;
    }

    /**
     * Gives the parameters and every content that has something to show. A reply with parameters
     * but no banner and no interstitial throws NoBannersException, which carries the parameters.
     */
    public AdvertisingData parse(String json) throws JSONException, NoBannersException {
        // A null or blank reply is reported as empty, separately from invalid JSON, but it still
        // surfaces as a JSONException like the other failures.
        if (json == null || json.trim().isEmpty()) {
            analytics.onEmptyAdJson();
            logger.onEmptyResponse();
            throw new JSONException("Empty advertising response");
        }
        final JSONObject root;
        try {
            // Text that is not a JSON object is reported as invalid; structural errors further
            // down are reported as wrong format instead.
            root = new JSONObject(json);
        } catch (JSONException e) {
            analytics.onInvalidAdJson(e);
            logger.onInvalidJson(e);
            throw e;
        }
        final AdvertisingParameters parameters;
        final List<AdvertisingContent> contents = new ArrayList<>();
        try {
            // A missing "ttl" fails the whole reply, and so does a broken banners content, because
            // parseBannersContent lets its JSONException through; only interstitial errors are
            // absorbed.
            parameters = parseParameters(root);
            JSONArray array = root.optJSONArray("contents");
            // A missing "contents" array counts as empty, which ends in NoBannersException.
            for (int i = 0; array != null && i < array.length(); i++) {
                AdvertisingContent content = parseContent(array.getJSONObject(i));
                if (content != null) {
                    contents.add(content);
                }
            }
        } catch (JSONException e) {
            analytics.onWrongFormatAdJson(e);
            logger.onInvalidJson(e);
            throw e;
        }
        // The data is built before the emptiness check, so NoBannersException can still carry the
        // parameters.
        AdvertisingData data = new AdvertisingData(contents, parameters);
        if (contents.isEmpty()) {
            NoBannersException e = new NoBannersException(data);
            analytics.onNoBanners(e, source);
            logger.onNoBanners(e, source);
            throw e;
        }
        // Success is reported only when at least one content was kept.
        analytics.onAdJsonSuccess();
        logger.onParsingCompleted();
        return data;
    }

    private AdvertisingParameters parseParameters(JSONObject root) throws JSONException {
        AdvertisingParameters parameters = new AdvertisingParameters();
        // Required: getLong throws when ttl is absent or cannot be read as a number.
        parameters.setTtl(root.getLong("ttl"));
        parameters.setSegment(root.optString("segment", null));
        // The refresh time is the moment of parsing, not a field of the reply.
        parameters.setLastRefresh(System.currentTimeMillis());
        return parameters;
    }

    @Nullable
    private AdvertisingContent parseContent(JSONObject object) throws JSONException {
        String type = object.getString("type");
        // The type is matched against the enum name ignoring case, so "interstitial" and
        // "INTERSTITIAL" both match; any other type, known or not, is read as banners.
        if (Advertising.Type.INTERSTITIAL.name().equalsIgnoreCase(type)) {
            try {
                return parseInterstitial(object);
            } catch (JSONException e) {
                // A broken interstitial is skipped; the other contents are still read.
                logger.onInterstitialParseError(e);
                return null;
            }
        }
        return parseBannersContent(object);
    }

    private AdLocation parseLocation(JSONObject object) throws JSONException {
        JSONObject json = object.getJSONObject("location");
        final AdLocation.Type type;
        try {
            // Upper-casing in the English locale makes "folder" map to FOLDER on any device, since
            // a Turkish locale, for one, upper-cases "i" differently. An unknown type becomes a
            // JSONException, so it fails like other bad input.
            type = AdLocation.Type.valueOf(json.getString("type").toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            throw new JSONException("Unknown location type: " + json.getString("type"));
        }
        AdLocation location = AdLocation.withType(type);
        // Missing filter or exclude arrays give empty lists, never null.
        location.setFilter(parseIds(json.optJSONArray("filter")));
        location.setExclude(parseIds(json.optJSONArray("exclude")));
        return location;
    }

    /**
     * An entry that cannot be read as a long throws JSONException.
     */
    private List<Long> parseIds(@Nullable JSONArray array) throws JSONException {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            ids.add(array.getLong(i));
        }
        return ids;
    }

    @Nullable
    private Interstitial parseInterstitial(JSONObject object) throws JSONException {
        Interstitial interstitial = new Interstitial();
        interstitial.setLocation(parseLocation(object));
        // A missing timeout reads as 0.
        interstitial.setTimeout(object.optLong("timeout", 0));
        Collection<AdsStatistic> statistics = parseStatistics(object);
        for (AdsStatistic statistic : statistics) {
            statistic.setInterstitial(interstitial);
        }
        interstitial.setStatistics(statistics);
        AdsProviderParser providerParser = new AdsProviderParser();
        List<AdsProvider> providers = providerParser.parseList(object.getJSONArray("mediation"));
        // Providers are reported before they are linked; an interstitial is always reported with
        // banner index 0.
        reportProviders(providerParser, Advertising.Type.INTERSTITIAL, 0);
        for (AdsProvider provider : providers) {
            provider.setInterstitial(interstitial);
        }
        interstitial.setProviders(providers);
        // With no provider left the interstitial is dropped, though its provider problems have
        // already been reported.
        return providers.isEmpty() ? null : interstitial;
    }

    @Nullable
    private BannersContent parseBannersContent(JSONObject object) throws JSONException {
        BannersContent content = new BannersContent();
        content.setLocation(parseLocation(object));
        content.setFrequency(object.optInt("frequency", 0));
        content.setSenderRegex(object.optString("sender_regex", null));
        // A missing "settings" object still gives an AdvertisingSettingsImpl, holding its
        // defaults.
        content.setAdvertisingSettings(parseSettings(object.optJSONObject("settings")));

        Collection<AdsStatistic> statistics = parseStatistics(object);
        for (AdsStatistic statistic : statistics) {
            statistic.setContent(content);
        }
        content.setStatistics(statistics);

        List<AdsWhitelistEntity> whitelist = new ArrayList<>();
        JSONArray rules = object.optJSONArray("whitelist");
        // Each whitelist rule, like each mail category below, becomes one entity per string,
        // linked back to this content.
        for (int i = 0; rules != null && i < rules.length(); i++) {
            AdsWhitelistEntity rule = new AdsWhitelistEntity();
            rule.setRule(rules.getString(i));
            rule.setContent(content);
            whitelist.add(rule);
        }
        content.setWhitelist(whitelist);

        List<AdsMailCategoryEntity> categories = new ArrayList<>();
        JSONArray names = object.optJSONArray("mail_categories");
        for (int i = 0; names != null && i < names.length(); i++) {
            AdsMailCategoryEntity category = new AdsMailCategoryEntity();
            category.setCategory(names.getString(i));
            category.setContent(content);
            categories.add(category);
        }
        content.setMailCategories(categories);

        List<AdvertisingBanner> banners = new ArrayList<>();
        JSONArray array = object.optJSONArray("banners");
        for (int i = 0; array != null && i < array.length(); i++) {
            // A banner keeps its position in the array even when earlier banners are skipped, so
            // indexes can have gaps: with three banners where the second has no provider, the kept
            // ones have indexes 0 and 2.
            AdvertisingBanner banner = parseBanner(array.getJSONObject(i), i);
            if (banner.getAdsProviders().isEmpty()) {
                // A banner with no provider left has nothing to show.
                continue;
            }
            banner.setBannersContent(content);
            banners.add(banner);
        }
        content.setAdvertisingBanners(banners);
        // A content whose banners were all dropped is itself dropped, like an interstitial without
        // providers.
        return banners.isEmpty() ? null : content;
    }

    private AdvertisingSettingsImpl parseSettings(@Nullable JSONObject object) {
        AdvertisingSettingsImpl settings = new AdvertisingSettingsImpl();
        if (object != null) {
            settings.setCloseTimeout(object.optLong("close_timeout", 0));
            settings.setFirstPosition(object.optInt("first_position", 0));
            settings.setInterval(object.optInt("interval", 0));
            settings.setLetterInjectionMin(object.optInt("letter_injection_min", 0));
            settings.setPrefetchDistance(object.optInt("prefetch_distance", 0));
            settings.setForegroundReloadEnabled(object.optBoolean("foreground_reload", false));
            // allowed_folders stays a raw string such as "0,1"; it is not split here.
            settings.setAllowedFolders(object.optString("allowed_folders", ""));
        }
        return settings;
    }

    private AdvertisingBanner parseBanner(JSONObject object, int index) throws JSONException {
        AdvertisingBanner banner = new AdvertisingBanner();
        banner.setBannerIndex(index);
        banner.setCanBeClosed(object.optBoolean("can_be_closed", false));
        banner.setCanBeClosedAlt(object.optBoolean("can_be_closed_alt", false));
        banner.setParallaxPlaces(object.optInt("parallax_places", 0));
        banner.setParallaxCompatPlaces(object.optInt("parallax_compat_places", 0));
        banner.setSegment(object.optString("segment", null));
        banner.setSenderValidator(object.optString("sender_validator", null));
        Collection<AdsStatistic> statistics = parseStatistics(object);
        for (AdsStatistic statistic : statistics) {
            statistic.setBanner(banner);
        }
        banner.setStatistics(statistics);

        AdsProviderParser providerParser = new AdsProviderParser();
        List<AdsProvider> providers = providerParser.parseList(object.getJSONArray("mediation"));
        // "mediation" is required: a banner without it throws and, unlike an interstitial, fails
        // the whole reply.
        reportProviders(providerParser, Advertising.Type.BANNERS, index);
        for (AdsProvider provider : providers) {
            provider.setBanner(banner);
        }
        banner.setAdsProviders(providers);
        return banner;
    }

    private Collection<AdsStatistic> parseStatistics(JSONObject object) throws JSONException {
        List<AdsStatistic> result = new ArrayList<>();
        JSONArray array = object.optJSONArray("statistics");
        for (int i = 0; array != null && i < array.length(); i++) {
            AdsStatistic statistic = statisticParser.parseStatistic(array.getJSONObject(i));
            // Statistics whose action type comes back UNKNOWN are dropped without a report.
            if (statistic.getActionType() != AdsStatistic.ActionType.UNKNOWN) {
                result.add(statistic);
            }
        }
        return result;
    }

    private void reportProviders(AdsProviderParser providerParser, Advertising.Type type, int bannerIndex) {
        ProviderReporter reporter = new ProviderReporter();
        for (ParserItem item : providerParser.getProviders()) {
            // Each item is tagged with the content type and banner position before it is visited,
            // so the listener calls know where the provider came from.
            item.setType(type).setBanPos(bannerIndex);
            item.accept(reporter);
        }
    }

    /**
     * Passes the unusable provider entries on to both listeners.
     */
    private class ProviderReporter implements AdvertisingListener.Visitor {

        @Override
        public void onInvalidProvider(Advertising.Type source, int position, AdsProvider.Type type, String label) {
            LOG.d("Invalid provider " + type + " at mediation " + position + ", " + label);
            analytics.reportCarouselCardError(position, source, type, label);
            logger.onCarouselNotSupported(position, source, type, label);
        }

        @Override
        public void onEmptyProvider(int bannerIndex, Advertising.Type source, int position) {
            LOG.d("Empty provider at banner " + bannerIndex + " at mediation " + position);
            analytics.onAdRequestFailed(bannerIndex, position, source);
            logger.onEmptyProvider(bannerIndex, position, source);
        }
    }

    /**
     * The reply was read but holds no content to show; its parameters are still kept.
     */
    public static class NoBannersException extends Exception {
        private static final long serialVersionUID = -2469071862135413502L;

        private final AdvertisingData data;

        public NoBannersException(AdvertisingData data) {
            super("No banners in advertising response");
            this.data = data;
        }

        public AdvertisingData getData() {
            return data;
        }
    }
}
