/*
 * Turns a map from mark operation to item ids into the JSON "marks" form field of a POST request.
 * Each map entry becomes one object in iteration order, and every id is also collected once into a
 * list that is not sent. ParamsBuilder builds that map while keeping insertion order. Subclasses
 * choose whether the login is also sent as email by overriding needAppendEmail.
 */
package ru.pelraro.data.cmd.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.serverapi.Timestamp;

/**
 * Params of the Tornado mark requests: marks, a JSON array with one object per operation,
 * {"name": "unread" (bit 0) or "flag" (bit 1), "value": true for set and false for unset,
 * "ids": [item ids]}; and email, the account's login, when the subclass asks for it.
 */
public abstract class MarkCommandBaseParams<ID> extends ServerCommandEmailParams {

    @Param(method = HttpMethod.POST, name = "marks")
    private final String marks;
    @Param(method = HttpMethod.POST, name = "email")
    private final String email;
    private final List<ID> ids = new ArrayList<>();

    public MarkCommandBaseParams(Map<MarkOperation, List<ID>> operations, String login, Timestamp timestamp) {
        super(login, timestamp);
        JSONArray array = new JSONArray();
        try {
            // The marks array follows the map's iteration order. With ParamsBuilder's
            // LinkedHashMap that is the order operations were first added.
            for (Map.Entry<MarkOperation, List<ID>> entry : operations.entrySet()) {
                JSONArray itemIds = new JSONArray();
                for (ID id : entry.getValue()) {
                    // Ids are sent as strings whatever the ID type.
                    itemIds.put(String.valueOf(id));
                    // The linear contains check keeps the first occurrence of each id even when it
                    // appears under several operations.
                    if (!ids.contains(id)) {
                        ids.add(id);
                    }
                }
                array.put(new JSONObject()
                        .put("name", entry.getKey().getBitIndex() == 0 ? "unread" : "flag")
                        .put("value", entry.getKey().getOperationResult())
                        .put("ids", itemIds));
            }
        } catch (JSONException e) {
            // Building these JSON objects is not expected to fail, so a JSONException surfaces as
            // IllegalArgumentException rather than a checked exception.
            throw new IllegalArgumentException(e);
        }
        marks = array.toString();
        // needAppendEmail runs during this constructor, before subclass fields are set, so an
        // override must not depend on them. When it returns false, email stays null.
        email = needAppendEmail() ? login : null;
    }

    /**
     * Whether the account's login goes with the request as email.
     */
    protected boolean needAppendEmail() {
        return false;
    }

    /**
     * Every item id the operations name, once each.
     */
    public List<ID> getIds() {
        return ids;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        // Equality compares the serialized marks, so the same operations in a different order or
        // with duplicate ids differ.
        return marks.equals(((MarkCommandBaseParams<?>) o).marks);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + marks.hashCode();
    }

    /**
     * Collects item ids per operation, in the order they are added.
     */
    public static class ParamsBuilder<ID> {
        /**
         * Insertion order of operations becomes the order of the marks array.
         */
        private final Map<MarkOperation, List<ID>> operations = new LinkedHashMap<>();

        public void addOperation(MarkOperation operation, ID id) {
            List<ID> list = operations.get(operation);
            if (list == null) {
                list = new ArrayList<>();
                operations.put(operation, list);
            }
            // Duplicates are kept. Adding id 5 twice under one operation sends "ids":["5","5"],
            // while getIds still lists 5 once.
            list.add(id);
        }

        public Map<MarkOperation, List<ID>> getOperations() {
            return operations;
        }
    }
}
