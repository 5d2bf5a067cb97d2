/*
 * Settings row for PIN protection. Its title mentions fingerprint when fingerprint use is
 * possible. Tapping it asks for PIN validation first if a PIN is set; otherwise it opens the
 * protection settings directly.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.RequestCode;

public class PinProtectionPreference extends Preference {

    public PinProtectionPreference(Context context) {
        this(context, null);
    }

    public PinProtectionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinProtectionPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        // The title is recomputed on every bind, so a change in permission or hardware shows the
        // next time the row is bound. It is set before super so the bound view shows the new text.
        setTitle(PinProtectionPreference.getTitleResId(getContext()));
        super.onBindView(view);
    }

    /**
     * The fingerprint title needs both the granted permission and FingerprintSupport reporting
     * availability; either missing gives the plain title.
     */
    public static int getTitleResId(Context context) {
        if (Permission.USE_FINGERPRINT.isGranted(context) && FingerprintSupport.isAvailable(context)) {
            return R.string.pin_protection_and_finger;

        } else {
            return R.string.pin_protection;
        }
    }

    @Override
    protected void onClick() {
        if (ProtectionSettingsActivity.isPinEnabled(getContext())) {
            openPinValidation();
        } else {
            openProtectionSettings();
        }
    }

    private void openProtectionSettings() {
        Intent intent = new Intent(getContext(), ProtectionSettingsActivity.class);
        ((Activity) getContext()).startActivity(intent);
    }

    /**
     * Opens PinChangeActivity in validate mode with the settings title, for a result under
     * VALIDATE_PIN_BEFORE_ENTER_SETTINGS. The cast requires the preference to sit in an Activity
     * context.
     */
    private void openPinValidation() {
        Intent intent = new Intent((Activity) getContext(), PinChangeActivity.class);
        intent.setAction("action_validate_pin");
        intent.putExtra("pin_change_extra_key_title", R.string.pin_protection);
        ((Activity) getContext()).startActivityForResult(intent, RequestCode.VALIDATE_PIN_BEFORE_ENTER_SETTINGS.id());
    }
}
