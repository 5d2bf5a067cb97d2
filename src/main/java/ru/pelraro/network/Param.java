/*
 * Field annotation that tells request-building code how to expose a field as parameters, including
 * which Type converts the value. Each Type builds a fresh list of ParamNameValuePair objects from
 * a single value. PARENT_OBJECT reuses COMPLEX_OBJECT and then packs its pairs into one JSON
 * string under the field's name.
 */
package ru.pelraro.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Param {
    String name() default "";

    HttpMethod method() default HttpMethod.GET;

    String defaultValue() default "";

    boolean required() default false;

    Type type() default Type.STRING;

    /**
     * Takes the value from the getter named by getterName instead of the field itself.
     */
    boolean useGetter() default false;

    String getterName() default "";

    enum Type {
        STRING {
            @Override
            public List<NameValuePair> parse(String name, Object value) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // One pair with the default index of zero; a null value becomes the text "null"
                // through String.valueOf.
                params.add(new ParamNameValuePair(name, String.valueOf(value)));
                return params;
            }
        },
        COLLECTION {
            @Override
            public List<NameValuePair> parse(final String name, Object value) {
                // Arrays, including primitive ones, go through reflection; any other value must be
                // a Collection or the cast fails.
                if (value.getClass().isArray()) {
                    return parseArray(name, value);
                }
                return parseCollection(name, (Collection<?>) value);
            }

            private List<NameValuePair> parseArray(String name, Object value) {
                List<NameValuePair> itemsList = new ArrayList<NameValuePair>();
                int arrayLength = Array.getLength(value);
                for (int i = 0; i < arrayLength; i++) {
                    String itemValue = String.valueOf(Array.get(value, i));
                    // Each item keeps its position as the pair index, so int[]{7, 9} under "ids"
                    // yields ids=7 at index 0 and ids=9 at index 1, which keeps the pairs distinct
                    // under ParamNameValuePair equality.
                    itemsList.add(new ParamNameValuePair(name, itemValue, i));
                }
                return itemsList;
            }

            private List<NameValuePair> parseCollection(String name, final Collection<?> value) {
                List<NameValuePair> itemsList = new ArrayList<NameValuePair>();
                int i = 0;
                // Indices follow the collection's iteration order.
                for (Object object : value) {
                    itemsList.add(new ParamNameValuePair(name, String.valueOf(object), i++));
                }
                return itemsList;
            }

        },
        COMPLEX_OBJECT {
            @Override
            List<NameValuePair> parse(String name, Object value) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The field name is not used here: map keys become the parameter names, and a
                // value that is neither a Map nor a ParamsProvider yields an empty list.
                if (value instanceof Map) {
                    final Map<?, ?> map = (Map<?, ?>) value;
                    for (Map.Entry<?, ?> entry : map.entrySet()) {
                        params.add(new ParamNameValuePair(String.valueOf(entry.getKey()),
                                String.valueOf(entry.getValue())
                        ));
                    }
                } else if (value instanceof ParamsProvider) {
                    params.addAll(((ParamsProvider) value).createParams());
                }
                return params;
            }
        },

        PARENT_OBJECT{
            @Override
            List<NameValuePair> parse(String name, Object value){
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                JSONObject resultValue = new JSONObject();
                try {
                    // Later pairs with the same name overwrite earlier ones in the JSON object,
                    // and every value is stored as a string, so a map {a=1} under "filter" becomes
                    // filter={"a":"1"}.
                    List<NameValuePair> pairList = COMPLEX_OBJECT.parse(name, value);
                    for ( NameValuePair pair : pairList){
                        resultValue.put(pair.getName(), pair.getValue());
                    }
                } catch (JSONException e) {
                    // A JSON failure drops the parameter entirely rather than sending a partial
                    // object.
                    return params;
                }
                params.add(new ParamNameValuePair(name, resultValue.toString()));
                return params;
            }
        };

        abstract List<NameValuePair> parse(String name, Object value);
    }
}
