/*
 * Reads a configuration JSON file from the app assets, named by the command's parameter, and
 * parses it. It returns a profile reference holding both the parsed config and the raw text.
 * Reading runs on the FILE_IO executor. An unreadable file, empty text, malformed JSON or a
 * missing required field gives a null result instead of an exception.
 */
package ru.pelraro.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.config.dto.ProfileReference;
import ru.pelraro.config.dto.ProfileReferenceImpl;
import ru.pelraro.mailapp.AppConfigSourceImpl;
import ru.pelraro.mailapp.ConfigParser;
import ru.pelraro.mailapp.RequiredFieldException;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.utils.AssetReader;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "LoadEtalonConfiguration")
public class LoadEtalonConfigurationCommand extends Command<String, ProfileReference> {

    private final static Log LOG = Log.getLog(LoadEtalonConfigurationCommand.class);

    private final Context context;

    public LoadEtalonConfigurationCommand(Context context, String assetFileName) {
        super(assetFileName);
        this.context = context;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getExecutor("FILE_IO");
    }

    @Nullable
    @Override
    protected ProfileReference onExecute(CommandContext context) {
        return loadConfiguration(context);
    }

    @Nullable
    protected ProfileReference loadConfiguration(CommandContext context) {
        String rawConfigJson = readAssetFile();
        // Null or empty text, including the null that an IO failure in readAssetFile returns,
        // stops here before parsing.
        if (TextUtils.isEmpty(rawConfigJson)) {
            return null;
        }
        return parseConfiguration(rawConfigJson);
    }

    @Nullable
    private String readAssetFile() {
        try {
            return AssetReader.read(context, getParams());
        } catch (IOException e) {
            LOG.e("Unable to read configuration from assets", e);
            return null;
        }
    }

    @Nullable
    private ProfileReference parseConfiguration(String rawConfigJson) {
        try {
            JSONObject json = new JSONObject(rawConfigJson);
            // Field problems the parser reports go to ConfigParsingErrorReporter for analytics;
            // JSON errors and missing required fields are caught below and give null.
            ConfigParser parser = new ConfigParser(new ConfigParsingErrorReporter(context));
            AppConfigSourceImpl config = parser.parse(json);
            // Keeps the raw JSON alongside the parsed config.
            return new ProfileReferenceImpl(config, rawConfigJson);
        } catch (JSONException | RequiredFieldException e) {
            LOG.e("Unable to parse json configuration from assets", e);
            return null;
        }
    }
}
