/*
 * Holds one event's name and parameters for the store to write and the upload to send.
 */
package ru.pelraro.util.analytics.logger.radar;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One detailed analytics event kept for the radar upload: its name and its parameters.
 */
public class RadarEvent {

    private final String name;
    private final Map<String, String> params;

    public RadarEvent(String name, Map<String, String> params) {
        this.name = name;
        // Copies the map in its own iteration order and wraps it read-only, so later changes to
        // the caller's map never reach the event; a null map throws here.
        this.params = Collections.unmodifiableMap(new LinkedHashMap<>(params));
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "RadarEvent{" + name + ", " + params + '}';
    }
}
