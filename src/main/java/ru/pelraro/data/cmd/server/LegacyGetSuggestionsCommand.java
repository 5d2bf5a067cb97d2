/*
 * Requests search suggestions for a partial word with a GET call and turns the reply into an
 * ItemListHolder of word and frequency pairs. Params URL-encodes the fragment and adds fixed
 * function and ajax parameters. onPostExecuteRequest hands the body to parseSuggestions, which
 * rejects failure replies and reads the suggestions from a fixed position in a JSON array.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.BaseParams;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.ui.fragments.mailbox.ListItem;

@ParamNames(names = {"cgi-bin", "gosearch_ajax"})
public class LegacyGetSuggestionsCommand extends GetServerRequest<LegacyGetSuggestionsCommand.Params, ItemListHolder> {

    public LegacyGetSuggestionsCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected ItemListHolder onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        return parseSuggestions(response);
    }

    protected ItemListHolder parseSuggestions(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        // Any occurrence of "FAIL" anywhere in the body rejects it before JSON parsing.
        if (response.getBodyAsString().contains("FAIL")) {
            throw new NetworkCommand.PostExecuteException();
        } else {
            List<ListItem> items = new ArrayList<>();
            JSONArray array;
            try {
                // The body must be a JSON array whose third element is an object holding a
                // "response" array. For [0, 0, {"response":[{"word":"mail","freq":7}]}] it returns
                // one item with word "mail" and frequency 7. An empty "response" array gives an
                // empty holder.
                JSONArray objects = new JSONArray(response.getBodyAsString());
                JSONObject obj = (JSONObject) objects.get(2);
                array = obj.getJSONArray("response");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject word = array.getJSONObject(i);
                    ListItem listItem = new ListItem();
                    listItem.setWord(word.getString("word"));
                    listItem.setFrequency(word.getInt("freq"));
                    items.add(listItem);
                }
                return new ItemListHolder(items);
            } catch (JSONException e) {
                // A JSON error is only printed here. Control then falls through to the throw
                // below, so callers get the same PostExecuteException as for a "FAIL" reply.
                e.printStackTrace();
            }
            throw new NetworkCommand.PostExecuteException();
        }
    }

    // The three static fields are the same for every request. Only the sub-word varies, and equals
    // and hashCode combine it with the base fields.
    public static class Params extends BaseParams {

        @Param(method = HttpMethod.GET, name = "func_name")
        private static final String FUNC_NAME = "ajax_suggest";

        @Param(method = HttpMethod.GET, name = "x-emial")
        private static final String X_EMAIL = "mail";

        @Param(method = HttpMethod.GET, name = "ajax_call")
        private static final String AJAX_CALL = String.valueOf(1);

        @Param(method = HttpMethod.GET, name = "data", defaultValue = "getSubWord", required = true)
        private final String mSubWord;

        public Params(String subWord, String accaunt, Timestamp timestamp) {
            super(accaunt, timestamp);

            // If encoding throws, the fragment stays empty rather than unencoded.
            String encodedSubWord = "";
            try {
                // Form encoding turns "a b" into "a+b" and "ä" into "%C3%A4".
                encodedSubWord = URLEncoder.encode(subWord, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mSubWord = encodedSubWord;
        }

        /**
         * Wraps the encoded fragment as a one-element JSON-style array, so "a+b" gives ["a+b"].
         */
        public String getSubWord() {
            return "[\"" + mSubWord + "\"]";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            Params params = (Params) o;

            // Compares the encoded fragments null-safely: true when both are null or when they are
            // equal strings.
            return !(mSubWord != null ? !mSubWord.equals(params.mSubWord) : params.mSubWord != null);

        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Uses the same field as equals, so Params that are equal also have equal hashes.
            result = 31 * result + (mSubWord != null ? mSubWord.hashCode() : 0);
            return result;
        }
    }
}
