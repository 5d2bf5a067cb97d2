/*
 * Matches each ImageView request to the BitmapPool entry for its table id and shows a still-valid
 * entry at once. Otherwise it binds the view to a BitmapWorkerTask through a TaskBitmapDrawable,
 * so that later results can find their view. Tasks are shared per table id in taskCache, which
 * lets several views wait on one load. Each task runs an ImageWorkerDelegate that tries the
 * address book, then the disk cache, then the subclass's createCacheEntry. Results reach only the
 * views whose drawable still points at the task. initDiskCache must run first: the cache accessors
 * dereference the pool directly, and the delegate returns null when no pool is set.
 */
package ru.pelraro.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.filemanager.drawable.FileStorage;
import ru.pelraro.imageloader.cache.BitmapPool;
import ru.pelraro.imageloader.cache.CacheConfig;
import ru.pelraro.imageloader.cache.FileListener;
import ru.pelraro.imageloader.cmd.CacheClearCommand;
import ru.pelraro.imageloader.cmd.CleanupCacheCommand;
import ru.pelraro.imageloader.cmd.DecodeBitmapCommand;
import ru.pelraro.imageloader.cmd.DeleteByFilePathCommand;
import ru.pelraro.imageloader.cmd.LoadAvatarFromLocalAdressbookCommand;
import ru.pelraro.imageloader.cmd.LoadCacheInfoCommand;
import ru.pelraro.imageloader.cmd.SaveBitmapToCacheCommand;
import ru.pelraro.imageloader.cmd.UpdateAvatarCacheCommand;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.resize.ImageResizeUtils;

/**
 * This class wraps up completing some arbitrary long running work when loading a bitmap to an
 * ImageView. It handles things like using a memory and disk cache, running the work in a background
 * thread and setting a placeholder image.
 */
@LogConfig(logTag = "ImageWorker", logLevel = Level.D)
abstract class ImageWorker {

    private static final Log log = Log.getLog(ImageWorker.class);
    protected Resources resources;
    private BitmapPool diskCache;
    /**
     * Maps a table id to its in-flight task so repeated requests join one load. An entry leaves
     * when its task finishes the background step, when cancelOldTask cancels it for lack of
     * callbacks, or through cancelAll.
     */
    private final ConcurrentHashMap<String, BitmapWorkerTask> taskCache;
    /**
     * When true, CallbackWorkerDelegate.shouldContinue returns false, so a running load stops
     * before its next fetch or cache step.
     */
    private boolean exitTasksEarly = false;
    /**
     * Passed to DecodeBitmapCommand each time a disk cache entry is read.
     */
    private final SizedEntry settings;
    protected Bitmap bitmap;

    /**
     * The disk cache stays null here and is only created by initDiskCache.
     */
    protected ImageWorker(Context context, SizedEntry settings) {
        resources = context.getResources();
        taskCache = new ConcurrentHashMap<String, BitmapWorkerTask>();
        this.settings = settings;
    }

    protected SizedEntry getSettings() {
        return settings;
    }

    public void loadImage(ImageParameters data, BaseBitmapDownloadedCallback imageView, int maxWidth, int maxHeight, Context context) {
        // Delegates with no RemoteImageSource, so createCacheEntry later receives a null size.
        loadIntoView(data, imageView, maxWidth, maxHeight, null, context);
    }

    private void applyBitmap(ImageViewTarget target, BitmapWorkerTask task, Bitmap cachedBitmap) {
        // The placeholder carries the task, which is how findTaskForView later maps the view back
        // to it. When there is no cached or loading bitmap, the drawable holds only the task.
        target.showDrawable(cachedBitmap == null ? new TaskBitmapDrawable(resources, task): new TaskBitmapDrawable(resources, cachedBitmap, task));
    }

