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
import ru.pelraro.config.dto.ConfigurationDescriptorHolder;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.flexsettings.field.SettingsField;
import ru.pelraro.mailapp.EmptySettingsDescriptor;
import ru.pelraro.mailapp.SettingsDescriptor;
import ru.pelraro.mailapp.SettingsFieldBinder;
import ru.pelraro.mailapp.SettingsFieldFactory;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.util.AppFileStore;

/**
 * Builds the settings editor tree and saves edited settings for the SETTINGS configuration.
 */
public class SettingsApplier {

    private final Context context;

    public SettingsApplier(Context context) {
        this.context = context;
    }

    public SettingsField buildSettingsCommand() {
        SettingsField settingsCommand = SettingsFieldFactory.create();
        Configuration configuration = ConfigurationProvider.getProvider(context).getConfiguration();
        List<Pair<ConfigurationType, ConfigurationDescriptorHolder>> physicalConfigurations = configuration.getPhysicalConfigurations();
        // The raw settings values are bound to the fields through the descriptor, so the fields
        // show what is stored now.
        SettingsFieldBinder.bind(settingsCommand.getFields(), configuration.getRawSettings(), findSettingsDescriptor(physicalConfigurations));
        return settingsCommand;
    }

    public ObservableFuture<Boolean> applySettings(String settings) {
        // The current stored settings file is read and passed along with the new text, so the save
        // command sees both the old and the new settings.
        String currentSettings = AppFileStore.from(context).readFile(ConfigurationType.SETTINGS.getFileName());
        return new SaveSettingsCommand(settings, currentSettings).execute(RequestArbiter.from(context));
    }

    public ObservableFuture<Boolean> applyEmptySettings() {
        // Saves an empty JSON object, "{}", through the normal save path.
        return applySettings(new JSONObject().toString());
    }

    /**
     * Returns the first SETTINGS descriptor found, or an empty descriptor when there is none, so
     * the result is never null.
     */
    @NonNull
    private SettingsDescriptor findSettingsDescriptor(List<Pair<ConfigurationType, ConfigurationDescriptorHolder>> physicalConfigurations) {
        for (Pair<ConfigurationType, ConfigurationDescriptorHolder> pair : physicalConfigurations) {
            if (pair.first == ConfigurationType.SETTINGS) {
                return pair.second.getDescriptor();
            }
        }
        return new EmptySettingsDescriptor();
    }
}
