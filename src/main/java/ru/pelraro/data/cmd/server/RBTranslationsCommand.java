/*
 * Declares a configuration-server request whose parameters carry one constant GET value,
 * "appbuild". The command annotation marks the request as not cached, not retried and not
 * requiring authentication. The name and the scheme and host resources for the request come from
 * the annotation.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.support.annotation.Keep;

import com.my.mail.R;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommandInfo;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.BaseParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@NetworkCommandInfo(
        name = "rb",
        titleRes = R.string.rb_default_scheme,
        messageRes = R.string.rb_default_host,
        cacheable = false,
        retryable = false,
        requiresAuth = false)
@ParamNames(names = { "mobile", "218463" })
@LogConfig(logLevel = Level.D, logTag = "RBTranslationsRequest")
public class RBTranslationsCommand extends ConfigServerRequest<RBTranslationsCommand.RbTranslationParams> {

    public RBTranslationsCommand(Context context) {
        // Takes no input; the parameters are the same on every call.
        super(context, new RbTranslationParams());
    }

    public static class RbTranslationParams extends  BaseParams {

        @Param(method = HttpMethod.GET, name = "appbuild")
        @Keep
        private static final int APP_BUILD = 26855;
    }


}