    public void loadIntoView(ImageParameters data, ImageViewTarget imageView, int maxWidth, int maxHeight, RemoteImageSource size, Context context) {
        // A null request is ignored and leaves the view unchanged.
        if (data == null) {
            return;
        }

        log.i("Request loading image into imageView: " + imageView.getImageView() + " with data = " + data);

        Bitmap cachedBitmap = null;

        // An entry found for the table id is shown directly only if its expiry date has not
        // passed. An expired entry's bitmap is still kept to serve as the placeholder while a
        // fresh load runs.
        if (diskCache != null) {
            BitmapDrawable drawable = getCachedDrawable(data.getTableId());
            if (drawable != null) {
                cachedBitmap = drawable.getBitmap();
                if (isCacheValid(data.getTableId())) {
                    // The cast relies on pool entries being FileStorage instances, which is what
                    // the delegate stores.
                    applyDrawable(data, imageView, (FileStorage) drawable);
                    // Removes this view from every pending task's callbacks, so that no task
                    // counts it as still waiting.
                    cancelViewCallbacks(imageView);
                    return;
                }
            } else {
                log.i("cant load from memory cache " + data);
            }
        }

        if (cachedBitmap == null) {
            // With no cached bitmap, the view's own loading bitmap is used as the placeholder.
            cachedBitmap = imageView.getLoadingBitmap();
        }

        // cancelOldTask returns false when the view already waits on a task for the same table id;
        // in that case nothing more is done, so no duplicate task starts.
        if (cancelOldTask(data, imageView.getImageView())) {
            BitmapWorkerTask task = taskCache.get(data.getTableId());
            // A cancelled task left in the map is replaced instead of joined.
            if (task == null || task.isCancelled()) {
                task = createTask(data, imageView, context, size, maxWidth, maxHeight);
                // The placeholder is applied before the task is stored and started. deliverResult
                // only serves views whose drawable returns this task, so the binding must already
                // be in place.
                applyBitmap(imageView, task, cachedBitmap);
                taskCache.put(data.getTableId(), task);
                log.i("mAsyncTaskCache.put size = " + taskCache.size()
                        + " ; data = " + data);
                task.executeOnExecutor(AsyncTask.FIXED_THREAD_POOL_EXECUTOR);
            } else {
                log.i("find task in progress for data = " + data + " ; imageView = " + imageView.getImageView() + " task = " + task);
                // Joins the running task: the placeholder rebinds this view to it, and the view
                // becomes one more callback.
                applyBitmap(imageView, task, cachedBitmap);
                task.addCallback(imageView);
            }
        }
    }

    /**
     * Subclasses may override how a valid cached entry is shown; by default it goes to showResult.
     */
    protected void applyDrawable(ImageParameters data, ImageViewTarget imageView, FileStorage drawable) {
        imageView.showResult(drawable);
    }

    private BitmapDrawable getCachedDrawable(String tableId) {
        return diskCache.get(tableId);
    }

    public void removeFromDiskCache(String tableId) {
        diskCache.remove(tableId);
    }

    private boolean isCacheValid(String tableId) {
        // The entry is valid while the pool's stored expiry date is not expired according to
        // ImageParameters.isDateExpired.
        return !ImageParameters.isDateExpired(diskCache.getExpiredDate(tableId));
    }

    private void cancelViewCallbacks(ImageViewTarget imageViewTarget) {
        ImageView imageView = imageViewTarget.getImageView();
        // A target whose view is gone has nothing to detach.
        if (imageView == null) {
            return;
        }
        for (Map.Entry<String, BitmapWorkerTask> workerTaskEntry : taskCache.entrySet()) {
            int i = workerTaskEntry.getValue().removeCallbacksForView(imageView);
            log.i("callback remove count : " + i);
        }
    }

    public BitmapDrawable loadDrawable(ImageParameters data, int maxWidth, int maxHeight, RemoteImageSource cachedImageSize, Context context) {

        if (data == null) {
            return null;
        }

        if (diskCache != null) {
            BitmapDrawable cachedDrawable = getCachedDrawable(data.getTableId());

            if (cachedDrawable != null && isCacheValid(data.getTableId())) {
                return cachedDrawable;
            }
        }
        log.i("cant load from memory cache: " + data.getTableId());
        return new ImageWorkerDelegate(data, context, cachedImageSize, maxWidth, maxHeight).loadBitmap();
    }

