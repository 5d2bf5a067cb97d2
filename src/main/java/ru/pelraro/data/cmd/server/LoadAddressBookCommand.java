/*
 * Downloads the account's full address book and converts it into Contact objects with their
 * phones. The login from the request params is stamped on every contact as its account. Each body
 * entry becomes one Contact, and its optional "phones" array becomes Phone objects that point back
 * to that contact.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.contact.Phone;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Loads the account's whole address book: GET api/v1/ab/contacts, answered with {"status": 200,
 * "body": [{"email", "name"?, "lastname"?, "display_name"?, "priority"?, "phones"?: [{"type",
 * "number"}]}, ...]}; the result is OK with the contacts of the account.
 */
@ParamNames(names = {"api", "v1", "ab", "contacts"})
@LogConfig(logLevel = Level.D, logTag = "LoadAddressBookCommand")
public class LoadAddressBookCommand extends GetServerRequest {

    // Takes plain email params, since the request needs nothing beyond the login and server API.
    public LoadAddressBookCommand(Context context, ServerCommandEmailParams params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            // The login the request was made for; onPostExecuteRequest casts getParams() to
            // ServerCommandEmailParams to read it.
            String account = ((ServerCommandEmailParams) getParams()).getLogin();
            JSONArray body = new JSONObject(response.getBodyAsString()).getJSONArray("body");
            List<Contact> contacts = new ArrayList<>();
            for (int i = 0; i < body.length(); i++) {
                JSONObject item = body.getJSONObject(i);
                // Only "email" is required. Absent names become "" and an absent priority becomes
                // 0.
                Contact contact = new Contact(account, item.getString("email"), item.optString("name"),
                        item.optString("lastname"), item.optString("display_name"), item.optInt("priority"));
                JSONArray phonesJson = item.optJSONArray("phones");
                // A contact without a "phones" array never has setPhones called, so its phones
                // stay at whatever Contact starts with.
                if (phonesJson != null) {
                    List<Phone> phones = new ArrayList<>();
                    for (int j = 0; j < phonesJson.length(); j++) {
                        JSONObject phone = phonesJson.getJSONObject(j);
                        // "number" is required and an absent type becomes 0; a phone without a
                        // number fails the whole parse.
                        phones.add(new Phone(contact, phone.optInt("type"), phone.getString("number")));
                    }
                    contact.setPhones(phones);
                }
                contacts.add(contact);
            }
            return new Result(contacts);
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Result {
        private final List<Contact> contacts;

        public Result(List<Contact> contacts) {
            this.contacts = contacts;
        }

        public List<Contact> getContacts() {
            return contacts;
        }
    }
}
