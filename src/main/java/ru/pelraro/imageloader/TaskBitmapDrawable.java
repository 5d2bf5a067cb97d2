/*
 * BitmapDrawable that remembers the worker task loading its image. It holds the task through a
 * weak reference, so the drawable does not keep a finished or abandoned task reachable.
 */
package ru.pelraro.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

public class TaskBitmapDrawable extends BitmapDrawable implements BitmapWorkerTaskProvider {
    private final WeakReference<ImageWorker.BitmapWorkerTask> taskRef;

    public TaskBitmapDrawable(Resources res, Bitmap bitmap, ImageWorker.BitmapWorkerTask bitmapWorkerTask) {
        super(res, bitmap);
        taskRef = new WeakReference<ImageWorker.BitmapWorkerTask >(bitmapWorkerTask);
    }

    /**
     * Placeholder with no bitmap, used while the task is still running.
     */
    public TaskBitmapDrawable(Resources res, ImageWorker.BitmapWorkerTask bitmapWorkerTask) {
        super(res, (Bitmap) null);
        taskRef = new WeakReference<ImageWorker.BitmapWorkerTask >(bitmapWorkerTask);
    }

    /**
     * Null if null was passed or the task has been garbage collected.
     */
    public ImageWorker.BitmapWorkerTask getBitmapWorkerTask() {
        return taskRef.get();
    }

    @Override
    public String toString() {
        // Concatenating a Class prints "class" followed by the full class name.
        return TaskBitmapDrawable.class + " " + super.toString();
    }
}
