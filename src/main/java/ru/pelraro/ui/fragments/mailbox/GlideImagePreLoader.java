/*
 * Fills Glide's disk cache for a batch of image URLs and reports the outcome through
 * PreloadCallback. Untrusted URLs load without credentials. Trusted URLs load with either an OAuth
 * access token or an auth cookie from the given account, and only when AccountTokens recognizes
 * the URL. A shared counter is set to the number of URLs before loading starts. Each ready
 * callback counts it down until the last one fires onSuccess, and a failure resets it and fires
 * onFailure. Request listeners hold the preloader weakly, so pending requests do not keep it
 * reachable.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.accounts.Account;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.AuthManager;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.TokenPairFactory;
import ru.pelraro.util.AccountTokens;
import ru.pelraro.util.AuthorizedImageUrl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "GlideImagePreLoader")
public class GlideImagePreLoader {

    private final static Log log = Log.getLog(GlideImagePreLoader.class);
    private final Context context;
    /**
     * Number of loads still expected; -1 means no batch is running or the batch ended with a
     * failure.
     */
    private int pendingCount = -1;
    @Nullable
    private PreloadCallback listener;

    public GlideImagePreLoader(Context context) {
        this.context = context;
    }

    public void setListener(PreloadCallback listener) {
        this.listener = listener;
    }

    public void preload(String... urls) {
        preloadWithAccount(urls, null, null);
    }

    public void preloadWithAccount(@NonNull String[] untrustedUrls, @Nullable String[] trustedUrls, @Nullable Account account) {
        // The count includes all trusted URLs and is lowered for each one later skipped for having
        // no account or not being registered.
        pendingCount = untrustedUrls.length +
                ((trustedUrls != null) ? trustedUrls.length : 0);
        // Both stay null for the untrusted URLs, so those load without credentials.
        String authToken = null;
        String cookie = null;
        for (String url : untrustedUrls) {
            loadImage(url, null, null);
        }

        if (trustedUrls != null && trustedUrls.length > 0) {
            if (account == null) {
                log.e("You have to pass non-null account if you want to preload images with authorization!");
                pendingCount -= trustedUrls.length;
                return;
            }
            AccountManagerWrapper am = Authenticator.getAccountManagerWrapper(context);
            // With the OAuth manager enabled, a token for the OAuth access scope is used.
            // Otherwise the account's token is turned into a cookie for its account type's cookie
            // domain, so only one of the two gets assigned.
            if (AuthManager.getInstance().isEnabled()) {
                authToken = am.getAuthToken(account, "ru.pelraro.oauth2.access");
            } else {
                String authCookie = am.getAuthToken(account, "ru.pelraro");
                cookie = TokenPairFactory.buildCookie(authCookie, Authenticator.ValidAccountTypes
                        .getEnumByValue(account.type).getCookieDomain());
            }
            AccountTokens tokens = new AccountTokens(context);
            for (String trustedUrl : trustedUrls) {
                // Only URLs whose type AccountTokens recognizes get credentials attached.
                if (tokens.getUrlType(trustedUrl) != null) {
                    loadImage(trustedUrl, cookie, authToken);
                } else {
                    log.e("URL " + trustedUrl + " should be added to trusted URLs!");
                    pendingCount--;
                }
            }
        }
    }

    private void loadImage(String url, @Nullable String cookie, @Nullable String accessToken) {
        com.bumptech.glide.load.model.LazyHeaders.Builder builder = new com.bumptech.glide.load.model.LazyHeaders.Builder();
        com.bumptech.glide.load.model.GlideUrl glideUrl = new com.bumptech.glide.load.model.GlideUrl(url);
        // A non-empty cookie wins over a token and is sent as a Cookie header; a token alone goes
        // through AuthorizedImageUrl under the name access_token.
        if (!TextUtils.isEmpty(cookie)) {
            com.bumptech.glide.load.model.LazyHeaders headers = builder.addHeader("Cookie", cookie).build();
            glideUrl = new com.bumptech.glide.load.model.GlideUrl(url, headers);
        } else if (!TextUtils.isEmpty(accessToken)) {
            glideUrl = new AuthorizedImageUrl(url, "access_token", accessToken);
        }
        GlideRequestListener requestListener = new GlideRequestListener(this);
        // Cached on disk for all variants and kept out of the memory cache. preload has no display
        // target, so only the request listener sees completion.
        Glide.with(context).load(glideUrl)
                .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).skipMemoryCache(true))
                .listener(requestListener)
                .preload();
    }

    private void notifySuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    private void notifyFailure() {
        if (listener != null) {
            listener.onFailure();
        }
    }

    private void decrementPending() {
        pendingCount--;
    }

    private boolean isLastPending() {
        // Checked before the count goes down. With 3 URLs the counter goes from 3 to 2 to 1, and
        // the third ready callback sees 1 and fires onSuccess.
        return pendingCount == 1;
    }

    private void resetPending() {
        pendingCount = -1;
    }

    private static class GlideRequestListener implements com.bumptech.glide.request.RequestListener {

        private final Reference<GlideImagePreLoader> ownerRef;

        GlideRequestListener(GlideImagePreLoader preLoader) {
            // A weak reference, so queued Glide requests do not keep the preloader or its context
            // reachable.
            ownerRef = new WeakReference<>(preLoader);
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target,
                DataSource dataSource, boolean isFromMemoryCache) {
            // Glide passes the resource as an Object; it is cast to Drawable, the type this
            // listener expects.
            return onResourceLoaded((Drawable) resource, model, target, dataSource, isFromMemoryCache);
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target target,
                boolean isFirstResource) {
            GlideImagePreLoader owner = ownerRef.get();
            if (owner != null) {
                // After the reset to -1, later ready callbacks only count further down and never
                // reach 1, so a batch with a failure reports only onFailure.
                owner.resetPending();
                owner.notifyFailure();
            }
            // Returning false lets Glide go on with its usual handling of the result.
            return false;
        }

        public boolean onResourceLoaded(Drawable resource, Object model,
                                        com.bumptech.glide.request.target.Target<Drawable> target, DataSource source,
                                        boolean isFirstResource) {
            GlideImagePreLoader owner = ownerRef.get();
            if (owner != null) {
                if (owner.isLastPending()) {
                    owner.notifySuccess();
                } else {
                    owner.decrementPending();
                }
            }
            return false;
        }
    }

    public interface PreloadCallback {
        void onSuccess();

        void onFailure();
    }
}
