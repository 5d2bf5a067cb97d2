/*
 * Compiles each string value into a Pattern under the same key in a new HashMap. One invalid
 * pattern throws PatternSyntaxException, and no partial map is returned.
 */
package ru.pelraro.config.dto;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class PatternMapMapper {
    public Map<String, Pattern> compilePatterns(Map<String, String> patterns) {
        Map<String, Pattern> result = new HashMap<>();
        for (Map.Entry<String, String> entry : patterns.entrySet()) {
            result.put(entry.getKey(), Pattern.compile(entry.getValue()));
        }
        return result;
    }
}
