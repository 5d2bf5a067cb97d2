/*
 * Registers one uploaded file with a cloud bundle by posting its name, hash, size and bundle id
 * under TORNADO_MPOP authorization; the reply carries no data that is kept.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Adds an uploaded file to the upload session's bundle: POST api/v1/cloud/bundle/add with bundle
 * (the bundle id), name (the file's name), hash and size. Only the reply status is read.
 */
@ParamNames(names = {"api", "v1", "cloud", "bundle", "add"})
@LogConfig(logLevel = Level.D, logTag = "AddToCloudBundle")
public class AddToCloudBundle extends PostServerRequest<AddToCloudBundle.Params, MailCommandResult> {

    public AddToCloudBundle(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    // Returns a new, empty MailCommandResult without opening the response body.
    @Override
    protected MailCommandResult onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        return new MailCommandResult();
    }

    // The four POST fields are the @Param-annotated strings. The class adds no equals or hashCode
    // of its own, so comparison is inherited from ServerCommandEmailParams.
    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "name")
        private final String name;
        @Param(method = HttpMethod.POST, name = "hash")
        private final String hash;
        @Param(method = HttpMethod.POST, name = "size")
        private final String size;
        @Param(method = HttpMethod.POST, name = "bundle")
        private final String bundleId;

        /**
         * size is kept as its decimal text (a 1048576-byte file sends "1048576"). The other values
         * are stored as given, and login and timestamp go to ServerCommandEmailParams.
         */
        public Params(String name, String hash, long size, String bundleId, String login, Timestamp timestamp) {
            super(login, timestamp);
            this.name = name;
            this.hash = hash;
            this.size = String.valueOf(size);
            this.bundleId = bundleId;
        }
    }
}
