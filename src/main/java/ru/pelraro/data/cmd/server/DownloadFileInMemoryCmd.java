/*
 * Pulls one attachment of a letter into memory through the file-download base. The status check
 * and error wrapping come from FileDownloadRequest, and this class only turns the body bytes into
 * a stream. Params send the constant type attach and the file id as GET params, under the
 * account's login and server api.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.serverapi.Timestamp;

/**
 * Loads a file of a letter (an inline image the letter's page asks for) into memory: GET
 * api/v1/messages/attaches/get?type=attach&amp;id=file id with the account's session. A 200 answer
 * is OK with an InputStream over the bytes; anything else is an error with the HTTP status.
 */
@ParamNames(names = {"api", "v1", "messages", "attaches", "get"})
public class DownloadFileInMemoryCmd extends FileDownloadRequest<DownloadFileInMemoryCmd.Params, InputStream> {

    public DownloadFileInMemoryCmd(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @NonNull
    @Override
    protected InputStream onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        byte[] body = response.getBody();
        // A missing body throws instead of giving an empty stream; FileDownloadRequest logs it and
        // returns an ERROR carrying the exception.
        if (body == null) {
            throw new NetworkCommand.PostExecuteException("Empty file");
        }
        // The stream reads the array directly; an empty but non-null body yields an empty stream
        // that still counts as success.
        return new ByteArrayInputStream(body);
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.GET, name = "type")
        private final String type = "attach";
        @Param(method = HttpMethod.GET, name = "id")
        private final String id;

        public Params(String login, Timestamp timestamp, String id) {
            super(login, timestamp);
            this.id = id;
        }

        public String getId() {
            return id;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            // id is dereferenced here and in hashCode, so params need a non-null id.
            return id.equals(((Params) o).id);
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + id.hashCode();
        }
    }
}
