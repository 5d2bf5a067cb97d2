/*
 * Provides the editing UI used by the settings rows, with the hosting FlexSettingsActivity as both
 * the dialog context and the fragment host. It shows a text-entry dialog that passes the entered
 * string to a callback. It opens a nested section by pushing a new SettingsFragment, and it shows
 * a short toast for rows that cannot be edited.
 */
package ru.pelraro.flexsettings;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import ru.pelraro.flexsettings.model.ObjectField;

public class DialogHelper {

    private final FlexSettingsActivity activity;

    public DialogHelper(FlexSettingsActivity activity) {
        this.activity = activity;
    }

    /**
     * A null value is shown as empty text. The listener runs only on Ok and gets the raw text
     * without checks, so callers must parse it; Cancel does nothing.
     */
    public void showInputDialog(String header, String value, boolean numericOnly, final ValueCallback<String> listener) {
        final EditText edittext = new EditText(activity);

        if (numericOnly) {
            // This only picks a numeric keyboard. Empty text can still be submitted.
            edittext.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        }

        edittext.setText(value == null ? "" : value);
        // Puts the cursor after the prefilled text.
        edittext.setSelection(edittext.getText().length());

        new AlertDialog.Builder(activity)
                .setTitle("Set '" + header + "' value:")
                .setView(edittext)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = edittext.getText().toString();
                        listener.onResult(value);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                }).show();
    }

    /**
     * The listener goes to the new fragment, so edits made inside the nested section reach the
     * caller.
     */
    public void openSection(ObjectField field, ActionCallback listener) {
        activity.showFragment(new SettingsFragment(field, listener));
    }

    public void showUnsupported() {
        Toast.makeText(activity.getApplicationContext(), "Operation unsupported", Toast.LENGTH_SHORT).show();
    }

    public interface ValueCallback<T> {
        void onResult(T t);
    }
}
