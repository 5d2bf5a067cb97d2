/*
 * Receives the byte count of the latest chunk, the running total, and the expected maximum.
 */
package ru.pelraro.network;

public interface ProgressCallback {
	void onProgress(long loadedBytes, long currentProgress, long maxProgress);
}
