/*
 * Wraps each string of a list in a Configuration.LowerCaseKey, keeping the order and any
 * duplicates.
 */
package ru.pelraro.config.dto;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.config.Configuration;

public class NamesMapper {

    public List<Configuration.LowerCaseKey> toNames(List<String> lowerCaseValues) {
        // The list is sized to the input so it never grows, and a null input list throws
        // NullPointerException.
        List<Configuration.LowerCaseKey> newValue = new ArrayList<>(lowerCaseValues.size());
        for (String lowerCaseValue : lowerCaseValues) {
            newValue.add(new Configuration.LowerCaseKey(lowerCaseValue));
        }
        return newValue;
    }
}
