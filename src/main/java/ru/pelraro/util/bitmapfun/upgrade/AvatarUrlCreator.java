/*
 * Builds avatar picture URLs on a host taken from a RequestConfig. The query holds the encoded
 * email and name, a width and height rounded up to one of four fixed sizes, and a theme parameter.
 * createUrl wires a PreferenceHostProvider, keyed by the "avatar" preference and with scheme and
 * host defaults from resources, into a Builder and builds the URL in one call.
 */
package ru.pelraro.util.bitmapfun.upgrade;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.my.mail.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ru.pelraro.network.PreferenceHostProvider;
import ru.pelraro.network.RequestConfig;

public class AvatarUrlCreator {

    private final RequestConfig urlBuilderFactory;
    private final String theme;

    private AvatarUrlCreator(Builder builder) {
        urlBuilderFactory = builder.network;
        theme = builder.theme;
    }

    /**
     * Rounds up to the nearest supported size and caps at the largest: 0 or a negative value gives
     * 32, 40 gives 45, 50 gives 90, 90 stays 90, and 200 gives 180.
     */
    public static int roundToAvatarSize(int requestedSize) {
        if (requestedSize <= AvatarSize.IMAGE_SIZE_32x32.getSize()) {
            return AvatarSize.IMAGE_SIZE_32x32.getSize();
        }
        if (requestedSize <= AvatarSize.IMAGE_SIZE_45x45.getSize()) {
            return AvatarSize.IMAGE_SIZE_45x45.getSize();
        }
        if (requestedSize <= AvatarSize.IMAGE_SIZE_90x90.getSize()) {
            return AvatarSize.IMAGE_SIZE_90x90.getSize();
        }
        return AvatarSize.IMAGE_SIZE_180x180.getSize();
    }

    public static class Builder {
        /**
         * Every Builder starts with this theme, so the theme check in buildUrl passes.
         */
        private String theme = "shan01";
        private final RequestConfig network;

        public Builder(final RequestConfig urlBuilderFactory) {
            this.network = urlBuilderFactory;
        }


        public AvatarUrlCreator build() {
            return new AvatarUrlCreator(this);
        }
    }

    public enum AvatarSize {
        IMAGE_SIZE_32x32(32), IMAGE_SIZE_45x45(45), IMAGE_SIZE_90x90(90), IMAGE_SIZE_180x180(180);
        private final int size;

        AvatarSize(int size) {
            this.size = size;
        }

        public int getSize() {
            return size;
        }
    }

    /**
     * Returns null when both email and name are empty or null, and when encoding the email fails,
     * because buildQuery then returns an empty or null string.
     */
    public String buildUrl(String email, String name, int requestedSize) {
        String query = buildQuery(email, name);
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        int size = roundToAvatarSize(requestedSize);
        Uri.Builder builder = urlBuilderFactory.getUrlBuilder()
                .appendPath("pic")
                .encodedQuery(query)
                .appendQueryParameter(PARAMS_WIDTH, String.valueOf(size))
                .appendQueryParameter(PARAMS_HEIGHT, String.valueOf(size));
        if (!TextUtils.isEmpty(theme)) {
            builder = builder.appendQueryParameter(PARAMS_THEME, "shan01");
        }
        Uri url = builder.build();
        return url.toString();
    }

    /**
     * Values are URL-encoded as UTF-8, so a space becomes '+' and '@' becomes %40. A failure on
     * the email returns null; a failure on the name keeps the email part only.
     */
    private static String buildQuery(String email, String name) {
        StringBuilder queryBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(email)) {
            try {
                queryBuilder.append(PARAMS_EMAIL).
                        append("=").
                        append(URLEncoder.encode(email, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }
        if (!TextUtils.isEmpty(name)) {
            try {
                queryBuilder.append("&").
                        append(PARAMS_NAME).
                        append("=").
                        append(URLEncoder.encode(name, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return queryBuilder.toString();
    }

    public static String createUrl(Context context, String login, String name, int requestedSize) {
        // The scheme and host come from the "avatar" preference, with resource strings as
        // defaults.
        final PreferenceHostProvider hostProvider = new PreferenceHostProvider(context, AVATARS_HOST_PREF_NAME, R.string.avatar_default_scheme, R.string.avatar_default_host);
        AvatarUrlCreator.Builder builder = new AvatarUrlCreator.Builder(hostProvider);
        AvatarUrlCreator urlCreator = builder.build();
        return urlCreator.buildUrl(login, name, requestedSize);
    }
    private static final String PARAMS_THEME = "theme";
    public static final String PARAMS_EMAIL = "email";
    public static final String PARAMS_NAME = "name";
    public static final String PARAMS_HEIGHT = "height";
    public static final String PARAMS_WIDTH = "width";
    public static final String AVATARS_HOST_PREF_NAME = "avatar";
}