    public BitmapDrawable loadDrawableDirect(ImageParameters data, int maxWidth, int maxHeight, RemoteImageSource cachedImageSize, Context context) {
        // Same cache check as loadDrawable, but a miss only reads the disk cache and never
        // downloads, so it can return null.
        if (data == null) {
            return null;
        }
        if (diskCache != null) {
            BitmapDrawable cachedDrawable = getCachedDrawable(data.getTableId());

            if (cachedDrawable != null && isCacheValid(data.getTableId())) {
                return cachedDrawable;
            }
        }
        log.i("cant load from memory cache: " + data.getTableId());
        return new ImageWorkerDelegate(data, context, cachedImageSize, maxWidth, maxHeight).loadFromDiskCache();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void initDiskCache(CacheConfig cacheParams, Context context) {
        // Registers a FileSaveListener and then runs CacheClearCommand on the shared
        // RequestArbiter against the new pool.
        diskCache = new BitmapPool(cacheParams);
        diskCache.setFileListener(new FileSaveListener(context));
        new CacheClearCommand(context, diskCache).execute(RequestArbiter.getInstance(context));
    }

    protected BitmapPool getDiskCache() {
        return diskCache;
    }

    public long getCacheSize() {
        // Requires initDiskCache to have run, as do removeFromDiskCache, clearCache and refresh.
        return diskCache.getSize();
    }

    /**
     * @return false if the view is already bound to a task for the same data
     */
    public boolean cancelOldTask(ImageParameters data, ImageView imageView) {
        // The view is linked to a task only through its current drawable.
        final BitmapWorkerTask oldWorkerTask = findTaskForView(imageView);

        if (oldWorkerTask != null) {
            log.d("AsyncDrawableInterface exist View = " + imageView);

            // Same table id: the view keeps waiting on the existing task.
            if (oldWorkerTask.data.getTableId().equals(data.getTableId())) {
                return false;
            } else {
                log.i("Need cancel old task for " + imageView + " ; old data = " + oldWorkerTask.data + " ; new data = " + data);
                // Detaches the view from the old task and from every other cached task, so no
                // stale task can still deliver to it.
                oldWorkerTask.removeCallbacksForView(imageView);
                for (Map.Entry<String, BitmapWorkerTask> workerTaskEntry : taskCache.entrySet()) {
                    int i = workerTaskEntry.getValue().removeCallbacksForView(imageView);
                    log.v("Entry = " + workerTaskEntry.getKey() + "; callback removed count = " + i + "; callback left count = " + oldWorkerTask.getCallbackCount());
                }
                // The old task keeps running while other views still wait on it. It is only
                // cancelled once it has no callbacks.
                if (!oldWorkerTask.hasCallbacks()) {
                    log.v("task.hasCallbacks() = false, data = " + oldWorkerTask.data + " task = " + oldWorkerTask);
                    oldWorkerTask.cancel(true);
                    // The two-argument remove deletes the entry only if it still maps to this
                    // task, so a newer task under the same id survives.
                    taskCache.remove(oldWorkerTask.data.getTableId(), oldWorkerTask);
                }
                return true;
            }
        }
        // A view with no bound task is free to start a load.
        return true;
    }

    public void cancelAll() {
        // ConcurrentHashMap iterators allow removal and concurrent puts; tasks added during the
        // loop may or may not be cancelled.
        Iterator<Map.Entry<String, BitmapWorkerTask>> iterator = taskCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, BitmapWorkerTask> entry = iterator.next();
            BitmapWorkerTask value = entry.getValue();
            if (value != null) {
                value.cancel(true);
            }
            iterator.remove();
        }
    }

