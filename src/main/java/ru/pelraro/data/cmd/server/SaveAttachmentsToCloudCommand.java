/*
 * Encodes the chosen attachments as a JSON array in Params and posts them with TORNADO_MPOP
 * authorization. The reply's body is read into a Result of saved paths and a folder name. A custom
 * TornadoStatusDelegate maps the over-quota bad request to its own status before the default
 * handling, so callers can tell a full cloud from other rejections. Params compares by its folder
 * and the serialized attachments string.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Saves a letter's attachments into a folder of the account's cloud: POST
 * api/v1/messages/attaches/cloud/save with folder (the target folder name) and attaches=JSON
 * [{"message": letter id, "part": part id}], answered with {"status": 200, "body": {"name": the
 * folder's name, "files": the saved files' paths in the cloud}}. A 400 reply with body "over_quota" is
 * ERROR_CLOUD_IS_FULL.
 */
@ParamNames(names = {"api", "v1", "messages", "attaches", "cloud", "save"})
@LogConfig(logLevel = Level.D, logTag = "SaveAttachmentsToCloudCommand")
public class SaveAttachmentsToCloudCommand extends PostServerRequest<SaveAttachmentsToCloudCommand.Params, SaveAttachmentsToCloudCommand.Result> {

    public SaveAttachmentsToCloudCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected Result onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            JSONObject body = new JSONObject(response.getBodyAsString()).getJSONObject("body");
            // "files" is required; a missing or non-array value fails the whole parse.
            JSONArray files = body.getJSONArray("files");
            List<String> paths = new ArrayList<>();
            for (int i = 0; i < files.length(); i++) {
                paths.add(files.getString(i));
            }
            // When the reply has no "name", the folder name sent in the request is used instead.
            return new Result(paths, body.optString("name", getParams().folder));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    @Override
    protected NetworkCommand.ResponseDelegate getCustomDelegate() {
        return new TornadoStatusDelegate() {
            @Override
            public CommandStatus<?> onBadRequest(JSONObject response) {
                // optString gives an empty string when "body" is missing, so only a body exactly
                // equal to "over_quota" matches.
                if ("over_quota".equals(response.optString("body"))) {
                    return new MailCommandStatus.ERROR_CLOUD_IS_FULL<>();
                }
                // Every other bad request keeps the default handling.
                return super.onBadRequest(response);
            }
        };
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "folder")
        private final String folder;
        @Param(method = HttpMethod.POST, name = "attaches")
        private final String attaches;

        public Params(MailboxContext mailboxContext, Collection<Attach> attaches, String folder) {
            super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
            this.folder = folder;
            // Attachments are written in the collection's iteration order; an empty collection
            // yields "[]".
            JSONArray array = new JSONArray();
            for (Attach attach : attaches) {
                JSONObject item = new JSONObject();
                try {
                    // org.json's put removes the key for a null value, so an attach without
                    // message content gets an item holding only "part".
                    item.put("message", attach.getMessageContent() != null ? attach.getMessageContent().getId() : null);
                    item.put("part", attach.getPartId());
                } catch (JSONException e) {
                    // A JSONException here becomes an unchecked error, since the constructor
                    // declares none.
                    throw new IllegalArgumentException(e);
                }
                array.put(item);
            }
            this.attaches = array.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params that = (Params) o;
            // The serialized strings are compared, so the same attachments in a different order
            // make unequal params.
            return folder.equals(that.folder) && attaches.equals(that.attaches);
        }

        @Override
        public int hashCode() {
            // Combines the inherited hash with folder and attaches, the same fields that equals
            // compares.
            return 31 * (31 * super.hashCode() + folder.hashCode()) + attaches.hashCode();
        }
    }

    public static class Result {
        private final List<String> paths;
        private final String folderName;

        public Result(List<String> paths, String folderName) {
            this.paths = paths;
            this.folderName = folderName;
        }

        public List<String> getPaths() {
            return paths;
        }

        public String getFolderName() {
            return folderName;
        }
    }
}
