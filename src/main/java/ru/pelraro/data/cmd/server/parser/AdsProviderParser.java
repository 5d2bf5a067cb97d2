/*
 * Parses advertising provider descriptions from JSON into AdsProvider objects, covering colors,
 * call-to-action settings, extras, carousel cards, parallax images and tracking statistics.
 * parseList walks an array and returns only providers that pass validation and the RB_SERVER
 * extras rule. As a side effect it rebuilds the providers collection with ParserItem entries for
 * empty slots and for rejected providers that carried extras, and getProviders returns that
 * collection afterwards, so it reflects only the last parseList call. parseProvider does the
 * per-object work and hands each statistics array to AdsStatisticParser. A color falls back to a
 * fixed default when its key is missing or cannot be parsed.
 */
package ru.pelraro.data.cmd.server.parser;

import android.graphics.Color;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.parser.advertising.AdvertisingListener;
import ru.pelraro.data.cmd.server.parser.advertising.ParserItem;
import ru.pelraro.data.entities.AdsCard;
import ru.pelraro.data.entities.AdsCardImage;
import ru.pelraro.data.entities.AdsParallaxImage;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.utils.JsonUtils;

public class AdsProviderParser extends JsonParser {

	/**
	 * Accepts "WIDTHxHEIGHT" with optional surrounding whitespace, such as " 300x250 ", and
	 * captures each dimension as digits.
	 */
	private static final Pattern SIZE_PATTERN = Pattern.compile("\\s*(\\d+)x(\\d+)\\s*");
	/**
	 * Empty until the first parseList call, then replaced by a fresh list on every call.
	 */
	private Collection<ParserItem> providers = Collections.emptyList();

	@Override
	public Object parse(JSONObject object) throws JSONException {
		return parseProvider(object);
	}

	public Collection<ParserItem> getProviders() {
		return providers;
	}

	@Override
	protected boolean canParse(JSONObject object) {
		// Any non-empty object counts as a provider; parseList turns an empty one into a
		// placeholder entry.
		return object.length() > 0;
	}

	@Override
	public List<AdsProvider> parseList(JSONArray array) throws JSONException {
		List<AdsProvider> result = new ArrayList<>();
		int count = array.length();
		// Reset here so entries from an earlier call never carry over.
		providers = new ArrayList<>();
		for (int i = 0; i < count; ++i) {
			JSONObject object = array.getJSONObject(i);
			if (canParse(object)) {
				JSONObject extras = object.optJSONObject("extras");
				AdsProvider provider = parseProvider(object);
				boolean providerIsValidForShow = isValid(provider);
				if (providerIsValidForShow && isAllowed(extras, provider)) {
					result.add(provider);
				}
				// Only invalid providers with non-empty extras are recorded, keyed by the array
				// index i. A valid RB_SERVER-type provider without extras is neither returned nor
				// recorded.
				if (hasExtras(extras) && !providerIsValidForShow) {
					providers.add(new ProviderEntry(i, provider.getType(), getCardsCount(provider, extras)));
				}
			} else {
				providers.add(new PlaceholderEntry(i));
			}
		}
		return result;
	}

	/**
	 * Providers of the three RB_SERVER types need non-empty extras; every other type is allowed as
	 * is.
	 */
	private boolean isAllowed(JSONObject extras, AdsProvider provider) {
		return !(AdsProvider.Type.RB_SERVER.equals(provider.getType()) || AdsProvider.Type.RB_SERVER_BIG.equals(provider.getType()) || AdsProvider.Type.RB_SERVER_CAROUSEL.equals(provider.getType()))
				|| hasExtras(extras);
	}

	/**
	 * A carousel needs at least three cards: with two it fails and, if its extras are non-empty,
	 * is recorded with label "2". A provider whose banner type was not recognised also fails.
	 */
	private boolean isValid(AdsProvider provider) {
		boolean result = provider != null;
		if (result && provider.getType() == AdsProvider.Type.RB_SERVER_CAROUSEL) {
			result = provider.getCards().size() >= 3;
		}
		result = result && !AdsProvider.BannerType.UNSUPPORTED_FORMAT.equals(provider.getBannerType());
		return result;
	}

