/*
 * Parses strings into PayFromLetterPlate values with PayFromLetterPlate.from, keeping the input
 * order.
 */
package ru.pelraro.config.dto;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.content.PayFromLetterPlate;

public class PayFromLetterPlateMapper {
    public List<PayFromLetterPlate> toPayFromLetterPlates(List<String> strings) {
        List<PayFromLetterPlate> payFromLetterPlates = new ArrayList<>(strings.size());
        for (String stringPlate : strings) {
            final PayFromLetterPlate payFromLetterPlate = PayFromLetterPlate.from(stringPlate);
            // Strings that from maps to null are dropped, so the result can be shorter than the
            // input; for example, three strings with one rejected give two plates.
            if (payFromLetterPlate != null) {
                payFromLetterPlates.add(payFromLetterPlate);
            }
        }
        return payFromLetterPlates;
    }
}
