/*
 * Full-screen PIN validation screen. It draws behind a dark status bar, loads the background
 * picture, and adds the first fragment only on a fresh start: the overflow-error fragment when
 * ValidatePinOverflowErrorFragment.shouldShow says so for this screen's lock-time key, otherwise
 * the fragment from ValidatePinErrorFactory. Fragments toggle the forgot-PIN button through
 * setForgotPinVisible, and snackbars go to the coordinator layout. Back presses are ignored and
 * the lock-time key is fixed to "pin_lock_time_validate".
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.my.mail.R;

import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.ui.BackgroundImageLoader;
import ru.pelraro.ui.fragments.mailbox.SnackbarMessage;

public class PinValidateActivity extends PinBaseActivity {

    private View forgotPinButton;
    private SnackbarUpdater snackbarUpdater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        setContentView(R.layout.pin_validate);
        forgotPinButton = findViewById(R.id.forgot_pin_button);
        BackgroundImageLoader.create(this, (ImageView) findViewById(R.id.picture_background), R.color.main_background_color).load();
        setupForgotPinButton();
        snackbarUpdater = new SnackbarUpdater((ViewGroup) findViewById(R.id.coordinator_layout), LayoutInflater.from(getContext()), getContext());
        // After recreation the fragment manager restores the fragment it already holds, so adding
        // one again would stack a duplicate.
        if (savedInstanceState == null) {
            // getLockTimeKey is this activity's own override, so the lock-time check reads the
            // validate-screen key.
            if (ValidatePinOverflowErrorFragment.shouldShow(this, getLockTimeKey())) {
                addFragment(R.id.fragment_container, ValidatePinOverflowErrorFragment.newInstance());
            } else {
                addFragment(R.id.fragment_container, ValidatePinErrorFactory.create(this));
            }
        }
    }

    private void setupStatusBar() {
        // These flags let the content draw under the status bar. The dark bar color keeps status
        // icons readable over the background picture.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.statusbar_dark));
    }

    @Override
    public void setForgotPinVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // it toggles.
        forgotPinButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setupForgotPinButton() {
        findViewById(R.id.forgot_pin_button).setOnClickListener(new ForgotPinClickListener());
    }

    private class ForgotPinClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            onForgotPin();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from the background, not only on creation.
        updatePinState();
    }

    @Override
    public boolean showSnackbar(SnackbarMessage message) {
        snackbarUpdater.showMessage(message);
        return true;
    }

    /**
     * The empty body swallows back presses, so the validation screen cannot be left without the
     * PIN flow.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public String getLockTimeKey() {
        return "pin_lock_time_validate";
    }
}
