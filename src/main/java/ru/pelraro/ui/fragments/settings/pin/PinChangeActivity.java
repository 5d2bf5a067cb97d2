/*
 * Hosts either PIN setup or PIN validation, chosen by the intent action. onCreate sets up the
 * layout, makes the toolbar's back button finish the activity, and may take the title from an int
 * extra. On first creation it adds SetPinFragment for "action_set_pin". For "action_validate_pin",
 * it adds an overflow-error fragment when the attempt limit is exceeded, or otherwise the fragment
 * from ValidatePinErrorFactory. A successful VALIDATE_PIN result finishes the activity.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.ui.CustomToolbar;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.mailbox.SnackbarMessage;
import ru.pelraro.ui.fragments.utils.FinishOnClickListener;
import ru.pelraro.util.reporter.AppReporter;

public class PinChangeActivity extends PinBaseActivity {

    private SnackbarUpdater snackbarUpdater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_change);
        CustomToolbar toolbar = (CustomToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new FinishOnClickListener(this));

        // -100 marks a missing extra; any other value is treated as a string resource id.
        int title = getIntent().getIntExtra("pin_change_extra_key_title", -100);
        if (title != -100){
            toolbar.setTitle(getString(title));
        }

        snackbarUpdater = new SnackbarUpdater((ViewGroup) findViewById(R.id.coordinator_layout), LayoutInflater.from(getContext()), getContext());
        // Fragments are added only on fresh creation. After recreation the FragmentManager
        // restores them, and adding again would stack a duplicate. Any other action adds nothing.
        if (savedInstanceState == null){
            String action = getIntent().getAction();
            if ("action_set_pin".equals(action)){
                addFragment(R.id.fragment_container, new SetPinFragment());
            } else if ("action_validate_pin".equals(action)){
            	// The overflow check uses this activity's lock-time key. When it is true,
            	// AppReporter is shown before the overflow fragment is added.
            	if (ValidatePinOverflowErrorFragment.isOverflowed(this, getLockTimeKey())){
                    AppReporter.from(getContext()).show();
            	    addFragment(R.id.fragment_container, ValidatePinOverflowErrorFragment.newInstance());
            	} else {
                    addFragment(R.id.fragment_container, ValidatePinErrorFactory.create(this));
                }
            }
        }
    }

    @Override
    public boolean showSnackbar(SnackbarMessage message) {
        snackbarUpdater.showMessage(message);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Orientation is reapplied on every start, following the base class's rotation rule.
        applyRequestedOrientation();
    }

    @Override
    protected void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        // Any other request code or result goes to the base handler.
        if (requestCode == RequestCode.VALIDATE_PIN && resultCode == Activity.RESULT_OK) {
            finish();
        } else {
            super.onRequestResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getLockTimeKey() {
        // This key keeps this screen's lock-time state apart, and isOverflowed reads it.
        return "pin_lock_time_change";
    }
}
