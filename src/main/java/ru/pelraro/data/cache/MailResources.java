/*
 * Resources that, once dynamic resources are enabled, serve strings from a memcache looked up by
 * resource name and configuration, falling back to the base resources and reporting misses. It
 * also loads remote drawables named by resource ids: listeners are registered per resource name
 * and screen size key. The image is loaded only when connection quality is good, kept in memory,
 * and sent to every listener of that key on the main thread executor. Listeners stay registered
 * until removeListener, so a later preload or reload reaches them again.
 */
package ru.pelraro.data.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.arbiter.FailOnErrorObserver;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.image.LoadImageCommand;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.logic.content.DrawableResEntry;
import ru.pelraro.logic.content.StringResEntry;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.util.BaseResources;
import ru.pelraro.util.assertion.Asserter;
import ru.pelraro.util.assertion.AsserterFactory;
import ru.pelraro.util.assertion.Messages;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.util.signal_indicator.ConnectionQualityResolver;

@LogConfig(logTag = "MailResources", logLevel = Level.D)
public class MailResources extends BaseResources {
    private final Log log = Log.getLog(MailResources.class);

    /**
     * Pairs a resource name with a screen size, so the same resource gets a separate cache entry
     * and listener list per screen size.
     */
    public static class ResourceKey extends Pair<String, ResourceKey.ScreenSize> {

        public ResourceKey(String resourceName, ScreenSize size) {
            super(resourceName, size);
        }

        public static class ScreenSize {
            private final String sizeType;

            public ScreenSize(String sizeType) {
                this.sizeType = sizeType;
            }

            @Override
            public boolean equals(Object o) {
                if (!(o instanceof ScreenSize)) {
                    return false;
                }
                ScreenSize rhs = (ScreenSize) o;
                return TextUtils.equals(sizeType, rhs.sizeType);
            }

            /**
             * TextUtils.equals accepts null size types, but hashCode dereferences sizeType, so
             * keys must carry a non-null size type.
             */
            @Override
            public int hashCode() {
                return sizeType.hashCode();
            }
        }
    }

    /**
     * Source of dynamic strings and drawable URLs; it is consulted for strings only while
     * memcacheEnabled is set.
     */
    private final ResourceNameResolver memcache;
    /**
     * A concurrent map, because image callbacks read it while callers add listeners; each list is
     * copy-on-write so it can be iterated while listeners change.
     */
    private final Map<ResourceKey, List<DrawableListener>> listeners;
    /**
     * Decoded drawables by key; filled by LoadCallback, read by getCachedDrawable.
     */
    private final Map<ResourceKey, BitmapDrawable> drawableCache;

    private final Context context;
    /**
     * Off by default; while off every string override defers to the base resources.
     */
    private boolean memcacheEnabled;

    public interface DrawableListener {
        void onDrawableReady(BitmapDrawable drawable);
    }

    public MailResources(Context context, Resources baseResources) {
        super(baseResources);
        this.context = context;
        memcache = new ResourceMemcacheImpl();
        listeners = new ConcurrentHashMap();
        drawableCache = new HashMap();
    }

    /**
     * A null memcache result falls back to the base string; a NotFoundException does the same and
     * also sends an assertion report with the id and the fallback value.
     */
    @NonNull
    @Override
    public String getString(int id) throws Resources.NotFoundException {
        if (memcacheEnabled) {
            try {
                String value = memcache.resolveFallback(getResourceName(id), getConfiguration());
                if (value == null) {
                    value = getBaseString(id);
                }
                return value;
            } catch (NotFoundException e) {
                String value = getBaseString(id);
                Asserter.MessageLines assertMessage = Messages.joined(
                        Messages.of("Resource ID : " + id),
                        Messages.of("String value from Base Resources : " + value),
                        Messages.forApplication(context)
                );
                AsserterFactory.create(context, "GetStringMailResources")
                        .report("Unable to find resource ID in Resource memcache", assertMessage);
                return value;
            }
        } else {
            return super.getString(id);
        }
    }

    @Nullable
    public String getMemcachedString(String key) throws Resources.NotFoundException {
        return memcache.resolveFallback(ResourceMemcacheImpl.stringKey(key), getConfiguration());
    }

    @NonNull
    @Override
    public CharSequence getText(int id) throws Resources.NotFoundException {
        if (memcacheEnabled) {
            return getString(id);
        }
        return super.getText(id);
    }

    /**
     * Returns def when the id cannot be found, instead of throwing.
     */
    @Override
    public CharSequence getText(int id, CharSequence def) {
        if (memcacheEnabled) {
            CharSequence charSequence = null;
            try {
                charSequence = getText(id);
            } catch (NotFoundException e) {
                charSequence = def;
            }
            return charSequence;
        }
        return super.getText(id, def);
    }

    @NonNull
    @Override
    public String getString(int id, Object... formatArgs) throws Resources.NotFoundException {
        // Formats the memcache string with the configuration's locale, as the base overload does.
        if (memcacheEnabled) {
            String raw = getString(id);
            return String.format(getConfiguration().locale, raw, formatArgs);
        } else {
            return super.getString(id, formatArgs);
        }
    }

    public BitmapDrawable getCachedDrawable(int id) {
        return drawableCache.get(toMemcacheKey(id));
    }

    public void reset() {
        memcache.clear();
    }

    /**
     * The size part comes from the current configuration, so the same id can map to different keys
     * on different screen sizes.
     */
    private ResourceKey toMemcacheKey(int id) {
        String sizeType = ResourceMemcacheImpl.screenSizeName(getConfiguration());
        ResourceKey.ScreenSize size = new ResourceKey.ScreenSize(sizeType);
        return new ResourceKey(getResourceName(id), size);
    }

