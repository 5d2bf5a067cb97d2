/*
 * Base screen for the sign-up forms. onCreateView wires the name, login, error and suggestion
 * views. A Next tap clears old errors and runs the local validators, then either calls the
 * subclass's processNextButtonClicked or shows the messages. The subclass reports server answers
 * back through showResErrors, setEmailExistsError or showUnknownError, which gather text in
 * mErrors and show it line by line. Counters and flags record taps, failures and suggestion use
 * for the subclass to read.
 */
package ru.pelraro.registration.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.registration.request.CheckEmailCmd;
import ru.pelraro.registration.request.GetAltEmailByNameCmd;
import ru.pelraro.registration.validator.EmailValidator;
import ru.pelraro.registration.validator.NameValidator;
import ru.pelraro.registration.validator.SurnameValidator;
import ru.pelraro.registration.validator.UserDataValidator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The registration form: the name, the wanted login, and what the subclass adds; it checks the
 * fields, suggests free addresses, shows the server's errors and counts them for the analytics.
 * The subclass sends the form on with processNextButtonClicked.
 */
@LogConfig(logLevel = Level.D, logTag = "AbstractRegistrationFragment")
public abstract class AbstractRegistrationFragment extends Fragment {

    private static final Log LOG = Log.getLog(AbstractRegistrationFragment.class);

    /**
     * One instance for the fragment's life. Each getAccountData call overwrites its fields from
     * the views and hands out this same object, so earlier holders see the later values.
     */
    private final AccountData mAccountData = new AccountData();
    /**
     * The messages shown in the error view. addError keeps them free of duplicates, and
     * hideErrorContainer empties them.
     */
    private final List<String> mErrors = new ArrayList<>();

    private TextView mLoginView;
    private TextView mFirstNameView;
    private TextView mLastNameView;
    private TextView mErrorsView;
    private TextView mSuggestionsView;
    private View mProgress;
    private View mNextButton;

