/*
 * Keeps localized string values and screen-size-specific drawable URLs in memory and picks the
 * variant that fits an Android Configuration. resolveStringEntry and resolveDrawable file each
 * variant under a prefixed key in an EntryGroup, which maps a UniqueCombo of qualifiers to the
 * value and records that combo's hash together with the entry's weight. A lookup rebuilds a
 * UniqueCombo whose hashCode is forced to one recorded hash, so the map probes exactly that
 * variant's bucket; equals then picks a ComparisonStrategy that decides whether the stored
 * qualifiers fit the device. For strings, computeEquals first scans all variants so the native
 * strategy knows whether a closer language, country or orientation match exists. Candidates are
 * tried in the order of the group's hash list, and the first match wins.
 */
package ru.pelraro.data.cache;

import android.content.res.Configuration;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.logic.content.DrawableResEntry;
import ru.pelraro.logic.content.StringResEntry;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.datastructures.SortedList;

@LogConfig(logLevel = Level.D, logTag = "ResourceMemcacheImpl")
public class ResourceMemcacheImpl implements ResourceNameResolver {

    private final static Log log = Log.getLog(ResourceMemcacheImpl.class);

    /**
     * Prepended by stringKey; resolveFallback does not add it, so its callers must pass an already
     * prefixed key.
     */
    private static final String stringPrefix = String.format("%s:string/", "com.my.mail");

    private static final String drawablePrefix = String.format("%s:drawable/", "com.my.mail");

    /**
     * One EntryGroup per key built by stringKey.
     */
    private final Map<String, EntryGroup> stringEntries = new ConcurrentHashMap();

    private final ConcurrentHashMap<Locale, ConcurrentHashMap<String, String>> localeCache = new ConcurrentHashMap<Locale, ConcurrentHashMap<String, String>>();

    /**
     * One EntryGroup per key built by drawableKey.
     */
    private final Map<String, EntryGroup> drawableEntries = new ConcurrentHashMap<String, EntryGroup>();

    @Override
    public
    @Nullable
    String resolveFallback(String key, Configuration configuration) {
        // Groups are stored under stringKey(key), so a bare key finds nothing here and the method
        // returns null.
        EntryGroup entryGroup = stringEntries.get(key);
        if (entryGroup == null) {
            return null;
        }
        // Read-only view, so the helpers cannot reorder the group's list; it is a live view of
        // that list, not a copy.
        List<WeightedHash> hashes = Collections.unmodifiableList(entryGroup.hashes);
        // Computed once over every variant before matching, because NativeStrategy must know
        // whether any variant matches the device's language, country or orientation before it can
        // accept a variant that lacks one of them.
        PrimitiveEqualsResult primitiveEquals = computeEquals(hashes, entryGroup.valuesByCombo, configuration);
        String s = null;
        // Walks the variants in list order, and the first whose stored qualifiers fit the
        // configuration wins. With no match, or an empty list, s stays null.
        for (int i = 0; i < hashes.size(); i++) {
            s = findNativeValue(hashes.get(i).hash, entryGroup.valuesByCombo, configuration, primitiveEquals);
            if (s != null) {
                break;
            }
        }
        return s;
    }

    @Nullable
    private static String orientationName(Configuration configuration) {
        // Only portrait and landscape have names. Any other orientation value gives null, and
        // orientMatches then treats any stored orientation as fitting.
        if (configuration.orientation == Orientation.PORT.mOrientationInt) {
            return Orientation.PORT.mOrientation;
        }
        if (configuration.orientation == Orientation.LAND.mOrientationInt) {
            return Orientation.LAND.mOrientation;
        }

        return null;
    }

