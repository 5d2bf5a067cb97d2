/*
 * Base for the PIN entry screens. It inflates a keypad and a row of dots, keeps the dots in step
 * with digit and delete presses, and restores a half-typed PIN after recreation. In onAttach it
 * fetches the navigator, lock-time provider and storage from the host activity and clears them in
 * onDetach. A PIN check is sent as a CheckPinEvent through the access provider, and its status
 * comes back to onCheckPinResult. A progress indicator appears only if the check takes longer than
 * 300 ms. Subclasses supply the fragment tag and the keypad callback methods that are not defined
 * here.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.config.translation.TextViewUtils;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.ui.fragments.mailbox.MailboxBaseFragment;
import ru.pelraro.util.pin.PinValidationService;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.utils.ActivityLocator;
import ru.pelraro.utils.Locator;

public abstract class PinFragmentBase extends MailboxBaseFragment implements PinKeypad.Callback {

    private PinDotsView pinDots;
    private PinKeypad pinKeypad;
    private PinStorage storage;
    private PinNavigator navigator;
    private LockTimeProvider lockTimeProvider;

    private TextView error;
    private TextView title;
    private TextView titleError;
    private View progress;
    /**
     * Handler() with no arguments binds to the looper of the thread that builds the fragment, so
     * the delayed progress post runs on that thread.
     */
    private final Handler handler = new Handler();
    private final Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // A post can still fire after the fragment has left its activity, so it only touches
            // the view while the fragment is added.
            if (isAdded()) {
                progress.setVisibility(View.VISIBLE);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pin_change_fragment, container, false);
        // Four dot ids are passed, so the dots row can show at most four entered digits.
        pinDots = new PinDotsView(root, new int[]{R.id.pin_dot1, R.id.pin_dot2, R.id.pin_dot3, R.id.pin_dot4});
        pinKeypad = new PinKeypad(root, new int[]{R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9});
        // Each digit press adds a dot and each delete press removes one. The keypad holds the PIN
        // text and the dots only mirror its length.
        pinKeypad.setOnDigitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinDots.addDot();
            }
        });

        root.findViewById(R.id.delete_button).setOnClickListener(new DeleteButtonListener());
        pinKeypad.setCallback(this);
        title = (TextView) root.findViewById(R.id.title);
        error = (TextView) root.findViewById(R.id.error);
        titleError = (TextView) root.findViewById(R.id.title_error);
        progress = root.findViewById(R.id.progress);
        // The key matches the one written by savePinState. Dots are set to the restored length, so
        // a saved "12" shows two dots.
        if (savedInstanceState != null) {
            String pin = savedInstanceState.getString("extra_entered_pin_code");
            if (!TextUtils.isEmpty(pin)) {
                pinKeypad.setPin(pin);
                pinDots.setDotsCount(pin.length());
            }
        }

        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // These are null before attach and after detach. navigateTo checks for null, but
        // getStorage returns null in that window and getLockTimeKey fails.
        navigator = ActivityLocator.locate(activity, PinNavigator.class);
        lockTimeProvider = ActivityLocator.locate(activity, LockTimeProvider.class);
        storage = ActivityLocator.locate(activity, PinStorage.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        navigator = null;
        lockTimeProvider = null;
        storage = null;
    }

    @Override
    public void onStop() {
        // Cancels a pending progress post so the spinner cannot appear while the screen is
        // stopped. It does not hide a spinner that is already showing.
        hideProgress();
        super.onStop();
    }

    public PinStorage getStorage() {
        return storage;
    }

    public abstract String getFragmentTag();

    protected String getLockTimeKey() {
        return lockTimeProvider.getLockTimeKey();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savePinState(outState);
    }

    /**
     * Protected so subclasses can add their own state. SetPinConfirmFragment stores its first PIN
     * next to this value.
     */
    protected void savePinState(Bundle outState) {
        outState.putString("extra_entered_pin_code", pinKeypad.getPin());
    }

    protected void navigateTo(PinFragmentBase fragment) {
        if (navigator != null) {
            navigator.navigateTo(fragment);
        }
    }

    /**
     * Showing is delayed, so a check that ends within 300 ms never flashes the spinner. Hiding
     * cancels the pending post and also sets INVISIBLE in case it was already shown.
     */
    protected void setProgressVisible(boolean visible) {
        if (visible) {
            showProgressDelayed();
        } else {
            hideProgress();
            progress.setVisibility(View.INVISIBLE);
        }
    }
    private void showProgressDelayed() {
        handler.postDelayed(showProgressRunnable, 300);
    }

    private void hideProgress() {
        handler.removeCallbacks(showProgressRunnable);
    }

    /**
     * Marks the PIN as validated in PinValidationService, finishes the host activity with
     * RESULT_OK, then logs "PinEnter_Action" with Result=Success. getActivity must be non-null
     * when it is called.
     */
    @Analytics
    protected void onPinValidated() {
        Locator.from(getActivity()).locate(PinValidationService.class).validate();
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
        // When the fragment is no longer added, an AnalyticsContext takes the activity's place and
        // the instanceof check below then skips logging.
        ContextWrapper contextWrapper = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Result", String.valueOf("Success"));
        if (!(contextWrapper instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(contextWrapper).logEvent("PinEnter_Action", params);
        }
    }

    @Analytics
    protected void onPinValidationFailed() {
        // Shows the validation error message, then logs the same event with Result=Failed under
        // the same added-only rule.
        AppReporter.from(getContext()).createBuilder().setMessage(getString(R.string.pin_validating_error)).show();
        ContextWrapper contextWrapper = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Result", String.valueOf("Failed"));
        if (!(contextWrapper instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(contextWrapper).logEvent("PinEnter_Action", params);
        }
    }

    protected void showTitle(int stringResId) {
        title.setVisibility(View.VISIBLE);
        TextViewUtils.setTextFromResource(title, stringResId);
    }

    /**
     * Hides the normal title before showing the error title, so only one of the two is visible.
     */
    protected void showTitleError(int stringResId) {
        showTitleErrorOnly();
        TextViewUtils.setTextFromResource(titleError, stringResId);
    }

    protected void showError(int stringResId) {
        error.setVisibility(View.VISIBLE);
        TextViewUtils.setTextFromResource(error, stringResId);
    }

    protected void setErrorVisibility(int visibility) {
        error.setVisibility(visibility);
    }


    protected void showTitleErrorOnly() {
        title.setVisibility(View.GONE);
        titleError.setVisibility(View.VISIBLE);
    }

    /**
     * The result arrives later in onCheckPinResult, which hides the progress again. An override
     * that does not call super leaves the spinner up.
     */
    protected void checkPin(PinCode pin) {
        getAccessProvider().execute(new CheckPinEvent(this, pin));
        setProgressVisible(true);
    }


    protected void onCheckPinResult(CheckPinStatus status) {
        setProgressVisible(false);
    }


    /**
     * Carries the PIN to the data manager's checkPin and registers itself as the callback. The
     * handler below passes the returned status to the fragment's onCheckPinResult.
     */
    private static class CheckPinEvent extends FragmentAccessEvent<PinFragmentBase, MailContentApi.PinCallback> {

        private static final long serialVersionUID = 143423524246214256L;
        private final PinCode mPin;

        protected CheckPinEvent(PinFragmentBase fragment, PinCode pin) {
            super(fragment);
            mPin = pin;
        }

        @Override
        public void access(AccessCallBackHolder root) throws AccessibilityException {
            getDataManagerOrThrow().checkPin(mPin, this);
        }

        @NonNull
        @Override
        protected MailContentApi.PinCallback getCallHandler(@NonNull final PinFragmentBase fragment) {
            return new MailContentApi.PinCallback() {
                @Override
                public void onPinChecked(CheckPinStatus status) {
                    fragment.onCheckPinResult(status);
                }
            };
        }
    }

    /**
     * Removes the last digit and one dot together, so the dot count keeps matching the PIN length.
     */
    private class DeleteButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            pinKeypad.removeLastDigit();
            pinDots.removeDot();
        }
    }
}
