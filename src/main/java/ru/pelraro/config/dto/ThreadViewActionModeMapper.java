/*
 * Maps the action mode string by exact, case-sensitive match: "functions" and "all" select their
 * modes, and anything else, including "ALL", gives NOTHING. A null type throws
 * NullPointerException from the String switch.
 */
package ru.pelraro.config.dto;

import ru.pelraro.config.Configuration;

public class ThreadViewActionModeMapper {
    public Configuration.ThreadViewActionMode toThreadViewActionMode(String type) {
        switch (type) {
            case "functions":
                return Configuration.ThreadViewActionMode.FUNCTIONS;
            case "all":
                return Configuration.ThreadViewActionMode.ALL;
            default:
                return Configuration.ThreadViewActionMode.NOTHING;
        }
    }


}