	private boolean hasExtras(JSONObject extras) {
		return !isEmpty(extras);
	}

	/**
	 * A missing extras key (optJSONObject gives null) and an empty object are treated the same.
	 */
	private boolean isEmpty(JSONObject extras) {
		return extras == null || extras.length() == 0;
	}

	private boolean hasCards(JSONObject extras) {
		return hasExtras(extras) && extras.has("cards");
	}

	/**
	 * Requires "timeout" and "name": getInt and getString throw JSONException when either is
	 * absent. Every other key is optional.
	 */
	public AdsProvider parseProvider(JSONObject object) throws JSONException {
		final AdsProvider provider = new AdsProvider();
		provider.setDelayTimeout(object.getInt("timeout"));
		// An unrecognised name falls back to RB_SERVER.
		provider.setProvider(parseType(object, AdsProvider.Type.RB_SERVER));
		provider.setPlacementId(JsonUtils.getString(object, "placementId", ""));
		provider.setAdvertizingCorrelator(parseCorrelatorType(object));
		provider.setBid(JsonUtils.getString(object, "fbbid", ""));

		// CTA settings are applied only when a call-to-action object exists in extras or at top
		// level.
		final JSONObject callToAction = getCallToAction(object);
		if (callToAction != null) {
			parseCallToAction(callToAction, provider);
		}
		{
			// Background and frame colors default to 0 when absent or unparseable; the progress
			// colors below use fixed non-zero defaults instead.
			int color = 0;
			if (object.has("content_bg_color")) {
				color = parseColor(object.getString("content_bg_color"), 0);
			}
			provider.setBgColor(color);
		}
		{
			final int defaultColor = Color.parseColor("#bcbcbc");
			int color = defaultColor;
			if (object.has("progress_text_color")) {
				color = parseColor(object.getString("progress_text_color"), defaultColor);
			}
			provider.setProgressTextColor(color);
		}
		{
			final int defaultColor = Color.parseColor("#d9d9d9");
			int color = defaultColor;
			if (object.has("progress_text_frame_color")) {
				color = parseColor(object.getString("progress_text_frame_color"), defaultColor);
			}
			provider.setProgressTextFrameColor(color);
		}
		{
			final int defaultColor = Color.parseColor("#64000000");
			int color = defaultColor;
			if (object.has("progress_color")) {
				color = parseColor(object.getString("progress_color"), defaultColor);
			}
			provider.setProgressColor(color);
		}
		{
			int color = 0;
			if (object.has("frame_color")) {
				color = parseColor(object.getString("frame_color"), 0);
			}
			provider.setStrokeColor(color);
		}

		// Banner type is NATIVE whenever extras are absent or empty; otherwise parseExtras decides
		// it.
		if (object.has("extras")) {
			final JSONObject extras = object.optJSONObject("extras");
			if (hasExtras(extras)) {
				parseExtras(extras, provider);
			} else {
				provider.setBannerType(AdsProvider.BannerType.NATIVE);
			}
		} else {
			provider.setBannerType(AdsProvider.BannerType.NATIVE);
		}

		// Appended after parseExtras, so statistics listed inside extras come before top-level
		// ones in the provider's list.
		provider.getStatistics().addAll(parseStatistics(object));

		provider.setAdMarkTextColor(getAdMarkTextColor(object));
		provider.setSubjectTextColor(getSubjectTextColor(object));
		provider.setSnippetTextColor(getSnippetTextColor(object));
		provider.setSnippetTextColor(getSnippetTextColor(object));
		provider.setAvatarBorderColor(getAvatarBorderColor(object));
		provider.setAdMarkTextColorGoogle(getAdMarkTextColorGoogle(object));
		provider.setGoogleAdLabelBgColor(getGoogleAdLabelBgColor(object));
		provider.setHighlightAdLabel(object.optBoolean("highlightAdLabel", true));
		provider.setFrameThicknessSize(object.optInt("frame_thickness", 4));
		return provider;
	}

