/*
 * Callback receiving a message identifier and its header string.
 */
package ru.pelraro.network;

public interface MessageCallback {
	void onMessage(long id, String header);
}
