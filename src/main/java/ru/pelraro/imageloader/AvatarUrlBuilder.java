/*
 * Builds avatar image URLs from an email, a name or both. The URL-encoded identity becomes the
 * query of a "pic" path under the builder that RequestConfig supplies. Width and height, rounded
 * up by AvatarSize, follow the identity, and a theme parameter comes last when the theme is
 * non-empty. Instances are created only through AvatarUrlBuilderFactory.build.
 */
package ru.pelraro.imageloader;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ru.pelraro.network.RequestConfig;

public class AvatarUrlBuilder implements AvatarUrlSource {
    private final RequestConfig urlFactory;
    private final String theme;

    private AvatarUrlBuilder(AvatarUrlBuilderFactory builderFactory) {
        urlFactory = builderFactory.urlFactory;
        theme = builderFactory.theme;
    }

    @Override
    public String buildAvatarUrl(String userEmail, String userName, int size) {
        // A null query (email encoding failed) or an empty one (both email and name empty) means
        // there is no URL to build.
        String query = buildQuery(userEmail, userName);
        if (TextUtils.isEmpty(query)) {
            return null;
        }

        final Uri.Builder uriBuilder;
        final int bestAvatarImageSize = AvatarSize.getBestAvatarImageSize(size);

        uriBuilder = urlFactory.getUrlBuilder().appendPath("pic")
                .encodedQuery(query)
                .appendQueryParameter("width", String.valueOf(bestAvatarImageSize))
                .appendQueryParameter("height", String.valueOf(bestAvatarImageSize));

        final Uri.Builder finalBuilder;
        if (!TextUtils.isEmpty(theme)) {
            finalBuilder = uriBuilder.appendQueryParameter("theme", "shan01");
        } else {
            finalBuilder = uriBuilder;
        }

        return finalBuilder.build().toString();
    }

    private String buildQuery(String userEmail, String userName) {
        final StringBuilder builder = new StringBuilder();
        // URLEncoder turns a space into "+" and "@" into "%40". UTF-8 is a charset every Java
        // runtime must support, so the catch exists only because the signature requires it.
        if (!TextUtils.isEmpty(userEmail)) {
            try {
                builder.append("email=").append(URLEncoder.encode(userEmail, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }

        // With no email, the query starts with "&name=", because the separator is always added
        // before the name.
        if (!TextUtils.isEmpty(userName)) {
            try {
                builder.append("&name=").append(URLEncoder.encode(userName, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }


    public static class AvatarUrlBuilderFactory {
        private final RequestConfig urlFactory;
        /**
         * Default theme; no shown code changes it, so every built instance receives a non-empty
         * theme.
         */
        private String theme = "shan01";

        public AvatarUrlBuilderFactory(RequestConfig requestConfig) {
            urlFactory = requestConfig;
        }

        public AvatarUrlSource build() {
            return new AvatarUrlBuilder(this);
        }
    }
}