	@Nullable
	private JSONObject getCallToAction(JSONObject provider) throws JSONException {
		JSONObject ctaObject = null;
		if (provider.has("extras")) {
			final JSONObject extras = provider.optJSONObject("extras");
			if (hasExtras(extras) && extras.has("call-to-action")) {
				ctaObject = extras.getJSONObject("call-to-action");
				if (ctaObject != null) {
					return ctaObject;
				}
			}
		}
		if (provider.has("call-to-action")) {
			ctaObject = provider.getJSONObject("call-to-action");
			if (ctaObject != null) {
				return ctaObject;
			}
		}
		return null;
	}

	private static int getGoogleAdLabelBgColor(JSONObject object) {
		final int defaultLabelBgColor = Color.parseColor("#ffc311");
		return parseColor(object.optString("google_admark_background", "#ffc311"), defaultLabelBgColor);
	}

	private void parseCallToAction(JSONObject callToAction, AdsProvider provider) throws JSONException {
		final int defaultCtaTextColor = Color.GRAY;
		// The fallback string is a decimal integer, which Color.parseColor rejects because it is
		// neither a '#' color nor a color name. A missing "color" therefore ends in the GRAY
		// default through the catch in parseColor.
		int color = parseColor(callToAction.optString("color", String.valueOf(defaultCtaTextColor)), defaultCtaTextColor);
		int borderColor = defaultCtaTextColor;
		if (callToAction.has("border_color")) {
			borderColor = parseColor(callToAction.getString("border_color"), borderColor);
		}
		boolean isVisible = true;
		if (callToAction.has("visible")) {
			isVisible = callToAction.getBoolean("visible");
		}
		// optString returns an empty string when "title" is missing, so the title is then set to
		// empty.
		final String title = callToAction.optString("title");
		if (title != null) {
			provider.setCtaTitle(title);
		}
		provider.setCtaColor(color);
		provider.setCtaBorderColor(borderColor);
		provider.setCtaVisible(isVisible);
		provider.setCtaBtnBgColor(getCtaBtnBgColor(callToAction));
	}

	private String getCardsCount(AdsProvider provider, JSONObject extras) {
		// Label passed to ProviderEntry: the card count as text, or the literal string "null" when
		// extras have no "cards" key.
		return hasCards(extras) ? String.valueOf(provider.getCards().size()) : "null";
	}

	private static int getAdMarkTextColorGoogle(JSONObject object) {
		final int defaultAdMarkGoogleColor = Color.WHITE;
		// As with the CTA color, the decimal fallback string fails to parse, so a missing key
		// yields the default passed as the second argument.
		return parseColor(object.optString("google_admark_color", String.valueOf(defaultAdMarkGoogleColor)), defaultAdMarkGoogleColor);
	}

	private static int getAvatarBorderColor(JSONObject object) {
		final int defaultAvatarBorderColor = Color.parseColor("#14000000");
		// A missing key gives "0", which fails to parse, so the result is
		// defaultAvatarBorderColor.
		return parseColor(object.optString("adico_bg_color", String.valueOf(Color.TRANSPARENT)), defaultAvatarBorderColor);
	}

	private static int getSnippetTextColor(JSONObject object) {
		final int defaultCtaTextColor = Color.parseColor("#808080");
		return parseColor(object.optString("adtext_color", "#808080"), defaultCtaTextColor);
	}

	private static int getSubjectTextColor(JSONObject object) {
		final int defaultSubjectTextColor = Color.parseColor("#333333");
		return parseColor(object.optString("title_color", "#333333"), defaultSubjectTextColor);
	}

	private static int getAdMarkTextColor(JSONObject object) {
		final int defaultAdMarkColor = Color.parseColor("#808080");
		return parseColor(object.optString("admark_color", "#808080"), defaultAdMarkColor);
	}

	private static int getCtaBtnBgColor(JSONObject object) {
		final int defaultCtaBtnBgColor = Color.TRANSPARENT;
		return parseColor(object.optString("background", String.valueOf(defaultCtaBtnBgColor)), defaultCtaBtnBgColor);
	}

