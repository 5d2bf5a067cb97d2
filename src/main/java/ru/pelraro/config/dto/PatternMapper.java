/*
 * Compiles a regex string, throwing PatternSyntaxException on bad syntax, unlike ThreadMetaMapper.
 */
package ru.pelraro.config.dto;

import java.util.regex.Pattern;

public class PatternMapper {
    public Pattern compile(String pattern) {
        return Pattern.compile(pattern);
    }
}