    /**
     * For each recorded hash, probes the map with three lookup combos forced to that hash. Each
     * flag is set when at least one variant fits the device cumulatively: hasLang on language,
     * hasCountry on language and country, hasOrient on all three. Example: device en-US portrait
     * with variants {en} and {en, US} gives hasLang and hasCountry true, while hasOrient stays
     * false because neither variant has an orientation.
     */
    private PrimitiveEqualsResult computeEquals(List<WeightedHash> hashes, Map<UniqueCombo, String> valuesByCombo, Configuration configuration) {
        boolean hasLang = false;

        final String lang = configuration.locale.getLanguage();
        final String orientation = orientationName(configuration);
        final String country = configuration.locale.getCountry();
        boolean hasCountry = false;
        boolean hasOrient = false;
        for (WeightedHash weightedHash : hashes) {
            UniqueCombo uniqueCombo = new UniqueCombo(weightedHash.hash, UniqueCombo.ComparableStrategyType.LOCALE_EQUALS, lang, country, orientation, null, null, null, null);

            boolean containsLocale = valuesByCombo.containsKey(uniqueCombo);
            hasLang = hasLang || containsLocale;
            uniqueCombo = new UniqueCombo(weightedHash.hash, UniqueCombo.ComparableStrategyType.COUNTRY_EQUALS, lang, country, orientation, null, null, null, null);
            boolean containsCountry = valuesByCombo.containsKey(uniqueCombo);
            hasCountry = hasCountry || (containsLocale && containsCountry);
            uniqueCombo = new UniqueCombo(weightedHash.hash, UniqueCombo.ComparableStrategyType.ORIENT_EQUALS, lang, country, orientation, null, null, null, null);
            boolean containsOrient = valuesByCombo.containsKey(uniqueCombo);
            hasOrient = hasOrient || (containsLocale && containsCountry && containsOrient);
        }
        return new PrimitiveEqualsResult(hasLang, hasCountry, hasOrient, null, null);
    }

    @Nullable
    private String findNativeValue(int hash, Map<UniqueCombo, String> valuesByCombo, Configuration configuration, PrimitiveEqualsResult primitiveEquals) {
        final String lang = configuration.locale.getLanguage();
        final String country = configuration.locale.getCountry();
        final String orientation = orientationName(configuration);
        UniqueCombo uniqueCombo = new UniqueCombo(hash, UniqueCombo.ComparableStrategyType.NATIVE, lang, country, orientation, null, null, null, primitiveEquals);
        return valuesByCombo.get(uniqueCombo);
    }

    @Nullable
    private String findDefaultValue(int hash, Map<UniqueCombo, String> valuesByCombo, Configuration configuration, PrimitiveEqualsResult primitiveEquals) {
        final String scrSize = screenSizeName(configuration);
        UniqueCombo uniqueCombo = new UniqueCombo(hash, UniqueCombo.ComparableStrategyType.DEFAULT_EQUALS, null, null, null, null, null, scrSize, primitiveEquals);
        return valuesByCombo.get(uniqueCombo);
    }

