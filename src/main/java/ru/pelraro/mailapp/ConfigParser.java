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
 * Reads a configuration JSON into an AppConfig2. Each key fills the value of the same name
 * (snake_case keys name camelCase values); the "config" object fills the feature block. A value of
 * the wrong type is left at its default and reported to the RestoreListener; keys the config does
 * not know are skipped.
 */
public class ConfigParser {

    private static final Log LOG = Log.getLog(ConfigParser.class);

    private static final String KEY_CONFIG = "config";

    private final RestoreListener mListener;

    public ConfigParser(RestoreListener listener) {
        mListener = listener;
    }

    public AppConfig2 parse(JSONObject json) throws JSONException, RequiredFieldException {
        if (!json.has(KEY_CONFIG)) {
            throw new RequiredFieldException(KEY_CONFIG);
        }
        AppConfig2 result = new AppConfig2();
        fill(result, json, AppConfigSource.class.getSimpleName());
        return result;
    }

    private void fill(Object target, JSONObject json, String path) throws JSONException {
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String name = target instanceof AppConfig2 && KEY_CONFIG.equals(key) ? "features" : toCamelCase(key);
            Method setter = findSetter(target.getClass(), name);
            if (setter == null) {
                LOG.d("Unknown config field " + path + "." + key);
                continue;
            }
            try {
                setter.invoke(target, convert(setter.getGenericParameterTypes()[0], json.get(key), path + "." + key));
            } catch (WrongTypeException e) {
                mListener.onRestoreRequested(path + "." + key, key, e.getMessage());
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException("Cannot set " + path + "." + key, e);
            }
        }
    }

    private Object convert(Type type, Object raw, String path) throws JSONException, WrongTypeException {
        if (raw == JSONObject.NULL) {
            throw new WrongTypeException("null value");
        }
        Class<?> rawClass = rawClass(type);
        if (rawClass == String.class) {
            if (raw instanceof JSONObject || raw instanceof JSONArray) {
                throw new WrongTypeException("string expected");
            }
            return String.valueOf(raw);
        }
        if (rawClass == Boolean.class || rawClass == boolean.class) {
            if (raw instanceof Boolean) {
                return raw;
            }
            if ("true".equalsIgnoreCase(String.valueOf(raw)) || "false".equalsIgnoreCase(String.valueOf(raw))) {
                return Boolean.valueOf(String.valueOf(raw));
            }
            throw new WrongTypeException("boolean expected");
        }
        if (Number.class.isAssignableFrom(rawClass) || rawClass.isPrimitive()) {
            return toNumber(rawClass, raw);
        }
        if (rawClass == List.class) {
            if (!(raw instanceof JSONArray)) {
                throw new WrongTypeException("array expected");
            }
            JSONArray array = (JSONArray) raw;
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
            Object value = newImplementation(rawClass);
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
                number = Double.valueOf(String.valueOf(raw));
            } catch (NumberFormatException e) {
                throw new WrongTypeException("number expected");
            }
        }
        if (numberClass == Integer.class || numberClass == int.class) {
            return number.intValue();
        } else if (numberClass == Long.class || numberClass == long.class) {
            return number.longValue();
        } else if (numberClass == Float.class || numberClass == float.class) {
            return number.floatValue();
        } else if (numberClass == Double.class || numberClass == double.class) {
            return number.doubleValue();
        }
        throw new WrongTypeException("unsupported number " + numberClass.getName());
    }

    /**
     * The AppConfig2 class that implements the interface: every config interface has one.
     */
    private static Object newImplementation(Class<?> configInterface) {
        Class<?> implementation = findImplementation(AppConfig2.class, configInterface);
        if (implementation == null) {
            throw new IllegalStateException("No implementation of " + configInterface.getName());
        }
        try {
            return implementation.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot create " + implementation.getName(), e);
        }
    }

    private static Class<?> findImplementation(Class<?> container, Class<?> configInterface) {
        for (Class<?> nested : container.getDeclaredClasses()) {
            if (configInterface.isAssignableFrom(nested) && !nested.isInterface() && !Modifier.isAbstract(nested.getModifiers())) {
                return nested;
            }
            Class<?> deeper = findImplementation(nested, configInterface);
            if (deeper != null) {
                return deeper;
            }
        }
        return null;
    }

    private static Method findSetter(Class<?> targetClass, String name) {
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
            if (c == '_' || c == '-') {
                upper = result.length() > 0;
            } else {
                result.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return result.toString();
    }

    private static class WrongTypeException extends Exception {
        WrongTypeException(String message) {
            super(message);
        }
    }
}
