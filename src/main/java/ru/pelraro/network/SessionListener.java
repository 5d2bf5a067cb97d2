/*
 * Callback for a session change; it carries no details about what changed.
 */
package ru.pelraro.network;

public interface SessionListener {
	void onSessionChanged();
}
