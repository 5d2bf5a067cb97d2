/*
 * Keeps one CachedImageLoader per login, created on first request. Every such loader shares
 * placeholder and error bitmaps decoded once in the constructor. A default loader and a disk-based
 * avatar loader are built up front. Methods that touch the map are synchronized on the repository.
 * Clearing, refreshing, sizing and cancelling cover every cached per-login loader plus the default
 * loader, never the avatar loader. Account loaders use the named account only when it is
 * authorized and valid, otherwise the current login, and are bound to the name the caller asked
 * for.
 */
package ru.pelraro.imageloader;

import android.accounts.Account;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.my.mail.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.imageloader.cache.CacheConfig;
import ru.pelraro.imageloader.downloader.DownloaderFactory;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.AppFileStore;
import ru.pelraro.util.bitmapfun.upgrade.ImageCacheInfo;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "ImageLoaderRepositoryImpl", logLevel = Level.D)
public class ImageLoaderRepositoryImpl implements ImageLoaderRepository {

    public static final Log log = Log.getLog(ImageLoaderRepositoryImpl.class);

    private final Context context;
    /**
     * Keyed by login and filled only through getOrCreateLoader. HashMap is not thread-safe, so
     * every access goes through synchronized methods.
     */
    private final Map<String, CachedImageLoader> loaders;
    private final CachedImageLoader defaultLoader;
    private final DiskImageLoader avatarLoader;
    private final AccountManagerWrapper accountManager;
    private final Bitmap placeholderBitmap;
    private final Bitmap defaultBitmap;
    /**
     * Fetched lazily by getDataManager on first use.
     */
    private CommonDataManager dataManager;


    @Override
    public ImageLoadingTasks getLoader(@NonNull String login) {
        // Never returns null: a missing loader is created and cached.
        return getOrCreateLoader(login);
    }

    @Override
    public ImageLoadingTasks removeLoader(String login) {
        return removeLoaderFromCache(login);
    }

    /**
     * The bitmaps must be decoded before the loaders are created, because createLoader reads
     * placeholderBitmap and defaultBitmap; reversing the order would give the default loader null
     * bitmaps.
     */
    public ImageLoaderRepositoryImpl(Context context) {
        log.d("Repo created");
        loaders = new HashMap<>();
        this.context = context;
        final Resources resources = context.getResources();
        placeholderBitmap = BitmapFactory.decodeResource(resources, R.drawable.avatar_placeholder);
        defaultBitmap = BitmapFactory.decodeResource(resources, R.drawable.avatar);
        defaultLoader = createDefaultLoader();
        avatarLoader = createAvatarLoader();
        accountManager = MailApplication.from(this.context).getAccountManagerWrapper();
    }

    private CommonDataManager getDataManager() {
        if (dataManager == null) {
            dataManager = CommonDataManager.getInstance(context);
        }
        return dataManager;
    }

    /**
     * The lookup and insert run under the repository lock, so concurrent callers for one login
     * share a single loader.
     */
    public synchronized CachedImageLoader getOrCreateLoader(@NonNull String login) {
        CachedImageLoader loader = loaders.get(login);
        if (loader == null) {
            loader = createLoaderForLogin(login);
            loaders.put(login, loader);
        }
        return loader;
    }

    @Override
    public DiskImageLoader getAvatarLoader() {
        return avatarLoader;
    }

    @Override
    public ImageLoadApi getAccountLoader(String login) {
        // The loader is chosen by the resolved login, but the requested name is bound to it. For
        // example, an unauthorized account "a" gets the current login's loader, bound to "a".
        return new BoundImageLoader(getOrCreateLoader(resolveLogin(login)), login);
    }

    /**
     * The account's own name is used only when it is authorized and the validity check returns
     * true; otherwise the current login is used.
     */
    private String resolveLogin(String accountName) {
        // Only accounts of the app's own account type are searched; a null or unknown name never
        // matches and falls through to the current login.
        for (Account account : accountManager.getAccounts("com.my.mail")) {
            if (account.name.equals(accountName)) {
                if (!MailboxProfile.isUnauthorized(accountName, accountManager) && Authenticator.isAccountValid(accountManager, account)) {
                    return account.name;
                }
            }
        }
        return getDataManager().getCurrentLogin();
    }

