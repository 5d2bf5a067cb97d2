/*
 * Reads the translations file and builds Translations from the string resources in its
 * configuration JSON. The content goes through the same ConfigParser used for configuration files,
 * but with a reporter that discards errors; JSON or required-field failures yield null.
 */
package ru.pelraro.config.translation;

import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.config.NoOpConfigParsingErrorReporter;
import ru.pelraro.config.dto.StringResEntryMapper;
import ru.pelraro.data.cmd.fs.ReadFileCommand;
import ru.pelraro.mailapp.AppConfigSourceImpl;
import ru.pelraro.mailapp.ConfigParser;
import ru.pelraro.mailapp.RequiredFieldException;

public class ReadTranslationsFromDiskCommand extends ReadFileCommand {

    public ReadTranslationsFromDiskCommand(String path){
        super(path);
    }

    @Nullable
    @Override
    protected Object parseContent(String content) {
        return parseTranslations(content);
    }

    @Nullable
    protected Translations parseTranslations(String json) {
        AppConfigSourceImpl config;

        try {
            JSONObject root = new JSONObject(json);

            ConfigParser configParser = new ConfigParser(new NoOpConfigParsingErrorReporter());

            config = configParser.parse(root);
        } catch (JSONException | RequiredFieldException e) {
            // an unparsable file yields no translations
            return null;
        }

        StringResEntryMapper mapper = new StringResEntryMapper();
        // Only the strings under features and resources are kept, mapped to StringResEntry items,
        // and the locale is left null.
        return new Translations(mapper.toStringResEntries(config.getFeatures().getResources().getStrings()), null);
    }
}
