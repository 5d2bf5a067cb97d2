/*
 * Stores one ad source's settings as a row of the ads_mediation table through ORMLite and hands
 * them out for display: texts, links, rating, bid, ids, a set of ARGB colors, three eagerly loaded
 * child collections (cards, statistics, parallax images), and auto-refreshed links to a banner and
 * an interstitial. Most members are plain accessors over annotated fields. The parts with logic
 * are the provider enum, equals/hashCode and mapFrom. The provider enum binds each source kind to
 * a binder factory and to the image source for avatars, and getAvatarDownloader delegates to it.
 * mapFrom moves a cached row's state, including its generated id, onto a freshly downloaded
 * instance.
 */
package ru.pelraro.data.entities;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.support.annotation.Nullable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import ru.pelraro.imageloader.RemoteImageSource;
import ru.pelraro.imageloader.downloader.FileThumbnailsDownloader;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.logic.content.Mapper;
import ru.pelraro.logic.content.NativeBanner;
import ru.pelraro.logic.content.AdvertisingBannerInfo;
import ru.pelraro.ui.fragments.adapter.AdsBinderFactory;
import ru.pelraro.util.bitmapfun.upgrade.AvatarDownloader;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Maps the class to the table named by TABLE_NAME. The column-name constants below are the exact
 * names ORMLite reads and writes, so changing any of them changes the schema this class expects
 * from an existing database.
 */