    /**
     * Masks out the size bits of screenLayout before mapping them to a name; for example
     * SCREENLAYOUT_SIZE_LARGE gives "large".
     */
    public static String screenSizeName(Configuration configuration) {
        return ScreenSizeType.getNameForScreenSizeType(configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
    }

    @Override
    public
    @Nullable
    String resolveString(@DrawableRes String key, Configuration configuration) {
        // Searches the drawable groups, so key must already carry the drawableKey prefix.
        EntryGroup entryGroup = drawableEntries.get(key);
        if (entryGroup == null) {
            return null;
        }
        List<WeightedHash> hashes = Collections.unmodifiableList(entryGroup.hashes);
        PrimitiveEqualsResult primitiveEquals = computeEquals(hashes, entryGroup.valuesByCombo, configuration);
        String s = null;
        // Each candidate must match the screen size exactly; returns null when no variant fits.
        for (int i = 0; i < hashes.size(); i++) {
            s = findDefaultValue(hashes.get(i).hash, entryGroup.valuesByCombo, configuration, primitiveEquals);
            if (s != null) {
                break;
            }
        }
        return s;
    }

    @Override
    public String resolveStringEntry(StringResEntry stringEntry) {
        String key = stringEntry.getKey();
        String value = stringEntry.getValue();
        String lang = stringEntry.getLang();
        String country = stringEntry.getCountry();
        String orientation = stringEntry.getOrientation();

        // Every variant of one key lands in the same group under the prefixed key that
        // resolveFallback callers must rebuild with stringKey.
        String stringKey = stringKey(key);
        EntryGroup entryGroup = stringEntries.get(stringKey);
        if (entryGroup == null) {
            entryGroup = new EntryGroup();
            stringEntries.put(stringKey, entryGroup);
        }
        // Index -1 makes hashCode derive from the qualifiers, so the stored hash identifies this
        // variant. DEFAULT_EQUALS makes two stored combos equal only if every qualifier matches,
        // with null and empty treated alike.
        UniqueCombo uniqueCombo = new UniqueCombo(-1, UniqueCombo.ComparableStrategyType.DEFAULT_EQUALS, lang, country, orientation, null, null, null, null);


        // Registering the same qualifiers again replaces the value and returns the old one; null
        // means the variant is new.
        String previousValue = entryGroup.putValue(uniqueCombo, value);
        // Records the hash, paired with the entry's weight, in the group's candidate list that
        // lookups walk.
        entryGroup.addEntry(stringEntry, uniqueCombo.hashCode());
        return previousValue;
    }

    @Override
    public String resolveDrawable(DrawableResEntry drawableResEntry) {
        final String key = drawableResEntry.getKey();
        final String drawableUrl = drawableResEntry.getDrawableUrl();
        final String screenSizeType = drawableResEntry.getScreenSizeType();

        String drawableKey = drawableKey(key);
        EntryGroup entryGroup = drawableEntries.get(drawableKey);
        if (entryGroup == null) {
            entryGroup = new EntryGroup();
            drawableEntries.put(drawableKey, entryGroup);
        }
        // Drawables are qualified by screen size only, so two entries for one key with the same
        // size share a combo and the later URL replaces the earlier one.
        UniqueCombo uniqueCombo = new UniqueCombo(-1, UniqueCombo.ComparableStrategyType.DEFAULT_EQUALS, null, null, null, null, null, screenSizeType, null);

        String previousValue = entryGroup.putValue(uniqueCombo, drawableUrl);
        entryGroup.addEntry(drawableResEntry, uniqueCombo.hashCode());
        return previousValue;
    }

    @Override
    public void clear() {
        // Drops the drawable groups and the locale cache; stringEntries is left as it is, so
        // string variants stay registered.
        drawableEntries.clear();
        localeCache.clear();
    }


    /**
     * Lookup keys for resolveFallback must be built with this method to match the stored groups.
     */
    public static String stringKey(String key) {
        return stringPrefix + key;
    }

    public static String drawableKey(String key) {
        return drawablePrefix + key;
    }

    /**
     * One set of resource qualifiers plus the strategy that decides equality. Stored combos use
     * index -1 and DEFAULT_EQUALS; lookup combos set index to a recorded hash, so they land in
     * that variant's bucket, and carry the strategy for the comparison.
     */
    private static class UniqueCombo {
        /**
         * -1 means derive the hash from the qualifiers; any other value is returned unchanged as
         * the hash.
         */
        private final int index;

        private final String lang;
        private final String country;
        private final ComparableStrategyType strategyType;
        private final String orientation;
        private final String width;
        private final String height;
        private final String screenSizeType;
        @Nullable
        private final PrimitiveEqualsResult equalsResult;


        public UniqueCombo(int index, ComparableStrategyType strategyType, String lang, String country,
                           String orientation, String width, String height,
                           String screenSizeType, @Nullable PrimitiveEqualsResult equalsResult) {
            this.strategyType = strategyType;
            this.index = index;
            this.lang = lang;
            this.country = country;
            this.orientation = orientation;
            this.width = width;
            this.height = height;
            this.equalsResult = equalsResult;
            this.screenSizeType = screenSizeType;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof UniqueCombo)) return false;

            UniqueCombo that = (UniqueCombo) o;

            // NATIVE against DEFAULT_EQUALS is handled in both argument orders. Whichever side the
            // map calls equals on, the native strategy then runs with the lookup's equalsResult
            // and with the stored combo as from.
            if (strategyType == ComparableStrategyType.NATIVE && that.strategyType == ComparableStrategyType.DEFAULT_EQUALS) {
                return ComparableStrategyType.NATIVE.createStrategy(equalsResult).matches(that, this);
            }
            if ((strategyType == ComparableStrategyType.DEFAULT_EQUALS && that.strategyType == ComparableStrategyType.NATIVE)) {
                return ComparableStrategyType.NATIVE.createStrategy(that.equalsResult).matches(this, that);
            }

            // Otherwise this combo's strategy decides, with the other combo as from.
            // DefaultEqualsStrategy and the single-field strategies compare symmetrically, so the
            // argument order does not change their result.
            return strategyType.createStrategy(equalsResult).matches(that, this);
        }

