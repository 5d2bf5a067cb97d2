package ru.pelraro.imageloader;

/**
 * Implemented by drawables that can report the task currently loading their image.
 */
public interface BitmapWorkerTaskProvider {
    /**
     * May return null.
     */
    ImageWorker.BitmapWorkerTask getBitmapWorkerTask();
}
