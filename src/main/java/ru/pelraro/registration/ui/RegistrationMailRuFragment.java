/*
 * Builds a mailbox registration form on top of AbstractRegistrationFragment. The form has a domain
 * spinner, a birthday editor capped one year before the current date, a password field with a show
 * toggle, and a gender group that is preselected from the typed first name. isAccountDataValid
 * adds gender and password checks to the base checks. The next-button flow runs CheckEmailCmd on a
 * background executor and, unless the address already exists, opens a confirmation activity with
 * request code 211. That activity's result either marks registration finished or, on cancel,
 * replaces the confirmation action sent on the next launch. Every analytics block logs only while
 * the fragment is attached to an activity.
 */
package ru.pelraro.registration.ui;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.resources.R;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.auth.AuthUtil;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.registration.request.CheckEmailCmd;
import ru.pelraro.registration.request.GetAltEmailByNameCmd;
import ru.pelraro.registration.validator.GenderValidator;
import ru.pelraro.registration.validator.PasswordValidator;
import ru.pelraro.uikit.dialog.DateDialog;
import ru.pelraro.uikit.view.FontEditText;
import ru.pelraro.widget.DateEditor;
import ru.pelraro.widget.ErrorFieldView;
import ru.pelraro.widget.RadioGroupField;

public class RegistrationMailRuFragment extends AbstractRegistrationFragment implements ValueChecker.CheckResultListener {

    private DateEditor mBirthDay;
    /**
     * Latest allowed birthday. It starts at construction time, including the time of day, and
     * onCreateView moves it back one year; the date picker uses it as its upper limit, and
     * onDateSet checks against it again.
     */
    private GregorianCalendar mMaxDate = new GregorianCalendar();
    private DomainsAdapter mDomainAdapter;
    private Spinner mDomains;
    private EditText mPassword;
    private ErrorFieldView mViewPassword;
    private ErrorFieldView mViewGender;
    private RadioGroupField mGender;
    /**
     * Sent as the "confirmation_action" extra to the confirmation activity; it is reset to
     * "confirmation_code_action" in onCreateView and can be replaced by data returned from a
     * cancelled confirmation.
     */
    private String mCurAction;
    /**
     * Sticky flag for analytics: set on the first failed gender check and never cleared here.
     */
    private boolean mHasGenderErrors = false;
    /**
     * Set only when the picker accepts a date, not by setBirthday or the default date.
     */
    private boolean mBirthDayWasChosen = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout; every lookup below reads from the view it returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mCurAction = "confirmation_code_action";
        mDomains = (Spinner) view.findViewById(R.id.domains);
        String[] domains = getResources().getStringArray(R.array.domains);
        mDomainAdapter = new DomainsAdapter(getActivity(), android.R.layout.simple_spinner_item, android.R.id.text1, domains);
        mDomainAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDomains.setAdapter(mDomainAdapter);
        mDomains.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the adapter's own record of the selected row in step with the spinner.
                mDomainAdapter.setSelectedItemPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mBirthDay = (DateEditor) view.findViewById(R.id.birth);
        // Rolling YEAR by -1 keeps month and day and moves the year back by one.
        mMaxDate.roll(Calendar.YEAR, -1);
        if (mBirthDay != null) {
            mBirthDay.setOnClickListener(mOnBirthdayClick);
            // The editor starts at the one-year-ago limit, so the picker also opens there until
            // the user picks a date.
            mBirthDay.setDate(mMaxDate);
        }

        CheckBox cbShowPassword = (CheckBox) view.findViewById(R.id.v_password);
        if (cbShowPassword != null) {
            cbShowPassword.setOnCheckedChangeListener(showPasswordListener);
        }

