/*
 * Builds one list row per setting field, picking the layout and the edit behaviour from the
 * field's type. Booleans toggle a checkbox, strings and numbers open an input dialog, object
 * sections open a nested screen, and any other type gets a grey row that only shows a toast. Each
 * edit handler writes the new value into the field and then calls the given ActionCallback. Number
 * input that cannot be parsed is dropped, and the callback is not called.
 */
package ru.pelraro.flexsettings;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import ru.pelraro.flexsettings.model.BooleanField;
import ru.pelraro.flexsettings.model.Field;
import ru.pelraro.flexsettings.model.IntegerField;
import ru.pelraro.flexsettings.model.LongField;
import ru.pelraro.flexsettings.model.ObjectField;
import ru.pelraro.flexsettings.model.StringField;

class SettingViewFactory {

    private final LayoutInflater inflater;
    private final DialogHelper dialogHelper;

    SettingViewFactory(LayoutInflater inflater, DialogHelper dialogHelper) {
        this.inflater = inflater;
        this.dialogHelper = dialogHelper;
    }

    /**
     * The type checks run in a fixed order and the first match wins. A field that matches none of
     * them gets the error row.
     */
    public SettingRow createView(Field setting, ViewGroup container, ActionCallback listener) {

        if (setting.isBooleanField()) {
            return createBooleanView(setting.asBooleanField(), container, listener);
        } else if (setting.isStringField()) {
            return createStringView(setting.asStringField(), container, listener);
        } else if (setting.isIntegerField()) {
            return createIntView(setting.asIntegerField(), container, listener);
        } else if (setting.isLongField()) {
            return createLongView(setting.asLongField(), container, listener);
        } else if (setting.isObjectField()) {
            return createSectionView(setting.asObjectField(), container, listener);
        }

        return createErrorView(container);
    }

    private SettingRow createBooleanView(final BooleanField field, ViewGroup container, final ActionCallback listener) {
        View result = inflater.inflate(R.layout.item_setting_boolean, container, false);

        final CheckBox checkBox = (CheckBox) result.findViewById(R.id.setting_checkbox);
        checkBox.setChecked(field.getValue());

        return new SettingRow(result, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click anywhere on the row toggles the box. The field then gets the new state
                // read back from the box.
                checkBox.toggle();
                field.setValue(checkBox.isChecked());
                listener.onAction();
            }
        });
    }

    private SettingRow createStringView(final StringField field, ViewGroup container, final ActionCallback listener) {
        View result = inflater.inflate(R.layout.item_setting_string, container, false);

        ((TextView) result.findViewById(R.id.setting_value)).setText(field.getValue());

        return new SettingRow(result, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is prefilled with the current value. Every Ok stores the text and
                // fires the listener, even when the text is unchanged.
                dialogHelper.showInputDialog(field.getName(), field.getValue(), false, new DialogHelper.ValueCallback<String>() {
                    @Override
                    public void onResult(String value) {
                        field.setValue(value);
                        listener.onAction();
                    }
                });
            }
        });
    }

    private SettingRow createIntView(final IntegerField field, ViewGroup container, final ActionCallback listener) {
        View result = inflater.inflate(R.layout.item_setting_number, container, false);

        // The text is captured when the row is built. It stays current because the adapter builds
        // new rows after each change.
        final String text = field.getValue().toString();
        ((TextView) result.findViewById(R.id.setting_value)).setText(text);

        return new SettingRow(result, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.showInputDialog(field.getName(), text, true, new DialogHelper.ValueCallback<String>() {
                    @Override
                    public void onResult(String value) {
                        // Empty text, or a number outside the int range such as 3000000000,
                        // throws. The field is then left as it was and no change is reported.
                        try {
                            field.setValue(Integer.parseInt(value));
                        } catch (NumberFormatException e) {
                            return;
                        }
                        listener.onAction();
                    }
                });
            }
        });
    }

    private SettingRow createLongView(final LongField field, ViewGroup container, final ActionCallback listener) {
        View result = inflater.inflate(R.layout.item_setting_number, container, false);

        final String text = field.getValue().toString();
        ((TextView) result.findViewById(R.id.setting_value)).setText(text);

        return new SettingRow(result, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.showInputDialog(field.getName(), text, true, new DialogHelper.ValueCallback<String>() {
                    @Override
                    public void onResult(String value) {
                        try {
                            // Same rule as for integers, but with the long range.
                            field.asLongField().setValue(Long.parseLong(value));
                        } catch (NumberFormatException e) {
                            return;
                        }
                        listener.onAction();
                    }
                });
            }
        });
    }

    private SettingRow createSectionView(final ObjectField field, ViewGroup container, final ActionCallback listener) {
        View result = inflater.inflate(R.layout.item_setting_section, container, false);
        ((TextView) result.findViewById(R.id.setting_value)).setText("\u27A1\uFE0F");

        return new SettingRow(result, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wrapper passes changes made inside the nested section up to this row's
                // listener. In the adapter, that marks this section field as changed.
                dialogHelper.openSection(field.asObjectField(), new ActionCallback() {
                    @Override
                    public void onAction() {
                        listener.onAction();
                    }
                });
            }
        });
    }

    /**
     * Reuses the section layout with a cross mark on a light grey background. A click only shows
     * the unsupported toast.
     */
    private SettingRow createErrorView(ViewGroup container) {
        View result = inflater.inflate(R.layout.item_setting_section, container, false);

        ((TextView) result.findViewById(R.id.setting_value)).setText("\u274C");

        return new SettingRow(result, Color.LTGRAY, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.showUnsupported();
            }
        });
    }
}
