/*
 * Compiles each HTTP request filter string from the feature flags into a regex Pattern, keeping
 * config order.
 */
package ru.pelraro.config.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import ru.pelraro.mailapp.AppConfigSource.FeatureFlags;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "DTOSendHttpRequestAnalyticEventsFilterMapper")
public class AnalyticEventsFilterMapper {

    private final static Log log = Log.getLog(AnalyticEventsFilterMapper.class);

    public List<Pattern> parsePatterns(FeatureFlags dto) {
        List<Pattern> patterns = new ArrayList<>();
        for (String regex : dto.getSendHttpRequestFilters()) {
            try {
                patterns.add(Pattern.compile(regex));
            } catch (PatternSyntaxException ex) {
                // An invalid regex is only logged and skipped, so the result can be shorter than
                // the input, or empty when no filter compiles.
                log.e("Could not parse pattern " + regex);
            }
        }
        return patterns;
    }
}