        mViewPassword = (ErrorFieldView) view.findViewById(R.id.reg_password);
        mPassword = (EditText) view.findViewById(R.id.password);
        mPassword.setOnFocusChangeListener(mPasswordFocusListener);
        mPassword.addTextChangedListener(mPasswordWatcher);
        mPassword.setOnEditorActionListener(mOnEditorActionListener);
        PasswordValidator passwordValidator = new PasswordValidator(getActivity());
        // The login is read once, when the view is created.
        passwordValidator.setLogin(getLogin());
        ((Checkable) mPassword).setValueChecker(new ValueChecker<>(passwordValidator, this));

        // Enter on the next button moves focus to its next-focus-down view instead of submitting.
        view.findViewById(R.id.next_button).setOnKeyListener(mOnNextKeyListener);

        //Sex
        EditText mName = (EditText) view.findViewById(R.id.first_name);
        // Every change to the first name may preselect a gender through setSexByName.
        mName.addTextChangedListener(mNameWatcher);
        mViewGender = (ErrorFieldView) view.findViewById(R.id.gender_view);
        mGender = (RadioGroupField) view.findViewById(R.id.gender_radio_group);
        // Gender validation messages reach the shared error list through onValueValidationError.
        mGender.setValueChecker(new ValueChecker<>(new GenderValidator(), this));
        mGender.setOnCheckedChangeListener(mGenderChangeListener);

        //drawable
        RadioButton maleGender = (RadioButton) view.findViewById(R.id.gender_male);
        maleGender.setButtonDrawable(getContext().getDrawable(R.drawable.radio_buttom_male));
        RadioButton femaleGender = (RadioButton) view.findViewById(R.id.gender_female);
        femaleGender.setButtonDrawable(getContext().getDrawable(R.drawable.radio_button_female));

