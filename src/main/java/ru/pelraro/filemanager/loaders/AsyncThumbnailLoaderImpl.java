/*
 * Loads thumbnails for views off the main thread through one shared instance whose BitmapLoader
 * holds the cache and event listeners. A request first checks the view's tag. A pending task for
 * the same thumbnail id makes the request do nothing, while a task for another id is removed and
 * cancelled. A cached drawable goes to the callback at once; otherwise a new task is queued and
 * stored as the view's tag. The task loads on a worker thread and posts itself to a main-looper
 * handler, which delivers the result only if the view still carries that task.
 */
package ru.pelraro.filemanager.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

import ru.pelraro.filemanager.GalleryDataSource;
import ru.pelraro.filemanager.drawable.FileStorage;
import ru.pelraro.filemanager.thumbsource.BitmapLoader;
import ru.pelraro.filemanager.thumbsource.Thumbnail;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "AsyncThumbnailLoader", logLevel = Level.D)
public class AsyncThumbnailLoaderImpl implements ThumbnailLoader {
    private static final Log logger = Log.getLog(BitmapLoader.class);
    private final AsyncExecutor executor = new AsyncExecutor();

    /**
     * Created by the first getInstance call and then shared; the context passed on later calls is
     * ignored.
     */
    private static AsyncThumbnailLoaderImpl instance;
    private BitmapLoader bitmapLoader;

    private AsyncThumbnailLoaderImpl(Context context) {
        bitmapLoader = new BitmapLoader(context);
    }