@DatabaseTable(tableName = AdsProvider.TABLE_NAME)
@LogConfig(
        logLevel = Level.D,
        logTag = "AdsProvider"
)
public class AdsProvider implements BaseColumns, Serializable, Identifier<Long>, Mapper<AdsProvider>,
        NativeBanner, AdvertisingBannerInfo {

    private static final Log LOG = Log.getLog(AdsProvider.class);

    public static final String TABLE_NAME = "ads_mediation";

    /**
     * Keep this value fixed: Java serialization checks it, and changing it makes instances
     * serialized earlier fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 4789372471859777420L;

    public static final String COL_NAME_PROVIDER = "provider";

    public static final String COL_NAME_CTA_VISIBILITY = "call_to_action_visibility";

    public static final String COL_NAME_CTA_TITLE = "call_to_action_title";

    public static final String COL_NAME_CTA = "call_to_action";

    public static final String COL_NAME_CTA_BORDER_COLOR = "call_to_action_border_color";

    public static final String COL_NAME_DISCLAIMER_TITLE = "disclaimer_title";

    public static final String COL_NAME_TITLE = "title";

    public static final String COL_NAME_ICON_URL = "icon_url";

    public static final String COL_NAME_IMAGE_URL = "image_url";

    public static final String COL_NAME_DISCLAIMER_DESCRIPTION = "disclaimer_description";

    public static final String COL_NAME_ADVERTISING_LABEL = "advertising_label";

    public static final String COL_NAME_DESCRIPTION = "description";

    public static final String COL_NAME_EXTERN_ID = "extern_id";

    public static final String COL_NAME_PLACEMENT_ID = "placement_id";

    public static final String COL_NAME_URL_SCHEME = "url_scheme";

    public static final String COL_NAME_ADVERTIZING_CORRELATOR = "advertizing_correlator";

    public static final String COL_NAME_RATING = "rating";

    public static final String COL_NAME_BID = "bid";

    public static final String COL_NAME_BANNER_ID = "banner_id";

    public static final String COL_NAME_TRACK_LINK = "tracking_link";

    public static final String COL_NAME_DEEP_LINK = "deep_link";

    public static final String COL_NAME_STATISTIC_COLLECTION = "statistic";

    /**
     * Unlike most column names this one is private, so only this class can refer to it, here
     * through the interstitial foreign field.
     */
    private static final String COL_NAME_INTERSTITIAL_ID = "interstitial_id";

    public static final String COL_NAME_DELAY_TIMEOUT = "timeout";

    public static final String COL_NAME_TYPE = "type";

    public static final String COL_NAME_AGE_RESTRICTIONS = "age_restrictions";

    public static final String COL_NAME_CARDS = "cards";

    public static final String COL_NAME_CONTENT_BG_COLOR = "content_bg_color";

    public static final String COL_NAME_CTA_BTN_BG_COLOR = "cta_btn_bg_color";

    public static final String COL_NAME_PROGRESS_TEXT_COLOR = "progress_text_color";

    public static final String COL_NAME_PROGRESS_TEXT_FRAME_COLOR = "progress_text_frame_color";

    public static final String COL_NAME_PROGRESS_COLOR = "progress_color";

    public static final String COL_NAME_STROKE_COLOR = "stroke_color";

    public static final String COL_NAME_AD_MARK_TEXT_COLOR = "ad_mark_text_color";

    public static final String COL_NAME_SUBJECT_TEXT_COLOR = "subject_text_color";

    public static final String COL_NAME_SNIPPET_TEXT_COLOR = "snippet_text_color";

    /**
     * These column names are private as well. Queries outside this class cannot name them through
     * the constants.
     */
    private static final String COL_NAME_FRAME_THICKNESS_SIZE = "frame_thickness_size";

    private static final String COL_NAME_AVATAR_BORDER_COLOR = "avatar_border_color";

    private static final String COL_NAME_AD_MARK_TEXT_COLOR_GOOGLE = "ad_mark_text_color_google";

    private static final String COL_NAME_AD_MARK_BG_COLOR_GOOGLE = "ad_mark_bg_color_google";

    private static final String COL_NAME_PARALLAX_IMAGES = "parallax_images";

    public static final String COL_NAME_HIGHLIGHT_AD_LABEL = "highlight_ad_label";

    /**
     * Colors in this class are packed ARGB ints. TRANSPARENT is 0, which is also what any color
     * field without an initializer starts as.
     */
    @DatabaseField(columnName = COL_NAME_CONTENT_BG_COLOR)
    @ColorInt
    private int mBgColor = Color.TRANSPARENT;

    /**
     * Initializers run for every new instance, including the empty one ORMLite builds before
     * filling it from a row, so a loaded row's stored value replaces these defaults.
     */
    @DatabaseField(columnName = COL_NAME_PROGRESS_TEXT_COLOR)
    @ColorInt
    private int mProgressTextColor = Color.parseColor("#bcbcbc");

    @DatabaseField(columnName = COL_NAME_PROGRESS_TEXT_FRAME_COLOR)
    @ColorInt
    private int mProgressTextFrameColor = Color.parseColor("#d9d9d9");

    /**
     * The eight-digit form is read as AARRGGBB: alpha 0x64 is 100 of 255, so the default is black
     * at about 39% opacity.
     */
    @DatabaseField(columnName = COL_NAME_PROGRESS_COLOR)
    @ColorInt
    private int mProgressColor = Color.parseColor("#64000000");

    @DatabaseField(columnName = COL_NAME_STROKE_COLOR)
    @ColorInt
    private int mStrokeColor = Color.TRANSPARENT;

    /**
     * The database assigns the id on insert. The boxed Long stays null until then, which marks an
     * instance that was never saved.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private Long _id;

    /**
     * ENUM_STRING stores the constant's name, so renaming or removing a Type constant leaves
     * existing rows that no longer map to a constant. canBeNull = false makes an insert with no
     * provider set fail.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING, columnName = COL_NAME_PROVIDER)
    private Type mProvider;

    @DatabaseField(columnName = COL_NAME_DESCRIPTION)
    private String mDescription;

    @DatabaseField(columnName = COL_NAME_TITLE)
    private String mTitle;

    @DatabaseField(columnName = COL_NAME_RATING)
    private double mRating;

    @DatabaseField(columnName = COL_NAME_DELAY_TIMEOUT)
    private int mDelayTimeout;

    @DatabaseField(columnName = COL_NAME_TRACK_LINK)
    private String mTrackLink;

    @DatabaseField(columnName = COL_NAME_DEEP_LINK)
    private String mDeepLink;

    /**
     * Stored by name like the provider. NONE is the value for new instances that never call the
     * setter.
     */
    @DatabaseField(columnName = COL_NAME_ADVERTIZING_CORRELATOR, dataType = DataType.ENUM_STRING)
    private CorrelatorType mAdvertizingCorrelator = CorrelatorType.NONE;

    /**
     * Eager means ORMLite fills this collection with the matching AdsCard rows as soon as this row
     * is read. The empty list serves instances built in code that were never loaded.
     */
    @ForeignCollectionField(columnName = COL_NAME_CARDS, eager = true)
    private Collection<AdsCard> mCards = new ArrayList<>();

    @DatabaseField(columnName = COL_NAME_IMAGE_URL)
    private String mImageUrl;

    @DatabaseField(columnName = COL_NAME_ICON_URL)
    private String mIconUrl;

    /**
     * Despite the column name, this column holds the call-to-action color as an ARGB int, not
     * text.
     */
    @DatabaseField(columnName = COL_NAME_CTA)
    @ColorInt
    private int mCtaColor = Color.GRAY;

    /**
     * Only the interstitial's id is stored in this row. foreignAutoRefresh makes ORMLite load the
     * full object while reading this row, which costs an extra query per row.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = COL_NAME_INTERSTITIAL_ID)
    private Interstitial mInterstitial;

    @DatabaseField(columnName = COL_NAME_CTA_TITLE)
    @Nullable
    private String mCtaTitle;

    /**
     * Defaults to false, so the call-to-action stays hidden until a source sets it.
     */
    @DatabaseField(columnName = COL_NAME_CTA_VISIBILITY)
    private boolean mCtaVisible;

    @DatabaseField(columnName = COL_NAME_CTA_BORDER_COLOR)
    @ColorInt
    private int mCtaBorderColor = Color.GRAY;

    @DatabaseField(columnName = COL_NAME_PLACEMENT_ID)
    private String mPlacementId;

    @DatabaseField(columnName = COL_NAME_DISCLAIMER_TITLE)
    private String mDisclaimerTitle;

    @DatabaseField(columnName = COL_NAME_DISCLAIMER_DESCRIPTION)
    private String mDisclaimerDescription;

    @DatabaseField(columnName = COL_NAME_EXTERN_ID)
    private String mExternId;

    @DatabaseField(columnName = COL_NAME_URL_SCHEME)
    private String mUrlScheme;

    @DatabaseField(columnName = COL_NAME_BID)
    private String mBid;

    @DatabaseField(columnName = COL_NAME_ADVERTISING_LABEL)
    private String mAdvertisingLabel;

    @DatabaseField(columnName = COL_NAME_AGE_RESTRICTIONS)
    private String mAgeRestrictions;

    /**
     * Loaded eagerly with the row, like the cards.
     */
    @ForeignCollectionField(columnName = COL_NAME_STATISTIC_COLLECTION, eager = true)
    private Collection<AdsStatistic> mStatistics = new ArrayList<>();

    /**
     * Also eager. These are the persisted parallax images; the current portrait and landscape
     * picks below are chosen from outside.
     */
    @ForeignCollectionField(columnName = COL_NAME_PARALLAX_IMAGES, eager = true)
    private Collection<AdsParallaxImage> mParallaxImages = new ArrayList<>();

    /**
     * Stored as the banner's id and refreshed into a full object on read, like the interstitial.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = COL_NAME_BANNER_ID)
    private AdvertisingBanner mBanner;

    /**
     * The banner format. This is separate from mProvider, which getType returns.
     */
    @DatabaseField(columnName = COL_NAME_TYPE, dataType = DataType.ENUM_STRING)
    private BannerType mType;

    @DatabaseField(columnName = COL_NAME_CTA_BTN_BG_COLOR)
    @ColorInt
    private int mCtaBtnBgColor = Color.TRANSPARENT;

    @DatabaseField(columnName = COL_NAME_AD_MARK_TEXT_COLOR)
    @ColorInt
    private int mAdMarkTextColor = Color.parseColor("#808080");

    @DatabaseField(columnName = COL_NAME_AD_MARK_TEXT_COLOR_GOOGLE)
    @ColorInt
    private int mAdMarkTextColorGoogle = Color.WHITE;

    @DatabaseField(columnName = COL_NAME_AD_MARK_BG_COLOR_GOOGLE)
    @ColorInt
    private int mGoogleAdLabelBgColor = Color.parseColor("#ffc311");

    /**
     * This field and the two below have no initializer, so they stay 0, fully transparent, unless
     * set or loaded.
     */
    @DatabaseField(columnName = COL_NAME_SUBJECT_TEXT_COLOR)
    @ColorInt
    private int mSubjectTextColor;

    @DatabaseField(columnName = COL_NAME_SNIPPET_TEXT_COLOR)
    @ColorInt
    private int mSnippetTextColor;

    @DatabaseField(columnName = COL_NAME_AVATAR_BORDER_COLOR)
    @ColorInt
    private int mAvatarBorderColor;

    /**
     * Holds a dimension resource id, not a pixel size, so it must be resolved through Resources
     * before use. The default 0 is never a valid resource id.
     */
    @DatabaseField(columnName = COL_NAME_FRAME_THICKNESS_SIZE)
    @DimenRes
    private int mFrameThicknessSize;

    /**
     * Defaults to true, so the ad label is highlighted unless a source turns it off.
     */
    @DatabaseField(columnName = COL_NAME_HIGHLIGHT_AD_LABEL)
    private boolean mHighlightAdLabel = true;

    /**
     * Not a database field, so it is never persisted. It is still part of Java serialization and
     * of equals, and mapFrom carries it over.
     */
    @Nullable
    private AdsParallaxImage mParallaxPortraitImage;

    @Nullable
    private AdsParallaxImage mParallaxLandscapeImage;

    @Override
    public AdvertisingBanner getBanner() {
        return mBanner;
    }

    public void setBanner(AdvertisingBanner banner) {
        mBanner = banner;
    }

    @ColorInt
    public int getBgColor() {
        return mBgColor;
    }

    public void setBgColor(int bgColor) {
        mBgColor = bgColor;
    }

    @ColorInt
    public int getProgressTextColor() {
        return mProgressTextColor;
    }

    public void setProgressTextColor(@ColorInt int progressTextColor) {
        mProgressTextColor = progressTextColor;
    }

    @ColorInt
    public int getProgressTextFrameColor() {
        return mProgressTextFrameColor;
    }

    public void setProgressTextFrameColor(@ColorInt int progressTextFrameColor) {
        mProgressTextFrameColor = progressTextFrameColor;
    }

    @ColorInt
    public int getProgressColor() {
        return mProgressColor;
    }

    public void setProgressColor(@ColorInt int progressColor) {
        mProgressColor = progressColor;
    }

    @ColorInt
    public int getStrokeColor() {
        return mStrokeColor;
    }

    /**
     * Returns the provider kind (mProvider), not the banner format; getBannerType returns the
     * format.
     */
    public Type getType() {
        return mProvider;
    }

    public void setProvider(Type provider) {
        mProvider = provider;
    }

    public void setStrokeColor(int strokeColor) {
        mStrokeColor = strokeColor;
    }

    public String getTrackLink() {
        return mTrackLink;
    }

    public void setTrackLink(String trackLink) {
        mTrackLink = trackLink;
    }

    public String getDeepLink() {
        return mDeepLink;
    }

    public void setDeepLink(String deepLink) {
        mDeepLink = deepLink;
    }

    @Override
    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    @Override
    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * Delegates to the provider enum, so it throws NullPointerException while no provider is set
     * and UnsupportedOperationException for the one constant that refuses. Every call builds a new
     * downloader.
     */
    @Override
    public RemoteImageSource getAvatarDownloader() {
        return getType().getAvatarDownloader();
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getDisclaimerTitle() {
        return mDisclaimerTitle;
    }
    public void setDisclaimerTitle(String disclaimerTitle) {
        mDisclaimerTitle = disclaimerTitle;
    }

    public String getDisclaimerDescription() {
        return mDisclaimerDescription;
    }
    public void setDisclaimerDescription(String disclaimerDescription) {
        mDisclaimerDescription = disclaimerDescription;
    }

    public String getAdvertisingLabel() {
        return mAdvertisingLabel;
    }
    public void setAdvertisingLabel(String advertisingLabel) {
        mAdvertisingLabel = advertisingLabel;
    }

    public String getAgeRestrictions() {
        return mAgeRestrictions;
    }
    public void setAgeRestrictions(String ageRestrictions) {
        mAgeRestrictions = ageRestrictions;
    }

    /**
     * Returns a copy, so callers can change the list without touching this object's cards. A null
     * passed to setCards makes this throw NullPointerException, because the ArrayList copy
     * constructor rejects null.
     */
    public Collection<AdsCard> getCards() {
        return new ArrayList<>(mCards);
    }
    /**
     * Keeps the caller's collection itself rather than a copy.
     */
    public void setCards(Collection<AdsCard> cards) {
        mCards = cards;
    }

    @Override
    public double getRating() {
        return mRating;
    }

    public void setRating(double rating) {
        mRating = rating;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public void setPlacementId(String placementId) {
        mPlacementId = placementId;
    }

    public void setAdvertizingCorrelator(CorrelatorType advertizingCorrelator) {
        mAdvertizingCorrelator = advertizingCorrelator;
    }

    public CorrelatorType getAdvertizingCorrelator() {
        return mAdvertizingCorrelator;
    }

    public String getUrlScheme() {
        return mUrlScheme;
    }
    public void setUrlScheme(String urlScheme) {
        mUrlScheme = urlScheme;
    }

    public String getExternId() {
        return mExternId;
    }

    public void setExternId(String externId) {
        mExternId = externId;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getBid() {
        return mBid;
    }

    public void setBid(String bid) {
        mBid = bid;
    }

    public int getCtaColor() {
        return mCtaColor;
    }

    public void setCtaColor(int ctaColor) {
        mCtaColor = ctaColor;
    }

    @Override
    public String getCtaTitle() {
        return mCtaTitle;
    }

    public void setCtaTitle(String ctaTitle) {
        mCtaTitle = ctaTitle;
    }

    public boolean isCtaVisible() {
        return mCtaVisible;
    }

    public void setCtaVisible(boolean ctaVisible) {
        mCtaVisible = ctaVisible;
    }

    public int getCtaBorderColor() {
        return mCtaBorderColor;
    }

    public void setCtaBorderColor(int ctaBorderColor) {
        mCtaBorderColor = ctaBorderColor;
    }

    public int getDelayTimeout() {
        return mDelayTimeout;
    }

    public void setDelayTimeout(int delayTimeout) {
        mDelayTimeout = delayTimeout;
    }

    /**
     * Unlike getCards, this returns the live collection, so changes a caller makes show up in this
     * object and in its equals result.
     */
    @Override
    public Collection<AdsStatistic> getStatistics() {
        return mStatistics;
    }

    public void setStatistics(Collection<AdsStatistic> statistics) {
        mStatistics = statistics;
    }

    public BannerType getBannerType() {
        return mType;
    }

    public void setBannerType(BannerType type) {
        mType = type;
    }

    public void setHighlightAdLabel(boolean highlight) {
        mHighlightAdLabel = highlight;
    }

    public boolean isAdLabelHighlighted() {
        return mHighlightAdLabel;
    }

    /**
     * Keeps the given list by reference. getParallaxImages hands out copies of it.
     */
    public void setParallaxImages(ArrayList<AdsParallaxImage> parallaxImages) {
        mParallaxImages = parallaxImages;
    }

    public List<AdsParallaxImage> getParallaxImages() {
        return new ArrayList<>(mParallaxImages);
    }

    /**
     * Sets a value held only in memory. It is lost when the row is reloaded from the database.
     */
    public void setCurrentParallaxPortraitImage(AdsParallaxImage parallaxImage) {
        mParallaxPortraitImage = parallaxImage;
    }

    public AdsParallaxImage getParallaxPortraitImage() {
        return mParallaxPortraitImage;
    }

    public void setCurrentParallaxLandscapeImage(AdsParallaxImage parallaxImage) {
        mParallaxLandscapeImage = parallaxImage;
    }

    public AdsParallaxImage getParallaxLandscapeImage() {
        return mParallaxLandscapeImage;
    }

    @Override
    public Long getId() {
        // Null until the row has been inserted. equals compares this value, so an unsaved instance
        // never equals its saved twin.
        return _id;
    }

    @Override
    public void setId(Long id) {
        _id = id;
    }

    public void setInterstitial(Interstitial interstitial) {
        mInterstitial = interstitial;
    }

    public Interstitial getInterstitial() {
        return mInterstitial;
    }

    /**
     * Persisted by constant name through ENUM_STRING, so renaming a constant affects stored rows.
     */
    public enum BannerType {
        NATIVE,
        NATIVE_WEB,
        PARALLAX,
        UNSUPPORTED_FORMAT,
    }

    /**
     * Each constant passes its own newly built binder factory and overrides getAvatarDownloader.
     * Constants that share a factory class still get separate factory instances, and because enum
     * constants are singletons, each factory is shared by every provider of that kind.
     */
    public enum Type {
        /**
         * Like most constants, this one returns a plain AvatarDownloader. Only the constant with
         * the anonymous subclass below changes how images are fetched.
         */
        RB_SERVER(new AdsBinderFactory.PubNative()) {
            @Override
            public RemoteImageSource getAvatarDownloader() {
                return new AvatarDownloader();
            }
        }, RB_SERVER_BIG(new AdsBinderFactory.PubNative()) {
            @Override
            public RemoteImageSource getAvatarDownloader() {
                return new AvatarDownloader();
            }
        }, RB_SERVER_CAROUSEL(new AdsBinderFactory.PubNativeCarousel()) {
            @Override
            public RemoteImageSource getAvatarDownloader() {
                return new AvatarDownloader();
            }
        }, FACEBOOK(new AdsBinderFactory.Facebook()) {
            @Override
            public RemoteImageSource getAvatarDownloader() {
                return new AvatarDownloader();
            }
        }, FACEBOOK_BIG(new AdsBinderFactory.Facebook()) {
            @Override
            public RemoteImageSource getAvatarDownloader() {
                return new AvatarDownloader();
            }
        }, GOOGLE(new AdsBinderFactory.Google()) {
            @Override
            public RemoteImageSource getAvatarDownloader() {
                return new AvatarDownloader();
            }
        }, GOOGLE_BIG(new AdsBinderFactory.Google()) {
            @Override
            public RemoteImageSource getAvatarDownloader() {
                return new AvatarDownloader();
            }
        }, GOOGLE_DFP(new AdsBinderFactory.Google()) {
            // The only constant that refuses. Calling getAvatarDownloader on a provider of this
            // kind throws UnsupportedOperationException, so callers must not ask it for avatars.
            @Override
            public RemoteImageSource getAvatarDownloader() {
                throw new UnsupportedOperationException();
            }
        }, MY_TARGET(new AdsBinderFactory.MyTarget()) {
            @Override
            public RemoteImageSource getAvatarDownloader() {
                return new AvatarDownloader();
            }
        }, MY_TARGET_BIG(new AdsBinderFactory.MyTarget()) {
            @Override
            public RemoteImageSource getAvatarDownloader() {
                return new AvatarDownloader();
            }
        }, FLURRY(new AdsBinderFactory.Flurry()) {
            @Override
            public RemoteImageSource getAvatarDownloader() {
                // Images for this source may already be on disk. The key is treated as a URI and
                // its path is checked on the file system before any download is attempted.
                return new AvatarDownloader() {
                    // Images may already be stored locally; read those from disk instead of downloading
                    @Override
                    public DownloadResult downloadToStream(ImageParameters params, Context context, int maxWidth, int maxHeight) {
                        ImageParameters imageParameters = params;
                        Uri uri = Uri.parse(imageParameters.getKey());
                        String path = uri.getEncodedPath();
                        // If a file exists at that path, it is read by the file thumbnail loader
                        // with the same size limits.
                        if (new File(path).exists()) {
                            return new FileThumbnailsDownloader().downloadToStream(new ImageParameters(path), context, maxWidth, maxHeight);
                        }
                        return super.downloadToStream(new ImageParameters(path), context, maxWidth, maxHeight);
                    }
                };
            }
        };

        /**
         * Fixed per constant when the enum is initialized.
         */
        private final AdsBinderFactory mBinderFactory;

        Type(AdsBinderFactory binderFactory) {
            mBinderFactory = binderFactory;
        }

        public abstract RemoteImageSource getAvatarDownloader();

        public AdsBinderFactory getBinderFactory() {
            return mBinderFactory;
        }
    }

    /**
     * Stored by name, so renaming a constant affects rows already written.
     */
    public enum CorrelatorType {
        COMMON_CORRELATOR,
        SINGLE_CORRELATOR,
        NONE,
    }

    @Override
    public int hashCode() {
        // Combines fields with the usual multiply-by-31 scheme, wrapping silently on int overflow.
        // Every field hashed here is also compared in equals, and _id is left out, so objects
        // equal by equals always hash the same.
        int hash = 0;
        hash = hash * 31 + mBgColor;
        hash = hash * 31 + mProgressTextColor;
        hash = hash * 31 + mProgressTextFrameColor;
        hash = hash * 31 + mProgressColor;
        hash = hash * 31 + mStrokeColor;
        hash = hash * 31 + (mProvider != null ? mProvider.hashCode() : 0);
        hash = hash * 31 + (mTitle != null ? mTitle.hashCode() : 0);
        hash = hash * 31 + (mDescription != null ? mDescription.hashCode() : 0);
        hash = hash * 31 + (mExternId != null ? mExternId.hashCode() : 0);
        hash = hash * 31 + (mPlacementId != null ? mPlacementId.hashCode() : 0);
        hash = hash * 31 + (mUrlScheme != null ? mUrlScheme.hashCode() : 0);
        // Folds the 64 bits of the rating into an int. For 4.5, the bits are 0x4012000000000000,
        // shifting right by 32 gives 0x40120000, and after the XOR the int cast keeps the low
        // half, 0x40120000, which is 1075970048.
        long temp = Double.doubleToLongBits(mRating);
        hash = hash * 31 + (int) (temp ^ (temp >>> 32));
        hash = hash * 31 + (mIconUrl != null ? mIconUrl.hashCode() : 0);
        hash = hash * 31 + (mTrackLink != null ? mTrackLink.hashCode() : 0);
        hash = hash * 31 + (mDeepLink != null ? mDeepLink.hashCode() : 0);
        hash = hash * 31 + mDelayTimeout;
        hash = hash * 31 + mCtaColor;
        hash = hash * 31 + (mType != null ? mType.hashCode() : 0);
        hash = hash * 31 + (mAdvertizingCorrelator != null ? mAdvertizingCorrelator.hashCode() : 0);
        hash = hash * 31 + (mBid != null ? mBid.hashCode() : 0);
        hash = hash * 31 + (mImageUrl != null ? mImageUrl.hashCode() : 0);
        hash = hash * 31 + (mDisclaimerTitle != null ? mDisclaimerTitle.hashCode() : 0);
        hash = hash * 31 + (mDisclaimerDescription != null ? mDisclaimerDescription.hashCode() : 0);
        hash = hash * 31 + (mAdvertisingLabel != null ? mAdvertisingLabel.hashCode() : 0);
        hash = hash * 31 + (mAgeRestrictions != null ? mAgeRestrictions.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        // Exits early on the same reference. The getClass check makes an instance of any subclass
        // unequal to a plain AdsProvider.
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AdsProvider that = (AdsProvider) o;
        // Two unsaved instances, both with null ids, pass this check and go on to compare content.
        if (!Objects.equals(_id, that._id)) {
            return false;
        }
        // The cheap primitive comparisons come before the field-by-field string and collection
        // comparisons.
        if (mBgColor != that.mBgColor) {
            return false;
        }
        if (mProgressTextColor != that.mProgressTextColor) {
            return false;
        }
        if (mProgressTextFrameColor != that.mProgressTextFrameColor) {
            return false;
        }
        if (mProgressColor != that.mProgressColor) {
            return false;
        }
        if (mStrokeColor != that.mStrokeColor) {
            return false;
        }
        // Double.compare treats NaN as equal to NaN and tells 0.0 from -0.0, matching the bit
        // pattern hashCode uses for the rating.
        if (Double.compare(that.mRating, mRating) != 0) {
            return false;
        }
        if (mDelayTimeout != that.mDelayTimeout) {
            return false;
        }
        if (mCtaColor != that.mCtaColor) {
            return false;
        }
        if (mCtaBorderColor != that.mCtaBorderColor) {
            return false;
        }
        if (mCtaVisible != that.mCtaVisible) {
            return false;
        }
        if (mCtaBtnBgColor != that.mCtaBtnBgColor) {
            return false;
        }
        if (mAdMarkTextColor != that.mAdMarkTextColor) {
            return false;
        }
        if (mSubjectTextColor != that.mSubjectTextColor) {
            return false;
        }
        if (mSnippetTextColor != that.mSnippetTextColor) {
            return false;
        }
        if (mAvatarBorderColor != that.mAvatarBorderColor) {
            return false;
        }
        if (mFrameThicknessSize != that.mFrameThicknessSize) {
            return false;
        }
        if (mAdMarkTextColorGoogle != that.mAdMarkTextColorGoogle) {
            return false;
        }
        if (mGoogleAdLabelBgColor != that.mGoogleAdLabelBgColor) {
            return false;
        }
        if (mHighlightAdLabel != that.mHighlightAdLabel) {
            return false;
        }
        // The enums are compared by reference, which is exact for enum constants and also handles
        // null on either side.
        if (mProvider != that.mProvider) {
            return false;
        }
        if (mType != that.mType) {
            return false;
        }
        if (mAdvertizingCorrelator != that.mAdvertizingCorrelator) {
            return false;
        }
        // The interstitial is compared through its own equals. The banner is not compared at all,
        // so two instances that differ only in banner count as equal.
        if (mInterstitial != null ? !mInterstitial.equals(that.mInterstitial) : that.mInterstitial != null) {
            return false;
        }
        if (mTitle != null ? !mTitle.equals(that.mTitle) : that.mTitle != null) {
            return false;
        }
        if (mBid != null ? !mBid.equals(that.mBid) : that.mBid != null) {
            return false;
        }
        if (mDescription != null ? !mDescription.equals(that.mDescription) : that.mDescription != null) {
            return false;
        }
        if (mExternId != null ? !mExternId.equals(that.mExternId) : that.mExternId != null) {
            return false;
        }
        if (mPlacementId != null ? !mPlacementId.equals(that.mPlacementId) : that.mPlacementId != null) {
            return false;
        }
        if (mUrlScheme != null ? !mUrlScheme.equals(that.mUrlScheme) : that.mUrlScheme != null) {
            return false;
        }
        if (mIconUrl != null ? !mIconUrl.equals(that.mIconUrl) : that.mIconUrl != null) {
            return false;
        }
        if (mImageUrl != null ? !mImageUrl.equals(that.mImageUrl) : that.mImageUrl != null) {
            return false;
        }
        if (mDisclaimerTitle != null ? !mDisclaimerTitle.equals(that.mDisclaimerTitle) :
                that.mDisclaimerTitle != null) {
            return false;
        }
        if (mDisclaimerDescription != null ? !mDisclaimerDescription.equals(that.mDisclaimerDescription) :
                that.mDisclaimerDescription != null) {
            return false;
        }
        if (mAdvertisingLabel != null ? !mAdvertisingLabel.equals(that.mAdvertisingLabel) :
                that.mAdvertisingLabel != null) {
            return false;
        }
        if (mAgeRestrictions != null ? !mAgeRestrictions.equals(that.mAgeRestrictions) : that.mAgeRestrictions != null) {
            return false;
        }
        // Child collections are compared with their own equals, so the result depends on the
        // concrete collection types that ORMLite or the setters put here.
        if (mCards != null ? !mCards.equals(that.mCards) : that.mCards != null) {
            return false;
        }
        if (mTrackLink != null ? !mTrackLink.equals(that.mTrackLink) : that.mTrackLink != null) {
            return false;
        }
        if (mDeepLink != null ? !mDeepLink.equals(that.mDeepLink) : that.mDeepLink != null) {
            return false;
        }
        if (mStatistics != null ? !mStatistics.equals(that.mStatistics) : that.mStatistics != null) {
            return false;
        }
        if (mCtaTitle != null ? !mCtaTitle.equals(that.mCtaTitle) : that.mCtaTitle != null) {
            return false;
        }
        // The in-memory parallax choices take part in equality even though they are never
        // persisted.
        if (mParallaxPortraitImage != null ? !mParallaxPortraitImage.equals(that.mParallaxPortraitImage) : that.mParallaxPortraitImage != null) {
            return false;
        }
        if (mParallaxLandscapeImage != null ? !mParallaxLandscapeImage.equals(that.mParallaxLandscapeImage) : that.mParallaxLandscapeImage != null) {
            return false;
        }
        return mParallaxImages != null ? mParallaxImages.equals(that.mParallaxImages) : that.mParallaxImages == null;

    }

    @Override
    public void mapFrom(AdsProvider cache, AdsProvider download) {
        // The id goes across, so the downloaded object now carries the cached row's id and
        // compares equal to it on that check.
        download._id = cache._id;
        download.mCtaColor = cache.mCtaColor;
        download.mCtaTitle = cache.mCtaTitle;
        download.mCtaVisible = cache.mCtaVisible;
        download.mCtaBorderColor = cache.mCtaBorderColor;
        download.mBgColor = cache.mBgColor;
        download.mProgressTextColor = cache.mProgressTextColor;
        download.mProgressTextFrameColor = cache.mProgressTextFrameColor;
        download.mProgressColor = cache.mProgressColor;
        download.mStrokeColor = cache.mStrokeColor;
        download.mTitle = cache.mTitle;
        download.mDescription = cache.mDescription;
        download.mExternId = cache.mExternId;
        download.mPlacementId = cache.mPlacementId;
        download.mUrlScheme = cache.mUrlScheme;
        download.mAdvertizingCorrelator = cache.mAdvertizingCorrelator;
        download.mRating = cache.mRating;
        download.mIconUrl = cache.mIconUrl;
        download.mTrackLink = cache.mTrackLink;
        download.mDeepLink = cache.mDeepLink;
        // Collections are assigned, not copied, so both objects share the same statistics, cards
        // and parallax lists afterwards, and a change made through either one shows in both.
        download.mStatistics = cache.mStatistics;
        download.mProvider = cache.mProvider;
        download.mDelayTimeout = cache.mDelayTimeout;
        download.mType = cache.mType;
        download.mCtaBtnBgColor = cache.mCtaBtnBgColor;
        download.mAdMarkTextColor = cache.mAdMarkTextColor;
        download.mSubjectTextColor = cache.mSubjectTextColor;
        download.mSnippetTextColor = cache.mSnippetTextColor;
        download.mFrameThicknessSize = cache.mFrameThicknessSize;
        download.mAvatarBorderColor = cache.mAvatarBorderColor;
        download.mAdMarkTextColorGoogle = cache.mAdMarkTextColorGoogle;
        download.mGoogleAdLabelBgColor = cache.mGoogleAdLabelBgColor;
        download.mBid = cache.mBid;
        download.mImageUrl = cache.mImageUrl;
        download.mDisclaimerTitle = cache.mDisclaimerTitle;
        download.mDisclaimerDescription = cache.mDisclaimerDescription;
        download.mAdvertisingLabel = cache.mAdvertisingLabel;
        download.mAgeRestrictions = cache.mAgeRestrictions;
        download.mCards = cache.mCards;
        download.mHighlightAdLabel = cache.mHighlightAdLabel;
        download.mParallaxImages = cache.mParallaxImages;
        // The current portrait and landscape picks move across too, although they are not database
        // fields.
        download.mParallaxPortraitImage = cache.mParallaxPortraitImage;
        download.mParallaxLandscapeImage = cache.mParallaxLandscapeImage;
    }

    public void setCtaBtnBgColor(int ctaBtnBgColor) {
        mCtaBtnBgColor = ctaBtnBgColor;
    }

    public int getCtaBtnBgColor() {
        return mCtaBtnBgColor;
    }

    public void setAdMarkTextColor(int adMarkTextColor) {
        mAdMarkTextColor = adMarkTextColor;
    }

    public int getAdMarkTextColor() {
        return mAdMarkTextColor;
    }

    public void setSubjectTextColor(int subjectTextColor) {
        mSubjectTextColor = subjectTextColor;
    }

    public int getSubjectTextColor() {
        return mSubjectTextColor;
    }

    public void setSnippetTextColor(int snippetTextColor) {
        mSnippetTextColor = snippetTextColor;
    }

    public int getSnippetTextColor() {
        return mSnippetTextColor;
    }

    public void setAvatarBorderColor(int avatarBorderColor) {
        mAvatarBorderColor = avatarBorderColor;
    }

    public int getAvatarBorderColor() {
        return mAvatarBorderColor;
    }

    public void setFrameThicknessSize(int frameThicknessSize) {
        mFrameThicknessSize = frameThicknessSize;
    }

    public int getFrameThicknessSize() {
        return mFrameThicknessSize;
    }

    public void setAdMarkTextColorGoogle(int adMarkTextColorGoogle) {
        mAdMarkTextColorGoogle = adMarkTextColorGoogle;
    }

    public int getAdMarkTextColorGoogle() {
        return mAdMarkTextColorGoogle;
    }

    public int getGoogleAdLabelBgColor() {
        return mGoogleAdLabelBgColor;
    }

    public void setGoogleAdLabelBgColor(int googleAdLabelBgColor) {
        mGoogleAdLabelBgColor = googleAdLabelBgColor;
    }

    @Override
    public String toString() {
        // Prints only the banner, the interstitial, the provider and the format, using their own
        // toString. It fails with no exception when they are null, because string concatenation
        // prints "null".
        return "AdsProvider{" +
                "mBanner=" + mBanner +
                ", mInterstitial=" + mInterstitial +
                ", mProvider=" + mProvider +
                ", mBannerType=" + mType +
                '}';
    }
}