        @Override
        public int hashCode() {
            // A lookup combo returns the recorded hash so that the map searches the stored
            // variant's bucket; equals, not the hash, then decides the match.
            if (index != -1) {
                return index;
            }
            // Stored combos hash their qualifiers with the 31-multiplier scheme and leave out
            // index and strategy. Null and empty strings both add 0, which matches
            // DefaultEqualsStrategy treating them alike. An all-null combo hashes to 0, and a
            // drawable combo with only screen size "large" hashes to "large".hashCode().
            int result = lang != null ? lang.hashCode() : 0;
            result = 31 * result + (orientation != null ? orientation.hashCode() : 0);
            result = 31 * result + (country != null ? country.hashCode() : 0);
            result = 31 * result + (width != null ? width.hashCode() : 0);
            result = 31 * result + (height != null ? height.hashCode() : 0);
            result = 31 * result + (screenSizeType != null ? screenSizeType.hashCode() : 0);
            return result;
        }


        @Override
        public String toString() {
            return "UniqueCombo{" +
                    "mComparableStrategyType=" + strategyType +
                    ", mLang='" + lang + '\'' +
                    ", mOrientation='" + orientation + '\'' +
                    ", mCountry='" + country + '\'' +
                    ", mWidth='" + width + '\'' +
                    ", mHeight='" + height + '\'' +
                    ", mScreenSizeType='" + screenSizeType + '\'' +
                    '}';
        }

        /**
         * Each constant builds the ComparisonStrategy that equals uses; only NATIVE passes the
         * equals result on.
         */
        private static enum ComparableStrategyType {
            NATIVE {
                @Override
                ComparisonStrategy createStrategy(PrimitiveEqualsResult primitiveEquals) {
                    return new ComparisonStrategy.NativeStrategy(primitiveEquals);
                }
            }, DEFAULT_EQUALS {
                @Override
                ComparisonStrategy createStrategy(PrimitiveEqualsResult primitiveEquals) {
                    return new ComparisonStrategy.DefaultEqualsStrategy();
                }
            }, LOCALE_EQUALS {
                @Override
                ComparisonStrategy createStrategy(PrimitiveEqualsResult primitiveEquals) {
                    return new ComparisonStrategy.LocaleStrategy();
                }
            }, COUNTRY_EQUALS {
                @Override
                ComparisonStrategy createStrategy(PrimitiveEqualsResult primitiveEquals) {
                    return new ComparisonStrategy.CountryStrategy();
                }
            }, ORIENT_EQUALS {
                @Override
                ComparisonStrategy createStrategy(PrimitiveEqualsResult primitiveEquals) {
                    return new ComparisonStrategy.OrientStrategy();
                }
            }, HEIGHT_EQUALS {
                @Override
                ComparisonStrategy createStrategy(PrimitiveEqualsResult primitiveEquals) {
                    return new ComparisonStrategy.HeightStrategy();
                }
            }, WIDTH_EQUALS {
                @Override
                ComparisonStrategy createStrategy(PrimitiveEqualsResult primitiveEquals) {
                    return new ComparisonStrategy.WidthStrategy();
                }
            }, SCREEN_SIZE_EQUALS {
                @Override
                ComparisonStrategy createStrategy(PrimitiveEqualsResult primitiveEquals) {
                    return new ComparisonStrategy.ScreenSizeStrategy();
                }
            };