        return view;
    }

    @Override
    protected void hideErrorContainer() {
        super.hideErrorContainer();
    }

    @Override
    protected void hideErrorViews() {
        super.hideErrorViews();
        mViewPassword.setErrorVisible(false);
    }

    /**
     * The dialog is registered as its own listener for both buttons, and its max date keeps later
     * days out of the picker; onDateSet still checks the result against mMaxDate.
     */
    protected void showDatePickerDialog(int year, int month, int day) {
        DateDialog dialog = new DateDialog(getActivity(), mDialogListener, year, month, day);
        dialog.getDatePicker().setMaxDate(mMaxDate.getTimeInMillis());
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(android.R.string.ok), dialog);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(android.R.string.cancel), dialog);
        dialog.show();
    }

    @Override
    protected String getDomain() {
        String domain = mDomainAdapter.getItem(mDomains.getSelectedItemPosition());
        // Drops the leading '@' from the adapter entry, so "@example.com" becomes "example.com".
        return domain.substring(1, domain.length()); // remove '@'
    }

    @Override
    protected void onEmailSuggestClicked(String email) {
        super.onEmailSuggestClicked(email);
        String domain = email.split("@")[1];
        setDomain("@" + domain);
        // mPassword is null until onCreateView has run.
        if (mPassword != null) {
            mPassword.requestFocus();
        }
    }

    /**
     * Needs an exact match that includes the '@'; with no match the selection is unchanged, and if
     * entries repeat, the last matching one is selected because the loop does not stop.
     */
    protected void setDomain(String domain) {
        for (int i = 0; i < mDomainAdapter.getCount(); i++) {
            if (domain.equals(mDomainAdapter.getItem(i))) {
                mDomains.setSelection(i);
            }
        }
    }

    @Override
    protected boolean isAccountDataValid() {
        // The base checks run first, and both checks below run even after a failure, so every
        // invalid field shows its marker at once.
        boolean res = super.isAccountDataValid();

        if (mGender.checkValue()) {
            mViewGender.setErrorVisible(false);
        } else {
            mViewGender.setErrorVisible(true);
            // Recorded only for the SignUp analytics event; a later successful check does not
            // clear it.
            mHasGenderErrors = true;
            res = false;
        }

        if (((Checkable) mPassword).checkValue()) {
            mViewPassword.setErrorVisible(false);
        } else {
            passwordValidatorFailed();
            res = false;
        }

        return res;
    }

    /**
     * Shows the password error marker and logs a local validation failure; when the fragment is
     * detached, the placeholder AnalyticsContext makes the instanceof test skip logging.
     */
    @Analytics
    private void passwordValidatorFailed() {
        mViewPassword.setErrorVisible(true);

        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Error", "password_local_validator_failed");
        params.put("Place", "Registration");
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(context).logEvent("Registration_Error", params);
        }
    }

    @Override
    protected Calendar getBirthday() {
        return mBirthDay.getDate();
    }

    /**
     * Copies only year, month and day into a calendar created now, so the time of day is the
     * current one; the date is not checked against mMaxDate and does not set mBirthDayWasChosen.
     */
    protected void setBirthday(Calendar date) {
        GregorianCalendar birthday = new GregorianCalendar();
        birthday.set(Calendar.YEAR, date.get(Calendar.YEAR));
        birthday.set(Calendar.MONTH, date.get(Calendar.MONTH));
        birthday.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH));
        mBirthDay.setDate(birthday);
    }

    @Override
    protected String getPassword() {
        return mPassword.getText().toString();
    }

    @Override
    protected AccountData.Sex getSex() {
        if (mGender.getCheckedRadioButtonId() == R.id.gender_male) {
            return AccountData.Sex.MAN;
        } else if (mGender.getCheckedRadioButtonId() == R.id.gender_female) {
            return AccountData.Sex.WOMAN;
        } else {
            return null;
        }
    }

    /**
     * Names shorter than two characters are ignored. The male list is checked first, so a name in
     * both lists selects male, and an unknown name leaves the current choice. Checking a button
     * fires mGenderChangeListener, which hides the gender error.
     */
    private void setSexByName(String name) {
        if (name.length() >= 2) {
            String[] malesNames = getResources().getStringArray(R.array.male_names);
            String[] femalesNames = getResources().getStringArray(R.array.female_names);
            if (containsName(malesNames, name)) {
                RadioButton radioButton = (RadioButton) mGender.findViewById(R.id.gender_male);
                radioButton.setChecked(true);
            } else if (containsName(femalesNames, name)) {
                RadioButton radioButton = (RadioButton) mGender.findViewById(R.id.gender_female);
                radioButton.setChecked(true);
            }
        }
    }

    /**
     * Null, or any value other than MAN or WOMAN, leaves the selection unchanged.
     */
    protected void setSex(AccountData.Sex sex) {
        if (sex == AccountData.Sex.MAN) {
            RadioButton radioButton = (RadioButton) mGender.findViewById(R.id.gender_male);
            radioButton.setChecked(true);
        } else if (sex == AccountData.Sex.WOMAN) {
            RadioButton radioButton = (RadioButton) mGender.findViewById(R.id.gender_female);
            radioButton.setChecked(true);
        }
    }

    /**
     * Case-insensitive linear search using the default locale's lower-casing on both sides.
     */
    private boolean containsName(String[] names, String name) {
        name = name.toLowerCase();
        for (String serverName : names) {
            if (serverName.toLowerCase().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null transformation shows the password as plain text. The variable named inputType holds
     * the caret offset, which is saved before the transformation changes and restored after it,
     * and the event is logged with the new checked state.
     */
    private CompoundButton.OnCheckedChangeListener showPasswordListener = new CompoundButton.OnCheckedChangeListener() {
        @Analytics
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            FontEditText editor = (FontEditText) getView().findViewById(R.id.password);
            int inputType = editor.getSelectionStart();
            editor.setTransformationMethod(isChecked ? null : new PasswordTransformationMethod());
            editor.setSelection(inputType);
            editor.updateFont();

            ContextWrapper context;
            if (isAdded()) {
                context = getActivity();
            } else {
                context = new AnalyticsContext();
            }
            Map<String, String> params = new LinkedHashMap<>();
            params.put("Action", "View_Password");
            params.put("Place", "Registration");
            params.put("State", String.valueOf(isChecked));
            if (!(context instanceof AnalyticsContext)) {
                AnalyticsLoggers.from(context).logEvent("Registration_Action", params);
            }
        }
    };

    /**
     * The candidate is at midnight while mMaxDate keeps its time of day, so a pick on the same
     * calendar day as mMaxDate counts as before it and is accepted; any later day only shows a
     * toast.
     */
    DateDialog.OnDateSetListener mDialogListener = new DateDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            GregorianCalendar birthDayCandidateDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
            if (birthDayCandidateDate.before(mMaxDate)) {
                mBirthDay.setDate(birthDayCandidateDate);
                mBirthDayWasChosen = true;
            } else {
                Toast.makeText(getActivity(), R.string.date_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Opens the picker at the date the editor currently shows.
     */
    private View.OnClickListener mOnBirthdayClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar g = mBirthDay.getDate();
            showDatePickerDialog(g.get(Calendar.YEAR), g.get(Calendar.MONTH), g.get(Calendar.DAY_OF_MONTH));
        }
    };

    /**
     * Handles a password error reported by the server: its message joins the shared error list
     * under the password field's title, and the marker is shown and logged as a remote failure.
     */
    @Override
    @Analytics
    protected void processPasswordError(ErrorValue value) {
        addError(getErrorMessage(mViewPassword.getTitle(), value));
        mViewPassword.setErrorVisible(true);

        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Error", "password_remote_validator_failed");
        params.put("Place", "Registration");
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(context).logEvent("Registration_Error", params);
        }
    }

    /**
     * Gaining focus triggers the base class's email suggestions and clears visible errors; losing
     * focus does nothing.
     */
    private View.OnFocusChangeListener mPasswordFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                getEmailSuggests();
                hideErrorContainer();
                mViewPassword.setErrorVisible(false);
            }
        }
    };

    /**
     * Any gender change, including one made by setSexByName, clears the gender error.
     */
    private RadioGroup.OnCheckedChangeListener mGenderChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            mViewGender.setErrorVisible(false);
            hideErrorContainer();
        }
    };

    /**
     * Consumes only Enter key-down, even when no next view exists; key-up and other keys return
     * false. The focus request is posted so that it runs after the current key event finishes.
     */
    View.OnKeyListener mOnNextKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, final KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                int nextId = v.getNextFocusDownId();
                if (nextId != View.NO_ID) {
                    final View next = getView().findViewById(nextId);
                    if (next != null) {
                        next.post(new Runnable() {
                            @Override
                            public void run() {
                                next.requestFocus();
                            }
                        });
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Done, Next and Unspecified IME actions all submit the form; other actions return false so
     * the default handling runs.
     */
    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                case EditorInfo.IME_ACTION_UNSPECIFIED:
                case EditorInfo.IME_ACTION_NEXT:
                    onNextButtonClicked();
                    return true;
            }
            return false;
        }
    };

    private TextWatcher mPasswordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit to the password hides the shared error container.
            hideErrorContainer();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher mNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every keystroke, so gender can change while the name is still being typed.
            setSexByName(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Request code 211 is the one used by startConfirmationActivity. The finished flag is set
     * before the super call so the base class already sees it; on a cancel with data, mCurAction
     * becomes the returned extra, or null if that extra is absent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 211 && resultCode == Activity.RESULT_OK) {
            mRegistrationFinished = true;
        }
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 211 && resultCode == Activity.RESULT_CANCELED) {
            if (data != null) {
                mCurAction = data.getStringExtra("confirmation_action");
            }
        }
    }

    protected boolean mRegistrationFinished = false;

    /**
     * Shows progress before starting the asynchronous email check, which stops it when it
     * completes.
     */
    @Override
    @Analytics
    protected void processNextButtonClicked() {
        startProgress();
        startCreatingAccount();

        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "LocalChecksPassed");
        params.put("Place", "Registration");
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(context).logEvent("Registration_View", params);
        }
    }

    /**
     * The command runs on the default executor and its callback on the main thread. If the
     * fragment is detached by then, the callback returns without stopping progress. Only an OK
     * status whose data reports an existing email shows an error; any other status, or a free
     * email, goes on to confirmation.
     */
    protected void startCreatingAccount() {
        AccountData accountData = getAccountData();
        final CheckEmailCmd.Params params = new CheckEmailCmd.Params(accountData);
        final CheckEmailCmd cmd = new CheckEmailCmd<>(getActivity(), params);
        cmd.execute(CommandExecutors.defaultExecutor()).observe(Dispatchers.mainThreadExecutor(), new CommandCallback<CommandStatus<?>>() {
            @Override
            public void onComplete() {
                if (!isAdded()) {
                    return;
                }
                stopProgress();
                CommandStatus<?> status = (CommandStatus<?>) cmd.getResult();
                if (status instanceof CommandStatus.OK) {
                    // The OK payload is read as a GetAltEmailByNameCmd.Result.
                    GetAltEmailByNameCmd.Result result = (GetAltEmailByNameCmd.Result) status.getData();
                    if (result.isEmailExist()) {
                        setEmailExistsError(getString(R.string.mail_registration_email_exists));
                        return;
                    }
                }
                startConfirmationActivity();
            }
        });
    }

    /**
     * The intent's action comes from a string resource and is limited to this app's package. The
     * email service type and "proxy_auth_restore_params" are copied from the host activity's
     * intent extras. The SignUp event then summarises the error counters, suggestion use and
     * birthday choice collected during the session.
     */
    @Analytics
    protected void startConfirmationActivity() {
        Intent intent = new Intent(getString(R.string.mail_confirmation_action))
                .setPackage(getActivity().getPackageName())
                .putExtra("confirmation_action", mCurAction);
        Intent fromIntent = getActivity().getIntent();
        AuthUtil.putEmailServiceType(intent, fromIntent.getExtras(), "accountAuthenticatorResponse");
        AuthUtil.copyByteArrayExtra(intent, fromIntent.getExtras(), "proxy_auth_restore_params");
        putExtrasInConfirmationIntent(intent);
        // The 211 here must match the check in onActivityResult.
        startActivityForResult(intent, 211);

        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "SignUp");
        params.put("LocalErrorsCount", String.valueOf(getLocalErrorsCount()));
        params.put("ServerErrorsCount", String.valueOf(getServerErrorsCount()));
        params.put("NextButtonClicksCount", String.valueOf(getNextButtonClicksCount()));
        params.put("HasExistingEmailErrors", String.valueOf(hasEmailAlreadyExistsErrors()));
        params.put("HasNameErrors", String.valueOf(hasNameErrors()));
        params.put("HasSecondNameErrors", String.valueOf(hasSecondNameErrors()));
        params.put("HasGenderErrors", String.valueOf(hasGenderErrors()));
        params.put("SuggestedEmailClicked", String.valueOf(isSuggestedEmailClicked()));
        params.put("SuggestedEmailUsed", String.valueOf(isSuggestedEmailUsed()));
        params.put("BirthDayWasChosen", String.valueOf(isBirthDayChosen()));
        params.put("Place", "Registration");
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(context).logEvent("Registration_Action", params);
        }
    }

    private boolean hasGenderErrors() {
        return mHasGenderErrors;
    }

    private boolean isBirthDayChosen() {
        return mBirthDayWasChosen;
    }

    /**
     * Messages from the password and gender ValueCheckers go to the same error list as the base
     * class's errors.
     */
    @Override
    public void onValueValidationError(String errorMessage) {
        addError(errorMessage);
    }
}
