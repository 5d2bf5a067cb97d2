package ru.pelraro.util;

import android.content.Context;
import android.support.annotation.Nullable;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Holds the device attestation token (a JWS) that a registration request carries to show it
 * comes from a genuine device. One per process. The token is used once: the registration takes it
 * and clears it. No attestation service is part of this build, so a request brings no token and
 * registrations go without one.
 */
@LogConfig(logLevel = Level.D, logTag = "AvatarJwsHelper")
public class AvatarJwsHelper {

    private static final Log LOG = Log.getLog(AvatarJwsHelper.class);
    private static AvatarJwsHelper sInstance;

    @Nullable
    private String jws;

    public static synchronized AvatarJwsHelper from(Context context) {
        if (sInstance == null) {
            sInstance = new AvatarJwsHelper();
        }
        return sInstance;
    }

    @Nullable
    public synchronized String getJws() {
        return jws;
    }

    /**
     * Drops the token held and asks for a fresh one.
     */
    public synchronized void requestJws(Context context) {
        jws = null;
        LOG.d("no attestation service; registration goes without a token");
    }

    public synchronized void clear() {
        jws = null;
    }
}
