/*
 * Kotlin extension forms of the JsonUtils readers for reading JSONObject values with a default or
 * null.
 */
package ru.pelraro.utils

import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads values of server JSON like JsonUtils: a missing key or a null value gives the default.
 */
fun JSONObject.getStringOrDefault(key: String, defaultValue: String?): String? =
        if (has(key) && !isNull(key)) optString(key, defaultValue) else defaultValue

/**
 * A value that cannot be read as an int also gives the default.
 */
fun JSONObject.getIntOrDefault(key: String, defaultValue: Int): Int =
        JsonUtils.get(this, key, defaultValue)

/**
 * The array under the key, or null if there is none.
 */
fun JSONObject.getJSONArrayOrNull(key: String): JSONArray? = JsonUtils.optJsonArray(this, key)
