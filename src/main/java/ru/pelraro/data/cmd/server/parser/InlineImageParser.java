/*
 * Pulls inline image references out of the map_inline_img string by regex and returns one Attach
 * per quoted id-to-cid pair; if the field is absent, optString yields an empty string, so the list
 * is empty.
 */
package ru.pelraro.data.cmd.server.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.Attach;

public class InlineImageParser {

    /**
     * Matches entries such as "1;2" : "cid:img" that are followed by a comma or the end of the
     * input; the id may contain only digits and semicolons, and the cid is taken lazily up to the
     * next quote.
     */
    private static final Pattern cidPattern = Pattern.compile("\"([0-9;]+)\"\\s*:\\s*\"(cid:.*?)\"(?:$|,)");

    public List<Attach> parseInlineImages(final JSONObject object) throws JSONException {
        String idToCid = object.optString("map_inline_img");
        List<Attach> result = new ArrayList<Attach>();
        Matcher matcher = cidPattern.matcher(idToCid);
        while(matcher.find()) {
            if(matcher.groupCount() == 2) {
                String id = matcher.group(1);
                String cid = matcher.group(2);
                result.add(new Attach(id, cid));
            }
        }
        return result;
    }
}
