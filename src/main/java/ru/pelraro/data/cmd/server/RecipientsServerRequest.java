/*
 * Sends a GET request to the api/v1/ab/fast path with TORNADO_MPOP authorization and email
 * parameters, and turns the JSON reply into a list of MailboxFolderItem entries. A StatusDelegate
 * handles response status. After the request runs, onPostExecuteRequest parses the body into a
 * RecipientList.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.ui.fragments.mailbox.MailboxFolderItem;

@ParamNames(names = {"api", "v1", "ab", "fast"})
public class RecipientsServerRequest extends GetServerRequest {

    public RecipientsServerRequest(Context context, ServerCommandEmailParams params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected NetworkCommand.ResponseDelegate getCustomDelegate() {
        return createDelegate();
    }

    // Expects a body shaped like {"body": [[id, [label, ...]], ...]}. Only the first element of
    // each label array is used. Example: [["42", ["Inbox"]]] gives one item with id "42" and title
    // "Inbox".
    protected RecipientList parseRecipients(HttpResponse response) {
        String bodyAsString;
        List<MailboxFolderItem> recipients = new ArrayList<>();

        try {
            bodyAsString = response.getBodyAsString();
            JSONArray jsonBody = new JSONObject(bodyAsString).getJSONArray("body");
            for (int i = 0; i < jsonBody.length(); ++i) {
                MailboxFolderItem item = new MailboxFolderItem();
                JSONArray singleRecipient = jsonBody.getJSONArray(i);
                String recipientId = singleRecipient.getString(0);
                JSONArray labelArray = singleRecipient.getJSONArray(1);
                String label = labelArray.getString(0);

                item.setId(recipientId);
                item.setTitle(label);
                // org.json's getString returns the text "null" for a JSON null, so such ids are
                // stored as an empty string instead.
                if (item.getId().equals("null")) {
                    item.setId("");
                }
                recipients.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new RecipientList(recipients);
    }

    protected ApiStatus<ServerCommandEmailParams, RecipientList>.StatusDelegate createDelegate() {
        return new StatusDelegate();
    }

    @Override
    protected Object onPostExecuteRequest(HttpResponse response) throws PostExecuteException {
        return parseRecipients(response);
    }

    // Read-only holder of the parsed items. The list is wrapped as unmodifiable, so callers cannot
    // add or remove entries through getItems.
    public static class RecipientList {

        private final List<MailboxFolderItem> items;

        public RecipientList(List<MailboxFolderItem> items) {
            this.items = Collections.unmodifiableList(items);
        }

        public List<MailboxFolderItem> getItems() {
            return items;
        }
    }
}
