/*
 * Walks a JSON object key by key and hands each value to a public one-argument setter found by
 * reflection, after converting it to that setter's declared parameter type. parse builds the root
 * AppConfigSourceImpl and starts fill, and fill resolves the setter and calls convert. convert
 * recurses into lists and maps, and into interface-typed values through newImplementation and a
 * nested fill. Every value carries a dotted path that starts at the AppConfigSource simple name
 * and is used in logs and in reports to the RestoreListener. The parser keeps no state but the
 * listener, so one instance serves any number of parses.
 */
package ru.pelraro.mailapp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.util.log.Log;

/**
 * Reads a configuration JSON into an AppConfigSourceImpl. Each key fills the value of the same name
 * (snake_case keys name camelCase values, an is_ prefix dropped where the value has none); the
 * "config" object fills the feature block and "config_v" the config version. A value of
 * the wrong type is left at its default and reported to the RestoreListener; keys the config does
 * not know are skipped.
 */
public class ConfigParser {

    private static final Log LOG = Log.getLog(ConfigParser.class);

    private static final String KEY_CONFIG = "config";

    private static final String KEY_CONFIG_VERSION = "config_v";

    private static final String IS_PREFIX = "is_";

    /**
     * Receives every value that fails conversion, on the parsing thread, once per rejected key at
     * whatever nesting level the key sits.
     */
    private final RestoreListener mListener;

    public ConfigParser(RestoreListener listener) {
        mListener = listener;
    }

    public AppConfigSourceImpl parse(JSONObject json) throws JSONException, RequiredFieldException {
        // Only "config" is checked up front; a missing "config_v" just leaves the version at its
        // default.
        if (!json.has(KEY_CONFIG)) {
            throw new RequiredFieldException(KEY_CONFIG);
        }
        AppConfigSourceImpl result = new AppConfigSourceImpl();
        // The root path is the interface's simple name, so reports read like
        // AppConfigSource.config.someKey.
        fill(result, json, AppConfigSource.class.getSimpleName());
        return result;
    }

