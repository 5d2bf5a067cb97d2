/*
 * Builds and posts a bulk move of a folder's letters, then ignores the reply body. Params is
 * created with the source and destination folder ids. Optional filters are added with
 * withMoveTime, withFromList and newslettersOnly, each of which sets one POST field and returns
 * the same object for chaining. A field left null is a filter that was not chosen. The source id
 * is also kept as a long for callers through getFolderIdFrom.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONArray;

import java.util.Collection;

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
 * Moves all the letters of a folder into another on the server: POST api/v1/messages/move/all
 * with folder and dest (folder ids), and, when given, time (the local time of the move: letters
 * that came later stay), from (a JSON array of sender addresses: only their letters move) and
 * newsletters=1 (only newsletters move). Only the reply status is read.
 */
@ParamNames(names = {"api", "v1", "messages", "move", "all"})
@LogConfig(logLevel = Level.D, logTag = "MoveAllMessageCommand")
public class MoveAllMessageCommand extends PostServerRequest<MoveAllMessageCommand.Params, MailCommandResult> {

    public MoveAllMessageCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected MailCommandResult onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        // No data is read from the reply, so the result is empty.
        return new MailCommandResult();
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "folder")
        private final String folder;
        @Param(method = HttpMethod.POST, name = "dest")
        private final String dest;
        /**
         * The three filter fields are not final because the with-methods set them after
         * construction; each stays null until its method is called.
         */
        @Param(method = HttpMethod.POST, name = "time")
        private String time;
        @Param(method = HttpMethod.POST, name = "from")
        private String from;
        @Param(method = HttpMethod.POST, name = "newsletters")
        private String newsletters;
        private final long folderIdFrom;

        public Params(long folderIdFrom, long folderIdTo, String login, Timestamp timestamp) {
            super(login, timestamp);
            this.folderIdFrom = folderIdFrom;
            // Ids are sent as decimal strings; moving folder 5 into folder 0 sends folder=5 and
            // dest=0.
            this.folder = String.valueOf(folderIdFrom);
            this.dest = String.valueOf(folderIdTo);
        }

        public Params withMoveTime(long moveTime) {
            time = String.valueOf(moveTime);
            return this;
        }

        public Params withFromList(Collection<String> froms) {
            // JSONArray serialises the collection into a JSON string array; two senders give a
            // two-element array, and an empty collection gives the text [].
            from = new JSONArray(froms).toString();
            return this;
        }

        public Params newslettersOnly() {
            // Only the value 1 is ever set, and no method clears it once set.
            newsletters = "1";
            return this;
        }

        public long getFolderIdFrom() {
            return folderIdFrom;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params that = (Params) o;
            // String.valueOf lets unset optional fields (null) compare equal without null checks.
            return folder.equals(that.folder) && dest.equals(that.dest) && String.valueOf(time).equals(String.valueOf(that.time))
                    && String.valueOf(from).equals(String.valueOf(that.from)) && String.valueOf(newsletters).equals(String.valueOf(that.newsletters));
        }

        @Override
        public int hashCode() {
            // Built from the same fields as equals apart from newsletters, so params that are
            // equal under equals still get the same hash.
            int result = 31 * super.hashCode() + folder.hashCode();
            result = 31 * result + dest.hashCode();
            return 31 * result + String.valueOf(time).hashCode() + String.valueOf(from).hashCode();
        }
    }
}