    /**
     * Counters and flags for the analytics. They are only ever raised, never reset, for this
     * instance.
     */
    private int mLocalErrorsCount;
    private int mServerErrorsCount;
    private int mNextButtonClicksCount;
    private boolean mEmailAlreadyExistsErrors;
    private boolean mNameErrors;
    private boolean mSecondNameErrors;
    private boolean mSuggestedEmailClicked;
    /**
     * The login part of the last suggestion the user tapped, compared with the current login by
     * isSuggestedEmailUsed.
     */
    private String mSuggestedEmail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findViewById gives null for an id the layout lacks. The name, login, error, suggestion
        // and progress views are null-checked where used. next_button must be present, because its
        // listener is set at once.
        View view = inflater.inflate(R.layout.registration_fragment, container, false);
        mLoginView = (TextView) view.findViewById(R.id.email);
        mFirstNameView = (TextView) view.findViewById(R.id.first_name);
        mLastNameView = (TextView) view.findViewById(R.id.last_name);
        mErrorsView = (TextView) view.findViewById(R.id.reg_erros);
        mSuggestionsView = (TextView) view.findViewById(R.id.email_layout);
        mProgress = view.findViewById(R.id.progress);
        mNextButton = view.findViewById(R.id.next_button);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextButtonClicked();
            }
        });
        view.findViewById(R.id.agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address comes from getAgreementUrl, which a subclass may override.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getAgreementUrl())));
            }
        });
        return view;
    }

    /**
     * The domain that the new mailbox is on.
     */
    protected abstract String getDomain();

    /**
     * Called by onNextButtonClicked only after isAccountDataValid passed; the subclass sends the
     * form from here.
     */
    protected abstract void processNextButtonClicked();

    /**
     * Default for forms without a birthday field. getAccountData stores this null as the birthday,
     * and the request then sends null.
     */
    protected Calendar getBirthday() {
        return null;
    }

    /**
     * Null here makes getAccountData keep whatever password AccountData already holds. The
     * birthday and sex, by contrast, are overwritten.
     */
    protected String getPassword() {
        return null;
    }

    protected AccountData.Sex getSex() {
        return null;
    }

    protected String getAgreementUrl() {
        return getString(R.string.registration_agreement_url);
    }

    /**
     * The wanted login, without the domain.
     */
    protected String getLogin() {
        // Surrounding spaces are trimmed, so the login that is compared and sent has none. It is
        // null when the view is missing.
        return mLoginView == null ? null : mLoginView.getText().toString().trim();
    }

    /**
     * The form as the registration requests take it.
     */
    protected AccountData getAccountData() {
        // Each field is read fresh from the views. A missing name view leaves the last stored
        // name.
        mAccountData.setLogin(getLogin());
        mAccountData.setDomain(getDomain());
        if (mFirstNameView != null) {
            mAccountData.setFirstName(mFirstNameView.getText().toString().trim());
        }
        if (mLastNameView != null) {
            mAccountData.setLastName(mLastNameView.getText().toString().trim());
        }
        if (getPassword() != null) {
            mAccountData.setPassword(getPassword());
        }
        // Always overwritten, so a subclass that returns null clears any earlier value.
        mAccountData.setBirthday(getBirthday());
        mAccountData.setSex(getSex());
        return mAccountData;
    }

    /**
     * Checks the fields here with the registration's validators; the subclass adds its own.
     */
    protected boolean isAccountDataValid() {
        // Every check runs even after one fails, so the user sees all the messages at once.
        boolean valid = true;
        if (mFirstNameView != null && !isValid(new NameValidator(getActivity()), mFirstNameView)) {
            mNameErrors = true;
            valid = false;
        }
        if (mLastNameView != null && !isValid(new SurnameValidator(getActivity()), mLastNameView)) {
            mSecondNameErrors = true;
            valid = false;
        }
        if (mLoginView != null && !isValid(new EmailValidator(getActivity()), mLoginView)) {
            valid = false;
        }
        return valid;
    }

    /**
     * False, with the validator's message among the errors, when the field's text fails it.
     */
    private boolean isValid(UserDataValidator<String> validator, TextView field) {
        // The text is trimmed before validation, matching what getAccountData sends.
        UserDataValidator.Result result = validator.getValidationResult(field.getText().toString().trim());
        if (result.isError()) {
            addError(result.getErrorMessage(getActivity()));
            return false;
        }
        return true;
    }

    protected void onNextButtonClicked() {
        // Counted before validation, so taps on an invalid form count too.
        mNextButtonClicksCount++;
        // Old messages go first, so the list shows only this attempt's errors.
        hideErrorContainer();
        hideErrorViews();
        if (isAccountDataValid()) {
            processNextButtonClicked();
        } else {
            // One local error per failed tap, however many fields failed.
            mLocalErrorsCount++;
            showErrors();
        }
    }

    /**
     * Asks for free addresses made of the name and the login, and shows them.
     */
    protected void getEmailSuggests() {
        // Nothing is asked when both the login and the first name are empty. A missing first-name
        // view counts as empty.
        if (TextUtils.isEmpty(getLogin()) && (mFirstNameView == null || TextUtils.isEmpty(mFirstNameView.getText()))) {
            return;
        }
        final GetAltEmailByNameCmd<GetAltEmailByNameCmd.Params> cmd = getGetAltEmailByNameCmd();
        cmd.execute(CommandExecutors.defaultExecutor()).observe(Dispatchers.mainThreadExecutor(),
                new CommandResultFuture.CommandCallback<CommandStatus<?>>() {
                    @Override
                    public void onDone(CommandStatus<?> status) {
                        // isAdded skips a fragment that left its activity while the request ran.
                        // Any status other than OK is dropped silently.
                        if (isAdded() && status instanceof CommandStatus.OK) {
                            setEmailSuggestions(((GetAltEmailByNameCmd.Result) status.getData()).getAlternatives());
                        }
                    }

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onError(Exception e) {
                        LOG.w("No email suggestions", e);
                    }
                });
    }

    protected GetAltEmailByNameCmd<GetAltEmailByNameCmd.Params> getGetAltEmailByNameCmd() {
        // Built from a fresh getAccountData, so it carries the login and names as they stand at
        // the call.
        return new GetAltEmailByNameCmd<>(getActivity(), new GetAltEmailByNameCmd.Params(getAccountData()));
    }

    protected CheckEmailCmd<CheckEmailCmd.Params> getCheckEmailCmd() {
        return new CheckEmailCmd<>(getActivity(), new CheckEmailCmd.Params(getAccountData()));
    }

    /**
     * Shows the free addresses; a tap on one takes it.
     */
    protected void setEmailSuggestions(final List<String> emails) {
        // With an empty list the view keeps its last text and visibility.
        if (mSuggestionsView == null || emails.isEmpty()) {
            return;
        }
        // Only the first alternative is shown and bound to the tap; the rest are ignored.
        final String email = emails.get(0);
        mSuggestionsView.setText(getString(R.string.registration_email_suggestion, email));
        mSuggestionsView.setVisibility(View.VISIBLE);
        mSuggestionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmailSuggestClicked(email);
            }
        });
    }

    /**
     * The user took a suggested address: its login part fills the login field.
     */
    protected void onEmailSuggestClicked(String email) {
        mSuggestedEmailClicked = true;
        int at = email.indexOf('@');
        String login = at < 0 ? email : email.substring(0, at);
        // Kept so isSuggestedEmailUsed can tell later whether the user edited the login
        // afterwards.
        mSuggestedEmail = login;
        if (mLoginView != null) {
            mLoginView.setText(login);
        }
        if (mSuggestionsView != null) {
            mSuggestionsView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the message to any earlier ones without clearing them, then asks for free addresses so
     * the user can pick another login.
     */
    protected void setEmailExistsError(String message) {
        mEmailAlreadyExistsErrors = true;
        addError(message);
        showErrors();
        getEmailSuggests();
    }

    /**
     * Shows the errors that the server gave for the form.
     */
    protected void showResErrors(List<ErrorValue> errors) {
        // Messages are added to what mErrors holds, which onNextButtonClicked has already cleared
        // for this attempt.
        for (ErrorValue error : errors) {
            processError(error);
        }
        showErrors();
    }

    protected void processError(ErrorValue error) {
        // Known fields get a title before the status text, for example the login hint followed by
        // the status message. Any other field shows the status text alone.
        if (ErrorValue.FIELD_PASSWORD.equals(error.getField())) {
            processPasswordError(error);
        } else if (ErrorValue.FIELD_LOGIN.equals(error.getField())) {
            // Only EXISTS on the login raises the already-exists flag; other login errors just add
            // their text.
            if (error.getStatus() == ErrorStatus.EXISTS) {
                mEmailAlreadyExistsErrors = true;
            }
            addError(getErrorMessage(getString(R.string.auth_login_hint), error));
        } else if (ErrorValue.FIELD_FIRST_NAME.equals(error.getField())) {
            mNameErrors = true;
            addError(getErrorMessage(getString(R.string.registration_first_name), error));
        } else if (ErrorValue.FIELD_LAST_NAME.equals(error.getField())) {
            mSecondNameErrors = true;
            addError(getErrorMessage(getString(R.string.registration_last_name), error));
        } else {
            addError(getString(error.getStatus().getMessage()));
        }
    }

    /**
     * Overridable, so a subclass with its own password field can show this error its own way.
     */
    protected void processPasswordError(ErrorValue value) {
        addError(getErrorMessage(getString(R.string.auth_password_hint), value));
    }

    protected String getErrorMessage(String title, ErrorValue value) {
        return title + " " + getString(value.getStatus().getMessage());
    }

    protected void showUnknownError() {
        addError(getString(R.string.registration_error_server));
        showErrors();
    }

    protected void addError(String errorMessage) {
        // Equal texts are kept once, so two entries with the same message show as one line.
        if (!mErrors.contains(errorMessage)) {
            mErrors.add(errorMessage);
        }
    }

    protected void showErrors() {
        // With no messages the view keeps its current state; only hideErrorContainer hides it.
        if (mErrorsView != null && !mErrors.isEmpty()) {
            mErrorsView.setText(TextUtils.join("\n", mErrors));
            mErrorsView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideErrorContainer() {
        // The list is cleared even when the view is missing, so messages never carry over to the
        // next attempt.
        mErrors.clear();
        if (mErrorsView != null) {
            mErrorsView.setVisibility(View.GONE);
        }
    }

    /**
     * Empty hook run on each Next tap, for subclasses that mark fields in their own views.
     */
    protected void hideErrorViews() {
    }

    protected void startProgress() {
        if (mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
        }
        // The button stays disabled until stopProgress, so the form cannot be sent again while a
        // request runs.
        mNextButton.setEnabled(false);
    }

    protected void stopProgress() {
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
        mNextButton.setEnabled(true);
    }

    /**
     * The confirmation (request code 211) made the mailbox: the registration returns it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result ends the screen. A cancelled or failed confirmation leaves the form
        // open for another try.
        if (requestCode == 211 && resultCode == android.app.Activity.RESULT_OK && getActivity() != null) {
            // The confirmation's result Intent is passed on unchanged to this activity's own
            // caller.
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }
    }

    /**
     * Hands the form to the confirmation screen.
     */
    protected void putExtrasInConfirmationIntent(Intent intent) {
        // The key matches the one ConfirmationActivity reads. getAccountData refreshes the form
        // from the views first.
        intent.putExtra("account_data", getAccountData());
    }

    protected void incServerErrorsCount() {
        mServerErrorsCount++;
    }

    protected int getLocalErrorsCount() {
        return mLocalErrorsCount;
    }

    protected int getServerErrorsCount() {
        return mServerErrorsCount;
    }

    protected int getNextButtonClicksCount() {
        return mNextButtonClicksCount;
    }

    protected boolean hasEmailAlreadyExistsErrors() {
        return mEmailAlreadyExistsErrors;
    }

    protected boolean hasNameErrors() {
        return mNameErrors;
    }

    protected boolean hasSecondNameErrors() {
        return mSecondNameErrors;
    }

    protected boolean isSuggestedEmailClicked() {
        return mSuggestedEmailClicked;
    }

    /**
     * True when the login sent is the suggested one.
     */
    protected boolean isSuggestedEmailUsed() {
        // Compared with the current trimmed login, so editing the field after the tap makes this
        // false. It is also false when no suggestion was tapped.
        return mSuggestedEmail != null && mSuggestedEmail.equals(getLogin());
    }
}