    private void fill(Object target, JSONObject json, String path) throws JSONException {
        // Keys are handled in the order JSONObject.keys yields them, and each key stands alone, so
        // a bad value stops only its own key.
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // For a nested key such as mail_sync-period this looks for setMailSyncPeriod;
            // memberName's special cases apply only on the root object.
            Method setter = findSetter(target.getClass(), memberName(target, key));
            if (setter == null && key.startsWith(IS_PREFIX)) {
                // is_keyboard_open fills keyboardOpen: the value names drop the is_ of a key.
                setter = findSetter(target.getClass(), toCamelCase(key.substring(IS_PREFIX.length())));
            }
            if (setter == null) {
                LOG.d("Unknown config field " + path + "." + key);
                continue;
            }
            try {
                // Only the first parameter's generic type drives conversion, which is how List and
                // Map element types become known.
                setter.invoke(target, convert(setter.getGenericParameterTypes()[0], json.get(key), path + "." + key));
            } catch (WrongTypeException e) {
                mListener.onRestoreRequested(path + "." + key, key, e.getMessage());
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException("Cannot set " + path + "." + key, e);
            }
        }
    }

    private Object convert(Type type, Object raw, String path) throws JSONException, WrongTypeException {
        // JSON null is rejected for every type, so null never overwrites a default.
        if (raw == JSONObject.NULL) {
            throw new WrongTypeException("null value");
        }
        Class<?> rawClass = rawClass(type);
        if (rawClass == String.class) {
            if (raw instanceof JSONObject || raw instanceof JSONArray) {
                throw new WrongTypeException("string expected");
            }
            // Numbers and booleans are accepted as their text, so 5 becomes "5" and true becomes
            // "true".
            return String.valueOf(raw);
        }
        if (rawClass == Boolean.class || rawClass == boolean.class) {
            if (raw instanceof Boolean) {
                return raw;
            }
            // Strings are accepted in any case, so "TRUE" gives true, while "yes" or 1 is
            // rejected.
            if ("true".equalsIgnoreCase(String.valueOf(raw)) || "false".equalsIgnoreCase(String.valueOf(raw))) {
                return Boolean.valueOf(String.valueOf(raw));
            }
            throw new WrongTypeException("boolean expected");
        }
        // Other primitives such as char also land here, and toNumber rejects them as unsupported.
        if (Number.class.isAssignableFrom(rawClass) || rawClass.isPrimitive()) {
            return toNumber(rawClass, raw);
        }
        if (rawClass == List.class) {
            if (!(raw instanceof JSONArray)) {
                throw new WrongTypeException("array expected");
            }
            JSONArray array = (JSONArray) raw;
            // Each element is converted with its own indexed path, such as
            // AppConfigSource.config.items[2], which nested fills use in their reports.
            Type itemType = ((ParameterizedType) type).getActualTypeArguments()[0];
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(itemType, array.get(i), path + "[" + i + "]"));
            }
            return list;
        }
        if (rawClass == Map.class) {
            if (!(raw instanceof JSONObject)) {
                throw new WrongTypeException("object expected");
            }
            JSONObject object = (JSONObject) raw;
            // The keys stay strings and only the second type argument drives conversion;
            // LinkedHashMap keeps the JSON iteration order.
            Type valueType = ((ParameterizedType) type).getActualTypeArguments()[1];
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, convert(valueType, object.get(key), path + "." + key));
            }
            return map;
        }
        if (rawClass.isInterface()) {
            if (!(raw instanceof JSONObject)) {
                throw new WrongTypeException("object expected");
            }
            // The nested fill reports its own bad keys, so a partly filled object is still
            // returned and set.
            Object value = newImplementation(rawClass, (JSONObject) raw);
            fill(value, (JSONObject) raw, path);
            return value;
        }
        throw new WrongTypeException("unsupported type " + rawClass.getName());
    }

    private static Object toNumber(Class<?> numberClass, Object raw) throws WrongTypeException {
        Number number;
        if (raw instanceof Number) {
            number = (Number) raw;
        } else {
            try {
                // Numeric strings are parsed as double first, so both "12" and "12.0" fill an int.
                number = Double.valueOf(String.valueOf(raw));
            } catch (NumberFormatException e) {
                throw new WrongTypeException("number expected");
            }
        }
        if (numberClass == Integer.class || numberClass == int.class) {
            // Narrowing truncates: 1.9 for an int gives 1.
            return number.intValue();
        } else if (numberClass == Long.class || numberClass == long.class) {
            return number.longValue();
        } else if (numberClass == Float.class || numberClass == float.class) {
            return number.floatValue();
        } else if (numberClass == Double.class || numberClass == double.class) {
            return number.doubleValue();
        }
        // Reached for short, byte and char.
        throw new WrongTypeException("unsupported number " + numberClass.getName());
    }

    /**
     * The AppConfigSourceImpl class that implements the interface: every config interface has one. Where
     * several kinds implement it (the plate rules), the kind whose values the object's keys name
     * the most is taken, and of those the one with the fewest values.
     */
    private static Object newImplementation(Class<?> configInterface, JSONObject json) {
        List<Class<?>> implementations = new ArrayList<>();
        // Candidates are the concrete classes nested at any depth inside AppConfigSourceImpl that
        // implement the interface.
        findImplementations(AppConfigSourceImpl.class, configInterface, implementations);
        Class<?> implementation = null;
        // Starting at -1 makes the first candidate win even when it matches no key.
        int bestMatches = -1;
        int bestSize = 0;
        for (Class<?> candidate : implementations) {
            int matches = 0;
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                // Matching uses the plain camelCase name, without the is_ fallback that fill
                // applies.
                if (findSetter(candidate, toCamelCase(keys.next())) != null) {
                    matches++;
                }
            }
            int size = countSetters(candidate);
            // Example: A matches 3 keys with 10 setters and B matches 3 with 6, so B is taken. On
            // a full tie the earlier candidate stays, because size must be strictly smaller.
            if (matches > bestMatches || (matches == bestMatches && size < bestSize)) {
                implementation = candidate;
                bestMatches = matches;
                bestSize = size;
            }
        }
        if (implementation == null) {
            throw new IllegalStateException("No implementation of " + configInterface.getName());
        }
        try {
            // Class.newInstance needs an accessible no-argument constructor.
            return implementation.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot create " + implementation.getName(), e);
        }
    }

    private static void findImplementations(Class<?> container, Class<?> configInterface, List<Class<?>> result) {
        for (Class<?> nested : container.getDeclaredClasses()) {
            // The check rejects interfaces and abstract classes because the winner is instantiated
            // later, and the recursion below reaches deeper nesting.
            if (configInterface.isAssignableFrom(nested) && !nested.isInterface() && !Modifier.isAbstract(nested.getModifiers())) {
                result.add(nested);
            }
            findImplementations(nested, configInterface, result);
        }
    }

    private static int countSetters(Class<?> targetClass) {
        int count = 0;
        // getMethods includes inherited public setters, so the size counts the whole public
        // surface.
        for (Method method : targetClass.getMethods()) {
            if (method.getName().startsWith("set") && method.getParameterTypes().length == 1) {
                count++;
            }
        }
        return count;
    }

    /**
     * The top-level "config" object fills the feature block and "config_v" the config version; every
     * other key fills the value named by its camelCase form.
     */
    private static String memberName(Object target, String key) {
        if (target instanceof AppConfigSourceImpl && KEY_CONFIG.equals(key)) {
            return "features";
        }
        if (target instanceof AppConfigSourceImpl && KEY_CONFIG_VERSION.equals(key)) {
            return "configVersion";
        }
        return toCamelCase(key);
    }

    private static Method findSetter(Class<?> targetClass, String name) {
        // Example: "keyboardOpen" gives setKeyboardOpen. The first one-argument public method of
        // that name is returned, so overloads are not told apart.
        String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : targetClass.getMethods()) {
            if (method.getName().equals(setterName) && method.getParameterTypes().length == 1) {
                return method;
            }
        }
        return null;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return (Class<?>) type;
    }

    private static String toCamelCase(String key) {
        StringBuilder result = new StringBuilder(key.length());
        boolean upper = false;
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            // A separator is dropped and capitalises the next character only when something
            // precedes it: "is_keyboard_open" gives "isKeyboardOpen", "_foo" gives "foo" and
            // "a--b" gives "aB".
            if (c == '_' || c == '-') {
                upper = result.length() > 0;
            } else {
                result.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return result.toString();
    }

    /**
     * Checked and private, so a conversion failure can only end in fill's catch, where its message
     * becomes the reason passed to the listener.
     */
    private static class WrongTypeException extends Exception {
        WrongTypeException(String message) {
            super(message);
        }
    }
}