    @Override
    public CachedImageLoader getDefaultLoader() {
        return defaultLoader;
    }

    public synchronized CachedImageLoader removeLoaderFromCache(String login) {
        return loaders.remove(login);
    }

    @Override
    public synchronized void clearCache() {
        // Clears the per-login loaders and the default loader; the avatar loader's cache is
        // untouched.
        for (CachedImageLoader cachedImageLoader : loaders.values()) {
            cachedImageLoader.clearCache();
        }
        getDefaultLoader().clearCache();
    }

    @Override
    public synchronized void refreshAll() {
        // Creates and caches a loader for every profile, even one never requested before, so each
        // refresh also fills the map.
        for (MailboxProfile profile : CommonDataManager.getInstance(context).getProfileList()) {
            getOrCreateLoader(profile.getLogin()).refresh(context, RequestArbiter.getInstance(context));
        }
        getDefaultLoader().refresh(context, RequestArbiter.getInstance(context));
    }

    @Override
    public synchronized long getCacheSize() {
        // Sums the default loader and every per-login loader, leaving out the avatar loader.
        long size = defaultLoader.getCacheSize();
        for (CachedImageLoader cachedImageLoader : loaders.values()) {
            size += cachedImageLoader.getCacheSize();
        }
        return size;
    }

    @Override
    public synchronized void cancelAll() {
        log.i("cancelAllWork()");
        defaultLoader.cancelAll();
        for (CachedImageLoader loader : loaders.values()) {
            loader.cancelAll();
        }
    }

    private CachedImageLoader createLoaderForLogin(@NonNull String login) {
        // Each login gets its own cache directory, so clearing or removing one account does not
        // touch another.
        return createLoader(login, AppFileStore.getInstance(context).getAccountCacheDir(login));
    }

    private CachedImageLoader createDefaultLoader() {
        return createLoader(null, AppFileStore.getInstance(context).getDefaultCacheDir());
    }

    /**
     * Every loader gets the avatar drawable, the default avatar size in pixels and the located
     * AvatarUrlSource. Its disk cache is initialized before it is returned. The shared placeholder
     * is set through ImageWorker.setBitmap and is shown while loading; defaultBitmap serves as the
     * error image.
     */
    private CachedImageLoader createLoader(@Nullable String login, File cacheDir) {
        final CacheConfig cacheConfig = new CacheConfig(cacheDir, 0.05f);
        final Resources resources = context.getResources();
        final CachedImageLoader cachedImageLoader = new CachedImageLoader(context, login, R.drawable.avatar,
                resources.getDimensionPixelSize(R.dimen.default_avatar_size), Locator.locate(context, AvatarUrlSource.class),
                new DownloaderFactory(), new ImageCacheInfo(context));
        cachedImageLoader.initDiskCache(cacheConfig, context);
        ((ImageWorker) cachedImageLoader).setBitmap(placeholderBitmap);
        cachedImageLoader.setErrorBitmap(defaultBitmap);
        return cachedImageLoader;
    }

    /**
     * Unlike createLoader, this loader has no login and no placeholder or error bitmap, and it
     * also takes the shared size cache from AppFileStore.
     */
    private DiskImageLoader createAvatarLoader() {
        final File avatarCacheDir = AppFileStore.getInstance(context).getAvatarCacheDir();
        final CacheConfig cacheConfig = new CacheConfig(avatarCacheDir, 0.05f);
        final Resources resources = context.getResources();
        final DiskImageLoader diskImageLoader = new DiskImageLoader(context, null, R.drawable.avatar,
                resources.getDimensionPixelSize(R.dimen.default_avatar_size), Locator.locate(context, AvatarUrlSource.class),
                new DownloaderFactory(), AppFileStore.getInstance(context).getSizeCache(), new ImageCacheInfo(context));
        diskImageLoader.initDiskCache(cacheConfig, context);
        return diskImageLoader;
    }
}