    @MainThread
    public static ThumbnailLoader getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so the long-lived instance
            // holds no reference to the caller's context.
            instance = new AsyncThumbnailLoaderImpl(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    @MainThread
    public void setDataListener(GalleryDataSource dataListener) {
        bitmapLoader.setDrawableCache(dataListener);
    }

    @Override
    @MainThread
    public void setEventListener(ThumbnailListener eventListener) {
        bitmapLoader.setBitmapProcessor(eventListener);
    }


    @Override
    @MainThread
    public <Target extends View> void loadThumbnail(Thumbnail thumbnail, Target targetView,
                                                    int maxThumbWidth, int maxThumbHeight,
                                                    ThumbnailCallback<Target> callback, long timeOutInMs) {

        // False only when this view already has a pending task for the same thumbnail id, so
        // repeated binds start no duplicate load.
        if (shouldStartLoad(thumbnail, targetView)) {
            logger.d("cancel for" + thumbnail.getId());
            BitmapDrawable drawable = bitmapLoader.getCachedDrawable(thumbnail);
            if (drawable == null) {
                ThumbnailLoadTask loadTask = new ThumbnailLoadTask<>(
                        targetView,
                        bitmapLoader,
                        thumbnail,
                        maxThumbWidth, maxThumbHeight,
                        callback,
                        timeOutInMs);
                // Setting the tag after queuing is still in time: results are handled on the main
                // thread, and this method runs there too, so no result is handled before the tag
                // is set.
                executor.execute(loadTask);
                targetView.setTag(loadTask);
            } else {
                callback.onThumbnailLoaded(drawable, thumbnail, targetView);
                // Leaves no task recorded for the view, so the next request goes straight to the
                // cache check.
                targetView.setTag(null);
            }
        }
    }

    /**
     * Also cancels a superseded task as a side effect. A tag that is not a ThumbnailLoadTask, null
     * included, lets the load proceed.
     */
    private boolean shouldStartLoad(Thumbnail thumbnail, View targetView) {
        Object tag = targetView.getTag();
        if (tag instanceof ThumbnailLoadTask) {
            ThumbnailLoadTask task = (ThumbnailLoadTask) targetView.getTag();
            if (task != null) {
                if (task.mThumbnail.getId() == thumbnail.getId()) {
                    return false;
                } else {
                    logger.d("cancelled task " + task.getId());
                    // Removing drops the task if it is still queued; cancel covers one already
                    // running, which then posts no result.
                    executor.remove(task);
                    task.cancel();
                }
            }
        }
        return true;
    }

    /**
     * Holds the view through a weak reference, so a pending task does not keep the view alive.
     */
    private static class ThumbnailLoadTask<T extends View> implements AsyncExecutor.PriorityTask {
        private static final int MSG_COMPLETE = 1;
        private static final AtomicInteger sRequestCounter = new AtomicInteger();
        /**
         * Bound to the main looper, so onBitmapLoaded runs on the UI thread whichever worker ran
         * the task.
         */
        private static final Handler sMainHandler = new Handler(Looper.getMainLooper(), new ResultHandler());

        private final int mPriority;
        private final WeakReference<T> mTargetView;
        private final Thumbnail mThumbnail;
        private final int mReqWidth;
        private final int mReqHeight;
        private final BitmapLoader mBitmapLoader;
        private final ThumbnailCallback<T> mCallback;
        /**
         * Volatile because cancel runs on the main thread while run reads the flag on a worker
         * thread.
         */
        private volatile boolean mIsCancelled;
        private final long mMaxSize;
        private Bitmap mResult;

        public ThumbnailLoadTask(T targetView, BitmapLoader bitmapLoader, Thumbnail param, int reqWidth,
                                 int reqHeight, ThumbnailCallback<T> callback, long maxSize) {
            mPriority = sRequestCounter.getAndAdd(1);
            mTargetView = new WeakReference<>(targetView);
            mThumbnail = param;
            mReqWidth = reqWidth;
            mReqHeight = reqHeight;
            mBitmapLoader = bitmapLoader;
            mCallback = callback;
            mMaxSize = maxSize;
        }

        @Override
        public int getPriority() {
            return mPriority;
        }

        @Override
        public void cancel() {
            mTargetView.clear();
            mIsCancelled = true;
        }

        @Override
        public Long getId() {
            return mThumbnail.getId();
        }

        @Override
        public int compareTo(AsyncExecutor.PriorityTask another) {
            // Orders tasks by creation number: the first task created gets 0 and the next 1, so
            // comparing them gives -1 and the older task comes first in natural order.
            return getPriority() - another.getPriority();
        }

        @Override
        public String toString() {
            return "ThumbnailLoadTask{" +
                    "mThumbnail=" + mThumbnail.getId() +
                    '}';
        }

        @Override
        public void run() {
            // Checked before the load to skip a task cancelled while queued, and again after it so
            // a result for a task cancelled during the load is not posted.
            if (!mIsCancelled) {
                mResult = mBitmapLoader.loadBitmap(mThumbnail, mReqWidth, mReqHeight, mMaxSize);
                if (!mIsCancelled) {
                    sMainHandler.obtainMessage(MSG_COMPLETE, this).sendToTarget();
                }
            }
        }

        /**
         * Delivers only while the view is reachable and its tag is still this task, so a view
         * rebound to another thumbnail drops the stale result. A null result is still wrapped in a
         * FileStorage with the thumbnail's orientation.
         */
        @MainThread
        private void onBitmapLoaded(@Nullable Bitmap result) {
            View targetView = mTargetView.get();
            if (targetView != null) {
                ThumbnailLoadTask task = (ThumbnailLoadTask) targetView.getTag();
                logger.d("task is " + task);
                if (task != null) {
                    if (task == this) {
                        targetView.setTag(null);
                        ((ThumbnailCallback) mCallback).onThumbnailLoaded(new FileStorage(targetView.getResources(), result, mThumbnail.getOrientation()), mThumbnail, targetView);
                    }
                }
            }
        }

        private static class ResultHandler implements Handler.Callback {
            @Override
            public boolean handleMessage(Message msg) {
                ThumbnailLoadTask task = (ThumbnailLoadTask) msg.obj;
                if (msg.what == MSG_COMPLETE) {
                    task.onBitmapLoaded(task.mResult);
                }
                // Reports every message as handled, whatever its what value.
                return true;
            }
        }
    }
}
