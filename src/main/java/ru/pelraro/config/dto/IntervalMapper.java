package ru.pelraro.config.dto;

public class IntervalMapper {
    // Minutes to seconds, at least 900 seconds; non-positive values give 0
    public int toSeconds(Integer optionalDuration) {
        int duration = 0;
        if (optionalDuration > 0) {
            duration = Math.max(900, optionalDuration * 60);
        }
        return duration;
    }
}
