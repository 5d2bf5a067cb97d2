/*
 * Turns a settings tree into a JSON string that holds only fields marked as changed. Scalar fields
 * become JSON values. Strict and free object fields both become nested objects, filled by the same
 * recursive walk.
 */
package ru.pelraro.flexsettings;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.flexsettings.model.Field;
import ru.pelraro.flexsettings.model.FreeObjectField;
import ru.pelraro.flexsettings.model.StrictObjectField;

public class SettingsSerializer {

    public String serialize(StrictObjectField root) throws JSONException {
        return rootToJson(root).toString();
    }

    private Object convertSetting(Field field) throws JSONException {
        // A null value makes org.json's put remove the key, so unchanged fields are left out. For
        // example, a root with a changed string a = "x" and an unchanged b gives {"a":"x"}.
        if (!field.isChanged()) {
            return null;
        }
        if (field.isStringField()) {
            return field.asStringField().getValue();
        } else if (field.isBooleanField()) {
            return field.asBooleanField().getValue();
        } else if (field.isIntegerField()) {
            return field.asIntegerField().getValue();
        } else if (field.isLongField()) {
            return field.asLongField().getValue();
        } else if(field.isStrictObjectField()) {
            return rootToJson(field.asStrictObjectField());
        } else if(field.isFreeObjectField()) {
            return groupToJson(field.asFreeObjectField());
        }

        // A changed field of any other type is also left out.
        return null;
    }

    private JSONObject fillObject(JSONObject object, List<Field> fields) throws JSONException {
        for (Field field : fields) {
            // If two fields share a name, the later one replaces the earlier.
            object.put(field.getName(), convertSetting(field));
        }
        return object;
    }

    private JSONObject rootToJson(StrictObjectField root) throws JSONException {
        return fillObject(new JSONObject(), root.getFields());
    }

    private JSONObject groupToJson(FreeObjectField group) throws JSONException {
        return fillObject(new JSONObject(), group.getFields());
    }
}
