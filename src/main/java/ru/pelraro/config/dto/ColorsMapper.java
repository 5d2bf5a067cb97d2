/*
 * Parses four optional color strings from a ColorSource into a Configuration.MutableIntegers.
 * Title goes to slot three, text to slot two, button to slot one and link to slot four. Null or
 * empty strings leave their slot untouched, so that slot keeps whatever MutableIntegers holds by
 * default.
 */
package ru.pelraro.config.dto;

import android.graphics.Color;
import android.text.TextUtils;

import ru.pelraro.config.Configuration;

public class ColorsMapper {

    public Configuration.MutableIntegers mapColors(ColorSource colors) {
        Configuration.MutableIntegers mutableIntegers = new Configuration.MutableIntegers();
        final Integer titleColor = parseColor(colors.getTitleColor());
        if (titleColor != null) {
            mutableIntegers.setThird(titleColor);
        }

        final Integer textColor = parseColor(colors.getTextColor());
        if (textColor != null) {
            mutableIntegers.setSecond(textColor);
        }

        final Integer buttonColor = parseColor(colors.getButtonColor());
        if (buttonColor != null) {
            mutableIntegers.setFirst(buttonColor);
        }

        final Integer linkColor = parseColor(colors.getLinkColor());
        if (linkColor != null) {
            mutableIntegers.setFourth(linkColor);
        }
        return mutableIntegers;
    }

    /**
     * Returns null for null or empty input so the caller skips the slot; any other string goes to
     * Color.parseColor, which throws IllegalArgumentException if it cannot parse it.
     */
    private Integer parseColor(String color) {
        return TextUtils.isEmpty(color) ? null : Color.parseColor(color);
    }

    /**
     * Source of raw color strings; ScreenColorsAdapter and ThemeColorsAdapter implement it over
     * two different config sections.
     */
    public interface ColorSource {
        String  getTitleColor();
        String  getTextColor();
        String  getButtonColor();
        String  getLinkColor();
    }
}
