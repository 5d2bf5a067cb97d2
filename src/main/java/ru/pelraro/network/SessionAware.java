/*
 * Binds a session from a network service and applies it to a URL builder; both may reject a bad
 * session.
 */
package ru.pelraro.network;

import android.net.Uri;

import ru.pelraro.network.service.NetworkService;

public interface SessionAware {
    void applySession(Uri.Builder builder) throws NetworkCommandWithSession.BadSessionException;

    void bindSession(NetworkService service) throws NetworkCommandWithSession.BadSessionException;
}