	/**
	 * Optional string fields default to null and rating defaults to -1.
	 */
	private void parseExtras(JSONObject extras, AdsProvider provider) throws JSONException {
		provider.setTitle(JsonUtils.getString(extras, "title", null));
		provider.setDescription(JsonUtils.getString(extras, "description", null));
		provider.setExternId(JsonUtils.getString(extras, "extern_id", null));
		provider.setUrlScheme(JsonUtils.getString(extras, "urlscheme", null));
		provider.setRating(JsonUtils.getInt(extras, "rating", -1));
		provider.setIconUrl(JsonUtils.getString(extras, "icon", null));
		provider.setImageUrl(JsonUtils.getString(extras, "image", null));
		provider.setTrackLink(JsonUtils.getString(extras, "trackingLink", null));
		provider.setDeepLink(JsonUtils.getString(extras, "deepLink", null));

		// Set before cards and parallax images are read, because the parallax step below depends
		// on it.
		final AdsProvider.BannerType bannerType = parseBannerType(extras, AdsProvider.BannerType.NATIVE);
		provider.setBannerType(bannerType);

		provider.setDisclaimerTitle(JsonUtils.getString(extras, "disclaimer_title", null));
		provider.setDisclaimerDescription(JsonUtils.getString(extras, "disclaimer_description", null));
		provider.setAdvertisingLabel(JsonUtils.getString(extras, "advertising_label", null));

		provider.setAgeRestrictions(JsonUtils.getString(extras, "age_restrictions", null));

		if (extras.has("cards")) {
			provider.setCards(parseCards(extras.getJSONArray("cards")));
		}

		// Parallax images are read only for PARALLAX banners; the key is ignored for any other
		// type.
		if (bannerType == AdsProvider.BannerType.PARALLAX && extras.has("parallax_image")) {
			provider.setParallaxImages(parseParallaxImages(extras.getJSONArray("parallax_image"), provider));
		}
		provider.getStatistics().addAll(parseStatistics(extras));
	}

	/**
	 * Each image keeps a back-reference to its provider; a missing "url" gives an empty string
	 * from optString.
	 */
	private ArrayList<AdsParallaxImage> parseParallaxImages(JSONArray images, AdsProvider provider) throws JSONException {
		final ArrayList<AdsParallaxImage> result = new ArrayList<>();
		for (int i = 0; i < images.length(); i++) {
			final JSONObject object = images.getJSONObject(i);

			final AdsParallaxImage parallaxImage = new AdsParallaxImage();
			parallaxImage.setAdsProvider(provider);
			parallaxImage.setUrl(object.optString("url"));
			parseSize(parallaxImage, object.optString("size"));

			result.add(parallaxImage);
		}
		return result;
	}

	/**
	 * "300x250" sets width 300 and height 250. A missing size (an empty string from optString) or
	 * one that does not match leaves both unset, and a digit run beyond int range makes parseInt
	 * throw NumberFormatException.
	 */
	private void parseSize(AdsParallaxImage parallaxImage, String size) {
		final Matcher matcher = SIZE_PATTERN.matcher(size);
		if (matcher.matches()) {
			parallaxImage.setWidth(Integer.parseInt(matcher.group(1)));
			parallaxImage.setHeight(Integer.parseInt(matcher.group(2)));
		}
	}

	/**
	 * Each card requires an integer "cardID"; its links are optional, and its own statistics are
	 * filtered like the provider's.
	 */
	private Collection<AdsCard> parseCards(JSONArray cards) throws JSONException {
		Collection<AdsCard> result = new ArrayList<>();
		for (int i = 0; i < cards.length(); i++) {
			JSONObject cardData = cards.getJSONObject(i);
			AdsCard card = new AdsCard();

			card.setTrackLink(JsonUtils.getString(cardData, "trackingLink", null));
			card.setDeepLink(JsonUtils.getString(cardData, "deepLink", null));
			card.setCardId(cardData.getInt("cardID"));
			card.setCardImages(parseCardImages(cardData));
			card.getStatistics().addAll(parseStatistics(cardData));

			result.add(card);
		}
		return result;
	}

