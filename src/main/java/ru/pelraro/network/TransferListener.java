/*
 * Receives byte counts for data sent and for data received, as long values.
 */
package ru.pelraro.network;

public interface TransferListener {
	void onBytesSent(long count);

	void onBytesReceived(long count);
}