            abstract ComparisonStrategy createStrategy(PrimitiveEqualsResult primitiveEqualsResult);
        }

        /**
         * During lookups, from is the stored variant and to is the combo built from the device
         * configuration.
         */
        private interface ComparisonStrategy {
            boolean matches(UniqueCombo from, UniqueCombo to);

            /**
             * Checks language, then country, then orientation. A qualifier missing from the
             * variant is acceptable only when no variant matches the device at that level,
             * according to PrimitiveEqualsResult; otherwise the variant's value must equal the
             * device's. Example, device en-US portrait with variants {} and {en}: hasLang is true,
             * so {} fails both lacksLang and langMatches. {en} passes on language, then on
             * lacksCountry because hasCountry is false, then on lacksOrient.
             */
            static class NativeStrategy implements ComparisonStrategy {
                private PrimitiveEqualsResult result;

                @Override
                public boolean matches(UniqueCombo from, UniqueCombo to) {

                    // A variant without a language is accepted outright, skipping the country and
                    // orientation checks, when no variant has the device's language.
                    if (lacksLang(from)) {
                        return true;
                    }

                    if (langMatches(from, to)) {
                        log.d("lang is valid");
                        // A variant without a country passes here only when lacksCountry is true;
                        // countryMatches never matches it.
                        if (lacksCountry(from) || countryMatches(from, to)) {
                            log.d("country is valid");
                            if (lacksOrient(from) || orientMatches(from, to)) {
                                log.d("orient is valid");
                                return true;
                            }
                        }
                    }
                    log.d("non equals params");
                    return false;
                }

                private boolean countryMatches(UniqueCombo from, UniqueCombo to) {
                    return !TextUtils.isEmpty(from.country) && from.country.equals(to.country);
                }

                private boolean langMatches(UniqueCombo from, UniqueCombo to) {
                    return !TextUtils.isEmpty(from.lang) && from.lang.equals(to.lang);
                }

                private boolean lacksLang(UniqueCombo from) {
                    return (TextUtils.isEmpty(from.lang) && !result.hasLang);
                }

                private boolean lacksOrient(UniqueCombo from) {
                    return (TextUtils.isEmpty(from.orientation) && !result.hasOrient);
                }

                private boolean lacksCountry(UniqueCombo from) {
                    return (TextUtils.isEmpty(from.country) && !result.hasCountry);
                }

                private boolean orientMatches(UniqueCombo from, UniqueCombo to) {
                    // Any stored orientation fits when the device orientation has no name;
                    // otherwise both names must map to the same Orientation constant.
                    return TextUtils.isEmpty(to.orientation) || (Orientation.create(to.orientation).mOrientationInt == Orientation.create(from.orientation).mOrientationInt);
                }

                public NativeStrategy(PrimitiveEqualsResult primitiveEqualsResult) {
                    result = primitiveEqualsResult;
                }
            }

            /**
             * Exact match on all six qualifiers, with null and empty treated as equal. For each
             * field, a non-empty from value must equal the to value, and an empty one requires the
             * to value to be empty as well.
             */
            static class DefaultEqualsStrategy implements ComparisonStrategy {

                @Override
                public boolean matches(UniqueCombo from, UniqueCombo to) {
                    if (!TextUtils.isEmpty(from.lang) ? !from.lang.equals(to.lang) : !TextUtils.isEmpty(to.lang)) {
                        return false;
                    }
                    if (!TextUtils.isEmpty(from.orientation) ? !from.orientation.equals(to.orientation) : !TextUtils.isEmpty(to.orientation)) {
                        return false;
                    }
                    if (!TextUtils.isEmpty(from.country) ? !from.country.equals(to.country) : !TextUtils.isEmpty(to.country)) {
                        return false;
                    }
                    if (!TextUtils.isEmpty(from.width) ? !from.width.equals(to.width) : !TextUtils.isEmpty(to.width)) {
                        return false;
                    }
                    if (!TextUtils.isEmpty(from.height) ? !from.height.equals(to.height) : !TextUtils.isEmpty(to.height)) {
                        return false;
                    }
                    return TextUtils.isEmpty(from.screenSizeType) ? TextUtils.isEmpty(to.screenSizeType) : from.screenSizeType.equals(to.screenSizeType);
                }
            }

