/*
 * Parses license date strings in day.month.year form into a Date. Empty or null input returns null
 * without logging; text that fails to parse is logged as a warning and also returns null.
 */
package ru.pelraro.config.dto;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "DTOLicenseDateMapper")
public class LicenseDateMapper {

    private static final Log log = Log.getLog(LicenseDateMapper.class);

    /**
     * Each mapper instance holds its own formatter, which uses the default locale and time zone.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

    public Date parseLicenseDate(String source) {
        try {
            if (!TextUtils.isEmpty(source)) {
                return dateFormat.parse(source);
            }
        } catch (ParseException e) {
            log.w("Cannot parse license date", e);
        }
        return null;
    }
}