    /**
     * @param imageView to get BitmapWorkerTask or null if nothing found
     * @return BitmapWorkerTask associated with imageView
     */
    private BitmapWorkerTask findTaskForView(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            // Only a drawable implementing BitmapWorkerTaskProvider links a view to a task. A null
            // drawable or any other drawable yields null.
            if (drawable instanceof BitmapWorkerTaskProvider) {
                final BitmapWorkerTaskProvider downloadedDrawable = (BitmapWorkerTaskProvider) drawable;
                return downloadedDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    public BitmapWorkerTask createTask(ImageParameters data, ImageViewTarget imageView, Context context, RemoteImageSource size, int reqWidth, int reqHeight) {
        // Public factory so subclasses can supply their own task type.
        return new BitmapWorkerTask(data, imageView, context, size, reqWidth, reqHeight);
    }

    public void clearCache() {
        diskCache.clear();
    }

    public void refresh(Context context, CommandContext commandContext) {
        // Runs on the given CommandContext rather than the RequestArbiter used elsewhere.
        new CleanupCacheCommand(context, diskCache).execute(commandContext);
    }

    interface ResultCallback {
        /**
         * Receives intermediate results, such as an expired image shown while a fresh one loads.
         */
        void onResult(FileStorage storage);
    }

    /**
     * The actual AsyncTask that will asynchronously download the image.
     */
    public class BitmapWorkerTask extends AsyncTask<Object, FileStorage, FileStorage> implements ResultCallback {
        /**
         * A concurrent queue, because views are added from loadIntoView while stillNeedsImage
         * prunes the queue during the load.
         */
        private final ConcurrentLinkedQueue<ImageViewTarget> callbacks = new ConcurrentLinkedQueue<ImageViewTarget>();
        private ImageParameters data;
        private Context context;
        private final RemoteImageSource size;
        private int reqWidth;
        private int reqHeight;

        /**
         * Background processing.
         */
        @Override
        protected FileStorage doInBackground(Object... params) {
            // The params are not used; all inputs come from the constructor fields.
            return decodeInBackground(params);
        }

        /**
         * Once the image is processed, associates it to the imageView
         */
        @Override
        protected void onPostExecute(FileStorage drawable) {
            onPostExecuteResult(drawable);
        }

        @Override
        protected void onCancelled(FileStorage value) {
            onCancelledResult(value);
        }

        @Override
        protected void onProgressUpdate(FileStorage... values) {
            // Values posted by onResult through publishProgress arrive here.
            publishIntermediate(values);
        }

        public BitmapWorkerTask(ImageParameters data, ImageViewTarget imageView, Context context, RemoteImageSource size, int reqWidth, int reqHeight) {
            // The first view is registered as a callback even before the fields are set.
            addCallback(imageView);
            this.data = data;
            this.context = context;
            this.size = size;
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
            log.d("BitmapWorkerTask created for data = " + this.data);
        }

        /**
         * Duplicates are not filtered, so the same view can be added more than once.
         */
        public void addCallback(ImageViewTarget imageView) {
            callbacks.add(imageView);
            log.i("Add callback to task " + this + " ; callback image = "
                    + imageView.getImageView()
                    + " ; callbacks amount = " + callbacks.size() + " ; isCancelled = " + isCancelled());
        }

        public int removeCallbacksForView(ImageView imageView) {
            // Compares views by identity and returns how many entries were removed. A view added
            // twice gives 2; a view not present gives 0.
            int j = 0;
            for (Iterator<ImageViewTarget> iterator = callbacks.iterator(); iterator.hasNext();) {
                ImageViewTarget callback = iterator.next();
                if (callback.getImageView() == imageView) {
                    iterator.remove();
                    log.d("callback deleted for imageView = " + callback.getImageView() + " ; data = " + data + " ; task = " + this);
                    j++;
                }
            }
            return j;
        }

        public boolean hasCallbacks() {
            return callbacks.size() != 0;
        }

        public int getCallbackCount() {
            return callbacks.size();
        }

        protected FileStorage decodeInBackground(Object... params) {
            try {
                // A task cancelled before it starts yields a null result without touching any
                // cache.
                if (isCancelled()) {
                    return null;
                }
                // The task passes itself as the ResultCallback, so intermediate images flow to
                // publishProgress.
                return createDelegate(this).loadBitmap();
            } catch (Throwable t) {
                // Any failure marks the task cancelled without interrupting it and then rethrows.
                cancel(false);
                log.e("error occurred while loading bitmap callbacks left = " + getCallbackCount(), t);
                throw t;
            } finally {
                // The task is removed on every exit, before results are delivered. A later request
                // for the same id therefore starts a new task. The two-argument remove leaves a
                // replacement task in place.
                taskCache.remove(data.getTableId(), this);
            }
        }

        @Override
        public void onResult(FileStorage storage) {
            // Hands the value to the progress path so deliverResult can reach the views.
            publishProgress(storage);
        }

        protected void publishIntermediate(FileStorage... values) {
            super.onProgressUpdate(values);
            log.d("Intermediate result applied for " + data);
            // Only the first value is used; onResult always publishes exactly one.
            deliverResult(values[0]);
        }

        protected void onPostExecuteResult(FileStorage valueResult) {
            log.d("onPostExecute data = " + data + " ; task = " + this);
            FileStorage value = valueResult;
            deliverResult(value);
        }

        protected void onCancelledResult(FileStorage value) {
            super.onCancelled(value);
            log.i("onCancelled for " + data + " ; task = " + this);
            // A cancelled task clears every view that is still bound to it.
            deliverResult(null);

        }

        private void deliverResult(FileStorage value) {
            log.d("onPostExecute callbackList.size = " + callbacks.size() + " ; data = " + data + " ; task = " + this);
            // ConcurrentLinkedQueue iterators are weakly consistent. stillNeedsImage can therefore
            // prune the queue inside this loop without throwing. It runs once per callback, and a
            // removed view may or may not still be visited.
            for (ImageViewTarget callback : callbacks) {
                // Each view is checked again, because it may have been rebound to another task
                // since it was added.
                if (stillNeedsImage() && findTaskForView(callback.getImageView()) == this) {
                    if (value != null) {
                        log.i("OnBitmap loaded. data = " + data + " callback for imageView = " + callback.getImageView());
                        callback.showResult(value);
                    } else {
                        // A null result (failure or cancellation) clears the view instead of
                        // leaving the placeholder.
                        callback.clear();
                        log.d("onPostExecute isCancelled()= " + isCancelled() + ", mExitTasksEarly = " + exitTasksEarly + ", stillNeedDownloadImage = " + stillNeedsImage() + ", data = " + data);
                    }
                }
            }
        }

        private boolean stillNeedsImage() {
            // drop callbacks whose views are gone or are bound to another task
            for (Iterator<ImageViewTarget> iterator = callbacks.iterator(); iterator.hasNext();) {
                ImageViewTarget imageViewTarget = iterator.next();
                final ImageView imageView = imageViewTarget.getImageView();
                final BitmapWorkerTask bitmapWorkerTask = findTaskForView(imageView);
                if (imageView == null || bitmapWorkerTask != this) {
                    log.d("stillNeedDownloadImage callback removed, data=" + data);
                    log.d("stillNeedDownloadImage callback removed, imageView=" + imageView);
                    log.d("stillNeedDownloadImage callback removed, bitmapWorkerTask=" + bitmapWorkerTask);
                    iterator.remove();
                }
            }

            if (!hasCallbacks()) {
                log.d("hasCallbacks = false, data=" + data);
            }
            return hasCallbacks();
        }

        protected ImageWorkerDelegate createDelegate(ResultCallback resultCallback) {
            // Overridable factory for the delegate that runs the load.
            return new CallbackWorkerDelegate(resultCallback);
        }

        class CallbackWorkerDelegate extends ImageWorkerDelegate {

            private final ResultCallback callback;

            public CallbackWorkerDelegate(ResultCallback callback) {
                super(BitmapWorkerTask.this.data, BitmapWorkerTask.this.context, BitmapWorkerTask.this.size,
                        BitmapWorkerTask.this.reqWidth, BitmapWorkerTask.this.reqHeight);
                this.callback = callback;
            }

            @Override
            protected boolean shouldContinue() {
                // Stops when the task is cancelled, when no view is still waiting, or when
                // exitTasksEarly is set. The stillNeedsImage call also prunes callbacks as a side
                // effect.
                return !isCancelled() && stillNeedsImage()
                        && !exitTasksEarly;
            }

            @Override
            protected void onResult(FileStorage storage) {
                // The base onResult does nothing, so the value is forwarded to the task's callback
                // for display.
                super.onResult(storage);
                callback.onResult(storage);
            }
        }
    }

    /**
     * Loads one image synchronously for a table id, waiting on each command's future. Subclasses
     * hook in through onResult and shouldContinue.
     */
    class ImageWorkerDelegate {

        private final ImageParameters data;
        private final Context context;
        private final RemoteImageSource size;
        private final int reqWidth;
        private final int reqHeight;
        private final CommandContext commandExecutor;

        public ImageWorkerDelegate(ImageParameters data, Context context, RemoteImageSource size, int reqWidth, int reqHeight) {
            this.data = data;
            this.context = context;
            this.size = size;
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
            commandExecutor = RequestArbiter.getInstance(context);
            log.i("ImageWorkerDelegate created for data = " + data);
        }

        protected FileStorage loadBitmap() {
            // Reads stored cache info (max age, etag, expiry) for the id. A local entry that has
            // not expired is tried from the address book first; otherwise, or if that yields
            // nothing, the disk cache or a download is used.
            ImageParameters paramFromDiskCache = loadImageParameters(data.getTableId());
            long maxAge = paramFromDiskCache.getMaxAge();
            String etag = paramFromDiskCache.getEtag();
            Date expiredDate = paramFromDiskCache.getExpiredDate();
            FileStorage drawable = null;

            if (paramFromDiskCache.isLocal() && !ImageParameters.isDateExpired(expiredDate)) {
                drawable = loadFromAddressBook();
            }

            if (drawable == null) {
                drawable = loadFromDiskCacheOrLoad(expiredDate, etag, maxAge);
            }

            return drawable;
        }

        private FileStorage loadFromAddressBook() {
            final ByteArrayOutputStream os = new ByteArrayOutputStream();
            LoadAvatarFromLocalAdressbookCommand localAdressbookCommand = new LoadAvatarFromLocalAdressbookCommand(os, context, data);
            CommandStatus status = null;
            try {
                // The command writes the image bytes into os. An interrupt or failure is logged
                // and leaves status null, so the method returns null.
                status = localAdressbookCommand.execute(commandExecutor).get();
            } catch (InterruptedException | ExecutionException e) {
                log.i("Unable to load avatar from address book", e);
            }
            if (status instanceof CommandStatus.OK) {
                Bitmap result = BitmapFactory.decodeByteArray(os.toByteArray(), 0, os.size());
                // Bytes that cannot be decoded give a null bitmap and a null result. A decoded
                // avatar has no source file and is only put into the pool.
                if (result != null) {
                    BitmapPool.BitmapResult bitmapResult = new BitmapPool.BitmapResult(result, null);
                    FileStorage fileStorage = createFileStorage(bitmapResult);
                    putInDiskCache(fileStorage);
                    return fileStorage;
                }
            }
            return null;
        }

        protected FileStorage loadFromMemory() {
            // Because result is found in cache, this call also sets the request's etag to null and
            // its max age to 0.
            return loadFromDiskCacheOrLoad(null, null, 0);
        }

        protected FileStorage loadFromDiskCache() {
            // Only reads the disk cache: it never downloads or puts into the pool, and returns
            // null when there is no pool or no entry.
            if (diskCache != null) {
                BitmapPool.CachedImage cachedImage = readDiskCacheEntry(data.getTableId(), settings);
                if (cachedImage != null) {
                    return createFileStorage(cachedImage);
                }
            }
            return null;
        }

        private FileStorage loadFromDiskCacheOrLoad(Date expiredDate, String etag, long maxAge) {
            BitmapPool.CachedImage result = null;
            FileStorage drawable = null;

            log.i("Try to get bitmap from disk cache or load. Data = " + data);

            // With no pool, or when the load should stop, the method returns null without reading
            // or downloading.
            if (diskCache != null && shouldContinue()) {

                result = readDiskCacheEntry(data.getTableId(), settings);

                if (result != null) {
                    // An entry that is present but invalid ends the load with null; no download is
                    // tried.
                    if (!result.isValid()) {
                        return null;
                    }
                }

                //обновляем данные - в кеше ли он? если нет, значит качаем с ссылки, если да - из кеша
                if (result != null) {
                    // The stored metadata is copied onto the request so later expiry checks and
                    // puts use it. The expiry is only overwritten when one is known.
                    if (expiredDate != null) {
                        data.setExpiredDate(expiredDate);
                    }
                    data.setEtag(etag);
                    data.setMaxAge(maxAge);
                }

                // Three cases follow. A missing entry, or one without a bitmap, is downloaded. A
                // persistent, expired entry is shown and then reloaded. Anything else is used from
                // the disk cache and put back into the pool.
                if (result == null || result.getBitmap() == null) {
                    drawable = downloadBitmap(result);
                } else if (data.isPersistent() && data.isExpired()) {
                    drawable = loadExpiredBitmap(result);
                } else {
                    log.i("Bitmap is in disk cache = " + data);
                    drawable = createFileStorage(result);
                    putInDiskCache(drawable);
                }

                log.d("return drawable = " + drawable + " for data = " + data);

                return drawable;
            }
            return null;
        }

        private FileStorage downloadBitmap(BitmapPool.BitmapResult result) {
            FileStorage drawable;
            try {
                log.i("Bitmap is not in disk cache = " + data);
                // If the load should stop, result stays as the entry passed in, and a null entry
                // returns null.
                if (shouldContinue()) {
                    log.i("Need to download bitmap data = " + data);
                    // The subclass fetch returns null on failure, which ends the load with null.
                    result = createCacheEntry(data, reqWidth, reqHeight, context, this.size);
                }
                if (result == null) {
                    return null;
                }
                drawable = createFileStorage(result);
                // A remote image is put into the pool and persisted with SaveBitmapToCacheCommand
                // using the downloaded file. A local one only goes into the pool.
                if (!data.isLocal()) {
                    saveToCacheFile(drawable, result);
                } else {
                    putInDiskCache(drawable);
                }
            } finally {
                // deleteSourceFile runs on every exit once result is non-null, including when a
                // save step throws.
                if (result != null) {
                    deleteSourceFile(result);
                }
            }
            return drawable;
        }

        private FileStorage loadExpiredBitmap(BitmapPool.BitmapResult result) {
            FileStorage drawable;
            BitmapPool.BitmapResult loaded = null;
            try {
                log.i("Bitmap expired data = " + data);
                if (shouldContinue()) {
                    // show the expired image while a fresh one is loaded
                    onResult(createFileStorage(result));

                    BitmapPool.BitmapResult cacheLoaderResult = createCacheEntry(data, reqWidth, reqHeight, context, this.size);
                    // If the fresh fetch fails, the expired cached image is returned instead,
                    // without being put back into the pool.
                    if (cacheLoaderResult == null) {
                        return createFileStorage(result);
                    }
                    // Kept apart so the finally step deletes only the new download's file, never
                    // the cached one.
                    loaded = cacheLoaderResult;
                    result = cacheLoaderResult;
                    drawable = createFileStorage(result);

                    // The new image replaces the pool entry in both cases. A remote image is also
                    // persisted with UpdateAvatarCacheCommand using the downloaded file.
                    if (!data.isLocal()) {
                        saveAvatarToCache(drawable, result);
                    } else {
                        replaceInDiskCache(drawable);
                    }
                } else {
                    // If the load should stop, it ends with null and no fetch is made.
                    return null;
                }
            } finally {
                if (loaded != null) {
                    deleteSourceFile(loaded);
                }
            }
            return drawable;
        }

        private void saveAvatarToCache(FileStorage drawable, BitmapPool.BitmapResult cacheLoaderResult) {
            replaceInDiskCache(drawable);
            UpdateAvatarCacheCommand.Params params = new UpdateAvatarCacheCommand.Params(drawable, ImageWorkerDelegate.this.data, cacheLoaderResult.getFile(), diskCache);
            UpdateAvatarCacheCommand cacheCommand = new UpdateAvatarCacheCommand(context, params);
            cacheCommand.execute(commandExecutor);
        }

        private void replaceInDiskCache(FileStorage drawable) {
            // The old entry is removed first, then the new drawable is put under the request's
            // current expiry date.
            diskCache.remove(data.getTableId());
            diskCache.put(data.getTableId(), drawable, data.getExpiredDate());
        }

        private void putInDiskCache(FileStorage drawable) {
            //обновляем дровабл в дисккеше на полученный в любом случае
            diskCache.put(data.getTableId(), drawable, data.getExpiredDate());
        }

        private BitmapPool.CachedImage readDiskCacheEntry(String key, SizedEntry settings) {
            BitmapPool.CachedImage cachedBitmap;
            // The decode runs as a command keyed by the id and pool, and this thread waits for it.
            // An interrupt counts as a miss. A command failure is rethrown unchecked, which in a
            // task ends in decodeInBackground's catch.
            DecodeBitmapCommand command = new DecodeBitmapCommand(new CacheKey<>(key, diskCache), settings);
            try {
                cachedBitmap = command.execute(commandExecutor).get();
            } catch (InterruptedException e) {
                log.e("Interrupted loading from disk cache");
                return null;
            } catch (ExecutionException e) {
                throw new RuntimeException(e);
            }

            return cachedBitmap;
        }

        private void saveToCacheFile(FileStorage drawable, BitmapPool.BitmapResult result) {
            putInDiskCache(drawable);
            SaveBitmapToCacheCommand cacheCommand = new SaveBitmapToCacheCommand(context, new SaveBitmapToCacheCommand.SaveBitmapParams(ImageWorkerDelegate.this.data, drawable, result.getFile(), diskCache));
            cacheCommand.execute(commandExecutor);
        }

        private FileStorage createFileStorage(BitmapPool.BitmapResult result) {
            // Carries the EXIF orientation read from the result's file along with the bitmap.
            return new FileStorage(context.getResources(), result.getBitmap(),
                    ImageResizeUtils.readExifOrientationFromFile(result.getFile()));
        }

        @NonNull
        private ImageParameters loadImageParameters(String tableId) {
            ImageParameters param;
            LoadCacheInfoCommand command = new LoadCacheInfoCommand(context, tableId);
            try {
                // An interrupt returns a default ImageParameters, which keeps the result non-null.
                // A command failure is rethrown unchecked.
                param = (ImageParameters) command.execute(commandExecutor).get();
            } catch (ExecutionException e) {
                log.e("Cant load data for " + tableId, e);
                throw new RuntimeException(e);
            } catch (InterruptedException e) {
                log.w("Interrupted loading from disk cache");
                return new ImageParameters();
            }
            return param;
        }

        public Context getContext() {
            return context;
        }

        ImageParameters getData() {
            return data;
        }

        /**
         * No-op hook; CallbackWorkerDelegate overrides it to forward intermediate images.
         */
        protected void onResult(FileStorage storage) {
        }

        protected boolean shouldContinue() {
            // Direct loads never stop early; CallbackWorkerDelegate overrides this.
            return true;
        }
    }

    private static class FileSaveListener implements FileListener {

        private final CommandContext commandExecutor;
        private final Context context;

        public FileSaveListener(Context context) {
            this.context = context;
            commandExecutor = RequestArbiter.getInstance(context);
        }

        @Override
        public void onFileSaved(File f) {
            // Each file the pool reports as saved triggers a DeleteByFilePathCommand with its
            // absolute path on the shared RequestArbiter.
            DeleteByFilePathCommand command = new DeleteByFilePathCommand(context, f.getAbsolutePath());
            command.execute(commandExecutor);
        }

    }

    @Nullable
    protected abstract BitmapPool.BitmapResult createCacheEntry(ImageParameters data, int reqWidth, int reqHeight, Context context, RemoteImageSource size);

    protected void deleteSourceFile(@NonNull BitmapPool.BitmapResult result) {
        // A null file is skipped, and a failed delete is only logged.
        if (result.getFile() != null && !result.getFile().delete()) {
            log.w("can not delete src file " + result.getFile());
        }
    }

    protected Resources getResources() {
        return resources;
    }
}