    /**
     * Null when the memcache has no URL for the name; loadDrawableForSize then only logs a
     * warning.
     */
    private String getResourceUrl(int id) {
        return memcache.resolveString(getResourceName(id), getConfiguration());
    }

    public void loadDrawable(int id, DrawableListener listener) {
        loadDrawableForSize(id, listener, getScreenMaxSize());
    }

    /**
     * The listener is registered before the URL check, so it stays attached even when no load
     * starts and is called by any later load for this key.
     */
    public void loadDrawableForSize(final int id, final DrawableListener listener, final int size) {
        ResourceKey key = toMemcacheKey(id);
        if (listeners.containsKey(key)) {
            listeners.get(key).add(listener);
        } else {
            List<DrawableListener> listenerList = new CopyOnWriteArrayList<>();
            listenerList.add(listener);
            listeners.put(key, listenerList);
        }
        final String url = getResourceUrl(id);
        if (url != null) {
            BitmapDrawable drawable = getCachedDrawable(id);
            if (drawable == null) {
                loadImageInto(context, url, key, size);
            } else {
                // A drawable already in memory is delivered at once on the caller's thread,
                // without a new load.
                listener.onDrawableReady(drawable);
            }
        } else {
            log.w("No url for resource: " + getResourceName(id));
        }
    }

    public void removeListener(int id, DrawableListener listener) {
        ResourceKey key = toMemcacheKey(id);
        if (listeners.containsKey(key)) {
            listeners.get(key).remove(listener);
        }
    }

    /**
     * Reports a base-resource miss through the asserter and returns an empty string rather than
     * throwing.
     */
    @NonNull
    private String getBaseString(int id) {
        String value = "";
        try {
            return super.getString(id);
        } catch (NotFoundException e1) {
            Asserter.MessageLines assertMessage = Messages.joined(
                    Messages.of("Resource ID : " + id),
                    Messages.forApplication(context)
            );
            AsserterFactory.create(context, "GetStringFromSuperResources")
                    .report("Unable to find resource ID in Base Resources", assertMessage);
            return value;
        }
    }

    private void loadImageInto(final Context context, final String url, final ResourceKey key, final int size) {
        Callable<Void> onActiveCallable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                LoadImageCommand.ImageParams params = new LoadImageCommand.ImageParams.Builder(url).
                        setSize(size, size).build(context);
                LoadImageCommand command = new LoadImageCommand(context, params);
                command.execute(RequestArbiter.getInstance(context)).observe(Dispatchers.mainThreadExecutor(), new LoadCallback(key, url));
                return null;
            }
        };
        // The load callable is registered only for ConnectionQuality.GOOD, so on other qualities
        // this call starts no load.
        new ConnectionQualityResolver.ConnectionQualityResolverBuilder<Void>(context)
                .putCallableForQualities(onActiveCallable, ConnectionQuality.GOOD).build().resolve();
    }

    /**
     * Handles the result on the main thread executor; a null drawable is ignored and no listener
     * is called.
     */
    private class LoadCallback extends FailOnErrorObserver<LoadImageCommand.ImageResult> {
        private final ResourceKey key;
        private final String url;

        public LoadCallback(ResourceKey key, String url) {
            this.key = key;
            this.url = url;
        }

        @Override
        public void onDone(LoadImageCommand.ImageResult result) {
            onImageLoaded(result);
        }

        public void onImageLoaded(LoadImageCommand.ImageResult result) {
            BitmapDrawable drawable = result.getDrawable();
            if (drawable != null) {
                ImageParameters params = new ImageParameters(url);
                // Removes the downloaded file from the default loader's disk cache, then keeps the
                // drawable only in the in-memory map.
                Locator.from(context).locate(ImageLoaderRepository.class).getDefaultLoader()
                        .removeFromDiskCache(params.getTableId());
                drawableCache.put(key, drawable);
                if (listeners.containsKey(key)) {
                    for (DrawableListener listener : listeners.get(key)) {
                        listener.onDrawableReady(drawable);
                    }
                }
            }
        }

    }

    /**
     * The longer display side in pixels, used as both width and height of the requested image;
     * e.g. 1080 by 1920 gives 1920.
     */
    private int getScreenMaxSize() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return Math.max(size.x, size.y);
    }

    public String getStringForEntry(StringResEntry stringEntry) {
        return memcache.resolveStringEntry(stringEntry);
    }

    /**
     * Reloads only entries whose key already has listeners, using the entry's own screen size type
     * and URL rather than the current configuration.
     */
    public void preloadDrawables(Collection<DrawableResEntry> entries) {
        int maxSize = getScreenMaxSize();
        for (DrawableResEntry entry : entries) {
            getDrawableKey(entry);
            ResourceKey.ScreenSize size = new ResourceKey.ScreenSize(entry.getScreenSizeType());
            String resourceName = ResourceMemcacheImpl.drawableKey(entry.getKey());
            ResourceKey key = new ResourceKey(resourceName, size);
            if (listeners.containsKey(key) && !listeners.get(key).isEmpty()) {
                loadImageInto(context, entry.getDrawableUrl(), key, maxSize);
            }
        }
    }

    String getDrawableKey(DrawableResEntry entry) {
        return memcache.resolveDrawable(entry);
    }

    /**
     * Switches the string overrides to the memcache; reset clears the memcache without changing
     * this flag.
     */
    public void enableDynamicResources() {
        memcacheEnabled = true;
    }

    public void disableDynamicResources() {
        memcacheEnabled = false;
    }
}