	private AdsCardImage parseCardImages(JSONObject object) throws JSONException {
		// Null when the card has no "images" key or the value is not an object.
		final JSONObject images = object.optJSONObject("images");

		AdsCardImage adsCardImage = new AdsCardImage();
		adsCardImage.setImageSmallSize(JsonUtils.getString(images, "150x150", null));
		adsCardImage.setImageMediumSize(JsonUtils.getString(images, "300x300", null));
		adsCardImage.setImageLargeSize(JsonUtils.getString(images, "600x600", null));
		return adsCardImage;
	}

	/**
	 * Statistics whose type maps to UNKNOWN are dropped. Each entry must still have "url" and
	 * "type", or AdsStatisticParser throws.
	 */
	private Collection<AdsStatistic> parseStatistics(JSONObject object) throws JSONException {
		JSONArray statistics = object.optJSONArray("statistics");
		AdsStatisticParser parser = new AdsStatisticParser();

		Collection<AdsStatistic> result = new ArrayList<>();
		if (statistics != null) {
			for (int i = 0; i < statistics.length(); i++) {
				AdsStatistic statistic = parser.parseStatistic(statistics.getJSONObject(i));
				if (!statistic.getActionType().equals(AdsStatistic.ActionType.UNKNOWN)) {
					result.add(statistic);
				}
			}
		}
		return result;
	}

	private static AdsProvider.Type parseType(JSONObject object, AdsProvider.Type defaultType) throws JSONException {
		final String type = object.getString("name");
		// Upper-casing with a fixed locale keeps matching independent of the device locale, so
		// "rb_server" maps to RB_SERVER everywhere.
		try {
			return AdsProvider.Type.valueOf(type.toUpperCase(Locale.ENGLISH));
		} catch (IllegalArgumentException iae) {
			return defaultType;
		}
	}

	private static AdsProvider.CorrelatorType parseCorrelatorType(JSONObject object) {
		// A missing key gives "NONE", and an unknown value also maps to NONE.
		final String type = JsonUtils.getString(object, "advertizing_correlator", AdsProvider.CorrelatorType.NONE.name());
		try {
			return AdsProvider.CorrelatorType.valueOf(type.toUpperCase(Locale.ENGLISH));
		} catch (IllegalArgumentException iae) {
			return AdsProvider.CorrelatorType.NONE;
		}
	}

	public static int parseColor(String color, int defaultColor) {
		// Color.parseColor throws IllegalArgumentException for strings it does not recognise; any
		// RuntimeException here yields defaultColor.
		try {
			return Color.parseColor(color);
		} catch (RuntimeException ignore) {
			return defaultColor;
		}
	}

	private static AdsProvider.BannerType parseBannerType(JSONObject obj, AdsProvider.BannerType defaultType) throws JSONException {
		// A missing or empty "type" gives the default. A non-empty but unknown one gives
		// UNSUPPORTED_FORMAT, which isValid later rejects.
		String type = obj.optString("type");

		if (!type.isEmpty()) {
			try {
				return AdsProvider.BannerType.valueOf(type.toUpperCase(Locale.ENGLISH));
			} catch (IllegalArgumentException iae) {
				return AdsProvider.BannerType.UNSUPPORTED_FORMAT;
			}
		}
		return defaultType;
	}

	/**
	 * Records a provider that was parsed but rejected, reporting its type and card-count label
	 * through onInvalidProvider.
	 */
	private static class ProviderEntry extends ParserItem {

		private final AdsProvider.Type type;
		private final String label;

		public ProviderEntry(int position, AdsProvider.Type type, String label) {
			super(position);
			this.type = type;
			this.label = label;
		}

		@Override
		public void accept(AdvertisingListener.Visitor visitor) {
			visitor.onInvalidProvider(getType(), getMedPos(), type, label);
		}
	}

	/**
	 * Records an array slot that held an empty object, reported through onEmptyProvider.
	 */
	private static class PlaceholderEntry extends ParserItem {

		public PlaceholderEntry(int position) {
			super(position);
		}

		@Override
		public void accept(AdvertisingListener.Visitor visitor) {
			visitor.onEmptyProvider(getBanPos(), getType(), getMedPos());
		}
	}
}
