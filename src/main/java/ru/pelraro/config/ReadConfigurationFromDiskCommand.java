/*
 * File-read command that turns a configuration file's JSON text into a ProfileReference.
 * ReadFileCommand passes the file content to parseContent, which parses it with a ConfigParser
 * whose errors go to a reporter bound to the context. The returned reference keeps both the parsed
 * configuration and the raw JSON.
 */
package ru.pelraro.config;

import android.content.Context;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.config.dto.ProfileReference;
import ru.pelraro.config.dto.ProfileReferenceImpl;
import ru.pelraro.data.cmd.fs.ReadFileCommand;
import ru.pelraro.mailapp.AppConfigSourceImpl;
import ru.pelraro.mailapp.ConfigParser;
import ru.pelraro.mailapp.RequiredFieldException;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ReadConfigurationFromDiskCommand")
public class ReadConfigurationFromDiskCommand extends ReadFileCommand {

    private static final Log LOG = Log.getLog(ReadConfigurationFromDiskCommand.class);

    private Context context;

    public ReadConfigurationFromDiskCommand(Context context, String path){
        super(path);
        this.context = context;
    }

    @Nullable
    @Override
    protected Object parseContent(String content) {
        return parseConfiguration(content);
    }

    @Nullable
    protected ProfileReference parseConfiguration(String json) {
        AppConfigSourceImpl config;

        try {
            JSONObject root = new JSONObject(json);

            ConfigParser configParser = new ConfigParser(new ConfigParsingErrorReporter(context));

            config = configParser.parse(root);
        } catch (JSONException | RequiredFieldException e) {
            LOG.e("Unable to parse json configuration from disk", e);
            return null;
        }

        return new ProfileReferenceImpl(config, json);
    }
}
