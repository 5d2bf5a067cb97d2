/*
 * Builds and handles a move-messages request to the "cgi-bin/movemsg" endpoint with a target
 * folder id. Params supply the fixed POST and GET flags and the target folder, and expose the
 * remove and confirm values only for folder id -1. The response processor checks the status for
 * error markers; on a match it takes a folder id from the body's JSON, falling back to the
 * requested target, marks that folder access-denied and returns a FOLDER_ACCESS_DENIED status. Any
 * other response goes to the inherited processing, and the post-execute result is always an empty
 * MailCommandResult.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.network.CommandFactory;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandProcessor;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.AdRequestBuilder;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ParamNames (names = {"cgi-bin", "movemsg"})
@LogConfig (logLevel = Level.I, logTag = "MoveMessage")
public class MoveMessage extends BaseMoveMessageRequest {

    private static final Log log = Log.getLog(MoveMessage.class);

    @Override
    protected NetworkCommand.ResponseDelegate getCustomDelegate() {
        // A new folder handler is built on each call; being a StatusDelegate, it serves as the
        // response delegate.
        return createFolderHandler();
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response)
            throws NetworkCommand.PostExecuteException {
        // The body is not parsed here; buildResult returns a blank result, and subclasses can
        // override it since it is protected.
        return buildResult(response);
    }

    // Adds a folder-id hook to the status delegate so denial handling can be shared by the
    // delegate and the response processor.
    private abstract class FolderResultHandler extends ApiStatus<Params, MailCommandResult>.StatusDelegate {

        abstract CommandStatus<?> handleFolder(long folderId);
    }

    public MoveMessage(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.LEGACY_MPOP;
    }

    protected MailCommandResult buildResult(NetworkCommand.HttpResponse response)
            throws NetworkCommand.PostExecuteException {
        return new MailCommandResult();
    }

    @Override
    protected NetworkCommandProcessor getResponseProcessor(NetworkCommand.HttpResponse response, CommandFactory factory,
            NetworkCommand.ResponseDelegate delegate) {
        return new AdRequestBuilder(response, delegate) {
            @Override
            public CommandStatus<?> process() {
                // The delegate extracts the status from the whole body string, which is read again
                // below for the folder id.
                String responseStatus = getDelegate().getResponseStatus(getResponse().getBodyAsString());
                if (isErrorResponse(responseStatus)) {
                    long folderIdTo;
                    try {
                        String folderResponse = getResponse().getBodyAsString();
                        // the third element of the response array holds the folder id
                        final JSONArray jsonArray = new JSONArray(folderResponse);
                        // getJSONObject(2) throws JSONException when the array has fewer than
                        // three elements or the element is not an object, and getLong throws when
                        // "Folder" is missing; a body like [x, y, {"Folder": 5}] gives 5.
                        final JSONObject jsonObject = jsonArray.getJSONObject(2);
                        folderIdTo = jsonObject.getLong("Folder");
                    } catch (JSONException e) {
                        // Any parse failure falls back to the folder id the caller asked to move
                        // into.
                        folderIdTo = ((Params) getParams()).mFolderIdTo;
                    }
                    final FolderResultHandler folderResultHandler = createFolderHandler();
                    return folderResultHandler.handleFolder(folderIdTo);
                }
                // Responses without an error marker keep the inherited handling.
                return super.process();
            }

            private boolean isErrorResponse(String responseStatus) {
                // The checks are substring matches; "Redirect" alone is not enough and counts only
                // when the body also contains "folderlogin".
                return responseStatus.contains("InvalidPassword")
                        || responseStatus.contains("AccessDenied")
                        || (responseStatus.contains("Redirect") && getResponse()
                        .getBodyAsString().contains("folderlogin"));
            }
        };
    }

    protected FolderResultHandler createFolderHandler() {
        return new FolderResultHandler() {

            @Override
            CommandStatus<?> handleFolder(long folderId) {
                ((Params) getParams()).getFolderState().markAccessDenied(folderId);
                return new NetworkCommandStatus.FOLDER_ACCESS_DENIED(folderId);
            }
        };
    }

    public static class Params extends BaseMoveMessageRequest.Params {

        /**
         * These static constants carry fixed values bound to request parameters through their
         * annotations.
         */
        @Param(method = HttpMethod.POST, name = "confirm", required = true)
        private static final String confirm = "on";

        @Param(method = HttpMethod.POST, name = "remove", required = true)
        private static final String remove = "1";

        @Param(method = HttpMethod.GET, name = "ajaxmode")
        private static final String AJAX_MODE = String.valueOf(1);

        @Param(method = HttpMethod.GET, name = "ajax_call")
        private static final String AJAX_CALL = String.valueOf(1);

        @Param(method = HttpMethod.GET, name = "noredir")
        private static final String NO_REDIR = String.valueOf(1);

        /**
         * Sent as a GET parameter and also used as the fallback folder id when the error body
         * cannot be parsed.
         */
        @Param(method = HttpMethod.GET, name = "folder")
        final long mFolderIdTo;

        private final MailboxContext mMailboxContext;

        public Params(final MailboxContext mailboxContext, long aFolderIdTo, String... idsAsStr) {
            super(mailboxContext, idsAsStr);
            mFolderIdTo = aFolderIdTo;
            mMailboxContext = mailboxContext;
        }

        public MailboxContext getMailboxContext() {
            return mMailboxContext;
        }

        /**
         * Equality uses the base fields and the target folder only; mMailboxContext is not
         * compared.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }

            Params params = (Params) o;

            return mFolderIdTo == params.mFolderIdTo;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Folds the long into an int by XOR-ing its high and low 32 bits, matching equals,
            // which also ignores the mailbox context.
            result = 31 * result + (int) (mFolderIdTo ^ (mFolderIdTo >>> 32));
            return result;
        }

        public String getRemove() {
            // Only target id -1L yields "1"; every other id gives null.
            if (mFolderIdTo == -1L) {
                return remove;
            }
            return null;
        }

        public String getConfirm() {
            // Follows the same -1L rule as getRemove, returning "on" or null.
            if (mFolderIdTo == -1L) {
                return confirm;
            }
            return null;
        }

        public long getFolderIdTo() {
            return mFolderIdTo;
        }

        @Override
        public String toString() {
            return "mFolderIdTo = " + mFolderIdTo;
        }

    }


}