            /**
             * Each single-field strategy matches only when both sides hold a non-empty, equal
             * value, so a value absent on either side never matches.
             */
            static class LocaleStrategy implements ComparisonStrategy {

                @Override
                public boolean matches(UniqueCombo from, UniqueCombo to) {
                    return !TextUtils.isEmpty(from.lang) && !TextUtils.isEmpty(to.lang) && from.lang.equals(to.lang);
                }
            }

            static class CountryStrategy implements ComparisonStrategy {

                @Override
                public boolean matches(UniqueCombo from, UniqueCombo to) {
                    return !TextUtils.isEmpty(from.country) && !TextUtils.isEmpty(to.country) && from.country.equals(to.country);
                }

            }

            static class OrientStrategy implements ComparisonStrategy {

                @Override
                public boolean matches(UniqueCombo from, UniqueCombo to) {
                    return !TextUtils.isEmpty(from.orientation) && !TextUtils.isEmpty(to.orientation) && from.orientation.equals(to.orientation);
                }

            }

            static class HeightStrategy implements ComparisonStrategy {

                @Override
                public boolean matches(UniqueCombo from, UniqueCombo to) {
                    return !TextUtils.isEmpty(from.height) && !TextUtils.isEmpty(to.height) && from.height.equals(to.height);
                }

            }

            static class WidthStrategy implements ComparisonStrategy {

                @Override
                public boolean matches(UniqueCombo from, UniqueCombo to) {
                    return !TextUtils.isEmpty(from.width) && !TextUtils.isEmpty(to.width) && from.width.equals(to.width);
                }

            }

            static class ScreenSizeStrategy implements ComparisonStrategy {

