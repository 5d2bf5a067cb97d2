/*
 * Looks up people with a GET request and turns the reply, a JSON array of entries, into
 * MailboxFolderItem objects collected in a PeopleSearchResult. onPostExecuteRequest hands the body
 * to parsePeople, which splits each entry into an id and a title. Its custom delegate overrides
 * status evaluation. Params carries the session id next to fixed query values.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.BaseParams;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.ui.fragments.mailbox.MailboxFolderItem;

@ParamNames(names = {"cgi-bin", "abjs"})
public class LegacySearchPeopleCommand extends GetServerRequest {

    @Override
    protected NetworkCommand.ResponseDelegate getCustomDelegate() {
        return createDelegate();
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response) throws PostExecuteException {
        return parsePeople(response);
    }

    public LegacySearchPeopleCommand(Context context, Params params) {
        super(context, params);
    }

    // Never throws on bad JSON; if the array cannot be read, the items added before the failure
    // are returned.
    protected PeopleSearchResult parsePeople(NetworkCommand.HttpResponse response) {
        List<MailboxFolderItem> persons = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response.getBodyAsString());
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is taken as its string form, whatever its JSON type.
                String email = jsonArray.get(i).toString();
                MailboxFolderItem person = new MailboxFolderItem();
                // An entry with angle brackets is split into the text before "<" as the id and the
                // text between "<" and the last character as the title. For example, "Ann <x>"
                // gives id "Ann" and title "x".
                if (email.contains("<") || email.contains(">")) {
                    person.setId(email.substring(0, email.indexOf("<")).trim());
                    person.setTitle(email.substring(email.indexOf("<") + 1, email.length() - 1).trim());
                } else {
                    // An entry without brackets becomes the title, with an empty id.
                    person.setTitle(email);
                    person.setId("");
                }
                // A name part reading literally "null" is stored as an empty id, so getId stays a
                // string that callers can compare.
                if (person.getId().equals("null")) {
                    person.setId("");
                }
                persons.add(person);
            }
        } catch (JSONException e) {
            // The stack trace is printed and parsing stops; the list keeps the items read so far.
            e.printStackTrace();
        }
        return new PeopleSearchResult(persons);
    }

    // Used as the custom delegate through getCustomDelegate.
    protected ApiStatus<Params, PeopleSearchResult>.ResponseDelegate createDelegate() {
        return new StatusDelegate() {
            @Override
            protected String getResponseStatusImpl(String status) {
                // every response status is treated as OK
                return "OK";
            }
        };
    }

    // Only the session id varies between requests; the static @Param fields send the same values
    // every time.
    public static class Params extends BaseParams {

        @Param(name = "nojs", method = HttpMethod.GET)
        private final static String NO_JS = 1 + "";
        @Param(name = "id", method = HttpMethod.GET)
        private final String mSessionId;
        @Param(name = "show_version", method = HttpMethod.GET)
        private final static String SHOW_VERSION = 0 + "";

        public Params(String sessionId, String login, Timestamp timestamp) {
            super(login, timestamp);
            mSessionId = sessionId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Uses a getClass comparison, so instances of a subclass never equal a plain Params.
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            Params params = (Params) o;

            return !(mSessionId != null ? !mSessionId.equals(params.mSessionId) : params.mSessionId != null);

        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (mSessionId != null ? mSessionId.hashCode() : 0);
            return result;
        }
    }

    // Wraps the list in a read-only view; changes to the list passed in still show through it.
    public static class PeopleSearchResult {
        private final List<MailboxFolderItem> people;

        public PeopleSearchResult(List<MailboxFolderItem> people) {
            this.people = Collections.unmodifiableList(people);
        }

        public List<MailboxFolderItem> getPeople() {
            return people;
        }
    }
}
