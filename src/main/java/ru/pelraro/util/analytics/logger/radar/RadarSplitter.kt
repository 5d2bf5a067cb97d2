/*
 * Packs radar events into JSON array strings for sending in chunks. Each event becomes a small
 * object, and events are appended to the current array until its URL-encoded UTF-8 size passes
 * 61440 bytes; then the array without that event is emitted and a new one starts with it.
 */
package ru.pelraro.util.analytics.logger.radar

import org.json.JSONArray
import org.json.JSONObject
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.Charset

@LogConfig(logLevel = Level.D, logTag = "RadarSplitter")
object RadarSplitter {
    private val log = Log.getLog(RadarSplitter::class.java)

    @JvmStatic
    fun split(events: Collection<RadarEvent>): List<String> {
        if (events.isEmpty()) {
            return emptyList()
        }

        var currentEvents = JSONArray()
        val result = arrayListOf<String>()

        events.forEach { event ->
            val json = toJson(event)
            currentEvents.put(json)
            // The whole array is re-serialized and encoded for each added event, so the size
            // includes brackets, commas and escaping; URL-encoded text is ASCII, so bytes equal
            // characters.
            var length = utf8Length(currentEvents)
            // start a new chunk once the encoded size exceeds the limit
            if (length > 61440) {
                currentEvents.remove(currentEvents.length() - 1)
                result.add(currentEvents.toString())
                currentEvents = JSONArray()
                currentEvents.put(json)
            }
        }

        if (currentEvents.length() > 0) {
            result.add(currentEvents.toString())
        }

        return result
    }

    private fun toJson(event: RadarEvent): JSONObject {
        val result = JSONObject()
        try {
            result.put("t", event.name)
            result.put("v", "1")
            val dimensionsJson = JSONObject()
            event.params.forEach { (key, value) -> dimensionsJson.put(key, value) }
            // The parameter object is wrapped in quotes and URL-encoded; if a put throws, the
            // error is logged and the partly filled object is still returned.
            result.put("dwh", URLEncoder.encode("\"" + dimensionsJson.toString() + "\"", "UTF-8"))
        } catch (e: Exception) {
            log.e("Radar splitting failed!", e)
        }
        return result
    }

    private fun utf8Length(json: JSONArray): Int {
        return try {
            val jsonString = URLEncoder.encode(json.toString(), "UTF-8")
            val bytes = jsonString.toByteArray(Charset.forName("UTF-8"))
            bytes.size
        } catch (e: UnsupportedEncodingException) {
            log.e("Encoding failed", e)
            // Returning 0 keeps the size under the limit, so no split happens when encoding fails.
            0
        }

    }
}