                @Override
                public boolean matches(UniqueCombo from, UniqueCombo to) {
                    return !TextUtils.isEmpty(from.screenSizeType) && !TextUtils.isEmpty(to.screenSizeType) && from.screenSizeType.equals(to.screenSizeType);
                }
            }

        }
    }

    /**
     * Flags that computeEquals derives from all variants of a group for the current configuration.
     * hasCountry implies hasLang and hasOrient implies hasCountry, because each flag needs the
     * earlier matches on the same variant.
     */
    private static class PrimitiveEqualsResult {

        final boolean hasLang;
        final boolean hasCountry;
        final boolean hasOrient;
        final Integer approximatedWidth;
        final Integer approximatedHeight;

        public PrimitiveEqualsResult(boolean hasLang, boolean hasCountry, boolean hasOrient, Integer approximatedWidth, Integer approximatedHeight) {
            this.hasLang = hasLang;
            this.hasCountry = hasCountry;
            this.hasOrient = hasOrient;
            this.approximatedWidth = approximatedWidth;
            this.approximatedHeight = approximatedHeight;
        }

        @Override
        public String toString() {
            return "PrimitiveEqualsOperationsResult{" +
                    "hasLang=" + hasLang +
                    ", hasCountry=" + hasCountry +
                    ", hasOrient=" + hasOrient +
                    ", approximaedWidth=" + approximatedWidth +
                    ", approximedHeight=" + approximatedHeight +
                    '}';
        }
    }

    /**
     * Links the Configuration orientation ints to qualifier names, in both directions, through
     * orientationName and create.
     */
    enum Orientation {
        LAND(Configuration.ORIENTATION_LANDSCAPE, "landscape"), PORT(Configuration.ORIENTATION_PORTRAIT, "portrait");
        final int mOrientationInt;
        final String mOrientation;

        Orientation(int orientationInt, String orientation) {
            mOrientationInt = orientationInt;
            mOrientation = orientation;
        }

        /**
         * Case-insensitive name lookup; any other value, including null or empty, throws
         * IllegalArgumentException.
         */
        public static Orientation create(String value) {
            for (Orientation orientation : values()) {
                if (orientation.mOrientation.equalsIgnoreCase(value)) {
                    return orientation;
                }
            }
            throw new IllegalArgumentException("value : " + value + " doesn't define");
        }
    }

    enum ScreenSizeType {
        SMALL(Configuration.SCREENLAYOUT_SIZE_SMALL, "small"),
        NORMAL(Configuration.SCREENLAYOUT_SIZE_NORMAL, "normal"),
        LARGE(Configuration.SCREENLAYOUT_SIZE_LARGE, "large"),
        XLARGE(Configuration.SCREENLAYOUT_SIZE_XLARGE, "xlarge");
        final int mScreenSizeInt;
        final String mName;

        ScreenSizeType(int screenSizeInt, String name) {
            mScreenSizeInt = screenSizeInt;
            mName = name;
        }

        public String getName() {
            return mName;
        }

        /**
         * Returns null for a size that none of the four constants matches, such as
         * SCREENLAYOUT_SIZE_UNDEFINED.
         */
        public static String getNameForScreenSizeType(int screenSizeInt) {
            if (screenSizeInt == SMALL.mScreenSizeInt) {
                return SMALL.getName();
            }
            if (screenSizeInt == NORMAL.mScreenSizeInt) {
                return NORMAL.getName();
            }
            if (screenSizeInt == LARGE.mScreenSizeInt) {
                return LARGE.getName();
            }
            if (screenSizeInt == XLARGE.mScreenSizeInt) {
                return XLARGE.getName();
            }
            return null;
        }
    }

    /**
     * Holds all variants of one resource key: valuesByCombo keeps each variant's value, and hashes
     * keeps each variant's hash with its weight, in the order lookups try them.
     */
    private static class EntryGroup {
        private final List<WeightedHash> hashes;
        private final Map<UniqueCombo, String> valuesByCombo;

        public EntryGroup() {
            valuesByCombo = new ConcurrentHashMap();
            hashes = new SortedList();
        }

        /**
         * WeightedHash equality ignores weight, so a repeated hash is equal to the earlier one
         * whatever its weight.
         */
        public boolean addEntry(Weighted stringResEntry, int hash) {
            int weight = stringResEntry.getWeight();
            log.d("weight = " + weight + " entry : " + stringResEntry);
            WeightedHash weightedHash = new WeightedHash(hash, weight);
            return hashes.add(weightedHash);
        }

        /**
         * Returns the value previously stored under an equal combo, or null.
         */
        public String putValue(UniqueCombo uniqueCombo, String value) {
            return valuesByCombo.put(uniqueCombo, value);
        }
    }

    /**
     * Pairs a variant's hash with its weight. equals and hashCode use only the hash, while
     * compareTo uses only the weight, so two different variants of equal weight compare as 0.
     */
    private static class WeightedHash implements Comparable {
        private final int hash;
        private final int weight;

        @Override
        public int compareTo(Object other) {
            return compareWeight((WeightedHash) other);
        }

        private WeightedHash(int hash, int weight) {
            this.hash = hash;
            this.weight = weight;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof WeightedHash)) return false;

            WeightedHash hash1 = (WeightedHash) o;

            return hash == hash1.hash;
        }

        @Override
        public int hashCode() {
            return hash;
        }

        public int compareWeight(WeightedHash second) {
            // Orders by descending weight: with weights 5 and 2, the 5 entry's compareWeight
            // against the 2 entry gives -1, so in an ascending sort the heavier entry comes first.
            return second.weight < weight ? -1 : (second.weight == weight ? 0 : 1);
        }

        @Override
        public String toString() {
            return "Hash{" + "mHashCode=" + hash + ", mWeight=" + weight + '}';
        }
    }

}
