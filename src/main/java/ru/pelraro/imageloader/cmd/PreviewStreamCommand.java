/*
 * Reuses the preview loading of LoadPreviewCommand but overrides its two session hooks with empty
 * bodies, so no session is prepared and no session parameters are added to the request Uri. The
 * second constructor passes an OutputStream up to the parent along with the context, params and
 * timeout.
 */
package ru.pelraro.imageloader.cmd;

import android.content.Context;
import android.net.Uri;

import java.io.OutputStream;

import ru.pelraro.network.NetworkCommandWithSession;
import ru.pelraro.network.service.NetworkService;

/**
 * Preview loading command that works without a session.
 */
public class PreviewStreamCommand extends LoadPreviewCommand {

    public PreviewStreamCommand(Context context, Params params, int timeout) {
        super(context, params, timeout);
    }

    public PreviewStreamCommand(OutputStream output, Context context, Params params, int timeout) {
        super(output, context, params, timeout);
    }

    @Override
    protected void prepareSession(NetworkService networkService) throws NetworkCommandWithSession.BadSessionException {
        //no session needed
    }

    @Override
    protected void addSessionParams(Uri.Builder builder) throws NetworkCommandWithSession.BadSessionException {
        //no session needed
    }

}
