/*
 * Builds the editable settings model and saves edited settings. buildSettingsCommand takes the
 * default flex settings tree and writes into it the differences from the current mail app
 * configuration. The comparison uses the source of the SETTINGS physical configuration if one
 * exists, or a fresh AppConfigSourceImpl otherwise. applySettings reads the stored settings file
 * and passes both the old and new JSON to SaveSettingsCommand, which runs through the request
 * arbiter and yields a future of its boolean outcome.
 */
package ru.pelraro.ui.configuration;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Pair;

import java.util.List;

import org.json.JSONObject;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.config.SaveSettingsCommand;
import ru.pelraro.config.dto.ProfileReference;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.flexsettings.model.StrictObjectField;
import ru.pelraro.mailapp.AppConfigSourceImpl;
import ru.pelraro.mailapp.AppConfigSource;
import ru.pelraro.mailapp.MailFlexSettings;
import ru.pelraro.mailapp.SettingsDiffWriter;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.util.AppFileStore;

public class SettingsApplier {

    private final Context context;

    public SettingsApplier(Context context) {
        this.context = context;
    }

    public StrictObjectField buildSettingsCommand() {
        StrictObjectField settingsCommand = MailFlexSettings.buildFlexSettings().asStrictObjectField();
        Configuration configuration = ConfigurationProvider.getProvider(context).getConfiguration();
        List<Pair<ConfigurationType, ProfileReference>> physicalConfigurations = configuration.getConfigurations();
        SettingsDiffWriter.writeSettingsDiff(settingsCommand, configuration.getMailApp(), findSettingsDescriptor(physicalConfigurations));
        return settingsCommand;
    }

    public ObservableFuture<Boolean> applySettings(String settings) {
        String currentSettings = AppFileStore.from(context).readFile(ConfigurationType.SETTINGS.getFileName());
        return new SaveSettingsCommand(context, settings, currentSettings).execute(RequestArbiter.from(context));
    }

    /**
     * Saves an empty JSON object, "{}", through the same path as applySettings.
     */
    public ObservableFuture<Boolean> applyEmptySettings() {
        return applySettings(new JSONObject().toString());
    }

    /**
     * Returns the account of the first SETTINGS entry. When there is none, it falls back to a new
     * default source, so the result is never null.
     */
    @NonNull
    private AppConfigSource findSettingsDescriptor(List<Pair<ConfigurationType, ProfileReference>> physicalConfigurations) {
        for (Pair<ConfigurationType, ProfileReference> pair : physicalConfigurations) {
            if (pair.first == ConfigurationType.SETTINGS) {
                return pair.second.getAccount();
            }
        }
        return new AppConfigSourceImpl();
    }
}
