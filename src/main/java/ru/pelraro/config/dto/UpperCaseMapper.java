/*
 * Returns a new collection holding each string of the list upper-cased with an English locale, in
 * list order.
 */
package ru.pelraro.config.dto;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Transformer;

public class UpperCaseMapper {

    public Collection<String> toUpperCase(List<String> list) {
        return CollectionUtils.collect(list, new Transformer() {
            @Override
            public Object transform(Object input) {
                return upper((String) input);
            }

            public String upper(String input) {
                // Locale.ENGLISH keeps the result independent of the device locale, such as
                // Turkish rules that map i to a dotted capital; a null element throws
                // NullPointerException.
                return input.toUpperCase(Locale.ENGLISH);
            }
        });
    }
}
