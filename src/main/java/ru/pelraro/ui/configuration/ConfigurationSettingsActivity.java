/*
 * Opens a settings editor prefilled from the current configuration, then asks the user whether to
 * apply the edited settings it hands back. SettingsApplier builds the editor model in onCreate and
 * later saves the chosen settings asynchronously. The activity finishes after a successful save,
 * observed on the main thread, or at once if the user declines. One applier instance is created
 * lazily and shared by both steps.
 */
package ru.pelraro.ui.configuration;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import ru.pelraro.arbiter.FailOnErrorObserver;
import ru.pelraro.flexsettings.FlexSettingsActivity;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.mailbox.cmd.ObservableFuture;

public class ConfigurationSettingsActivity extends FlexSettingsActivity {

    private SettingsApplier applier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        openSettings(getApplier().buildSettingsCommand());
    }

    /**
     * Created on first use with the application context, so the applier keeps no reference to this
     * activity.
     */
    private SettingsApplier getApplier() {
        if (applier == null) {
            applier = new SettingsApplier(getApplicationContext());
        }
        return applier;
    }

    /**
     * Treats the incoming string as the serialized settings to apply rather than as a title. The
     * dialog is not cancelable, so the user has to choose Yes or No.
     */
    @Override
    public void setActionBarTitle(final String settings) {
        new AlertDialog.Builder(this)
                .setTitle("Do you want to apply settings?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ObservableFuture<Boolean> booleanCommand = getApplier().applySettings(settings);
                        // The save result is delivered on the main thread executor because onDone
                        // shows a Toast and finishes the activity. Only the success path is
                        // handled here.
                        booleanCommand.observe(Dispatchers.mainThreadExecutor(), new FailOnErrorObserver<Boolean>() {
                            @Override
                            public void onDone(Boolean result) {
                                Toast.makeText(ConfigurationSettingsActivity.this.getApplicationContext(), "Success. Please restart the application!", Toast.LENGTH_LONG).show();
                                ConfigurationSettingsActivity.this.finish();
                            }
                        });
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConfigurationSettingsActivity.this.finish();
                    }
                })
                .create()
                .show();
    }
}
