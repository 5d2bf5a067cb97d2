/*
 * Shows a captcha and, when the user submits a typed code, stores the code with the captcha's id
 * and cookie in the host activity's AccountData and hands that to SignupConfirmDelegate. Captcha
 * loads go through LoadCaptchaDelegate, whose callbacks fill the code field and the image. The
 * delegate's registration callbacks either show errors and turn the button back on, or pass the
 * result to ConfirmationActivity. The fragment works only inside ConfirmationActivity, since it
 * casts getActivity() to that class for both the account data and the result. Submitting disables
 * the button and shows progress, and showError is the only path that enables the button again.
 */
package ru.pelraro.registration.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.CaptchaCodeFiller;

/**
 * The confirmation of a registration without a phone: the user types the captcha, and the mailbox
 * is made with the form of the registration screen (SignupConfirmDelegate's questionnaire route).
 * The host, ConfirmationActivity, gets the new account.
 */
public class ConfirmationQuestionFragment extends Fragment
        implements LoadCaptchaDelegate.Listener, SignupConfirmDelegate.ConfirmResultReceiver {

    private ImageView mCaptchaImage;
    private EditText mCaptchaCode;
    private TextView mErrors;
    private View mProgress;
    private View mRegisterButton;
    /**
     * Cookie of the last loaded captcha; startRegTask falls back to it when the code field's tag
     * holds no captcha values.
     */
    private String mMrcuCookie;
    private SignupConfirmDelegate mDelegate;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.confirmation_question_fragment, container, false);
        mCaptchaImage = (ImageView) view.findViewById(R.id.captcha_image);
        mCaptchaCode = (EditText) view.findViewById(R.id.captcha_code);
        mErrors = (TextView) view.findViewById(R.id.reg_erros);
        mProgress = view.findViewById(R.id.progress);
        mRegisterButton = view.findViewById(R.id.next_button);
        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mCaptchaCode.getText())) {
                    showError(getString(R.string.registration_captcha_required));
                } else {
                    startRegTask();
                }
            }
        });
        view.findViewById(R.id.captcha_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptcha();
            }
        });
        // The delegate is made before the first captcha load, so it exists by the time the user
        // can submit.
        mDelegate = new SignupConfirmDelegateImpl(this, getContext());
        // Every view field is set above before this load starts, because the load's callbacks
        // write to the code field and the image.
        loadCaptcha();
        return view;
    }

    private void loadCaptcha() {
        new LoadCaptchaDelegate(getContext(), this).load();
    }

    protected AccountData getAccountData() {
        return ((ConfirmationActivity) getActivity()).getAccountData();
    }

    protected EditText getCaptchaCodeEditText() {
        return mCaptchaCode;
    }

    public void setmMrcuCookie(String mrcuCookie) {
        mMrcuCookie = mrcuCookie;
    }

    /**
     * Makes the mailbox with the typed captcha and the values the captcha image came with.
     */
    @SuppressWarnings("unchecked")
    protected void startRegTask() {
        Object tag = mCaptchaCode.getTag();
        // The captcha values are read back from the code field's tag, and any tag that is not a
        // List counts as none. Element 0 is the cookie and element 1 the captcha id, the order
        // loadCaptchaSuccess builds them in.
        List<String> captchaParams = tag instanceof List ? (List<String>) tag : new ArrayList<String>();
        // With an empty list the cookie comes from mMrcuCookie and the id is null; a one-element
        // list gives a cookie but a null id.
        String cookie = captchaParams.size() > 0 ? captchaParams.get(0) : mMrcuCookie;
        String captchaId = captchaParams.size() > 1 ? captchaParams.get(1) : null;
        AccountData accountData = getAccountData();
        // The typed code is trimmed, so " ab12 " is sent as "ab12".
        accountData.setCaptcha(mCaptchaCode.getText().toString().trim(), captchaId, cookie);
        mErrors.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        // The button stays off until showError runs, which keeps a second request from starting
        // while one is running.
        mRegisterButton.setEnabled(false);
        mDelegate.onStartRegAnketaConfirm(accountData);
    }

    @Override
    public void loadCaptchaSuccess(LoadCaptchaDelegate.CaptchaResult result) {
        // The cookie is kept twice: in mMrcuCookie, and as the first element of the list given to
        // CaptchaCodeFiller, with the captcha id second.
        setmMrcuCookie(result.getCookie());
        ArrayList<String> captchaParams = new ArrayList<>();
        captchaParams.add(result.getCookie());
        captchaParams.add(result.getxCaptchaId());
        new CaptchaCodeFiller().fill(mCaptchaCode, captchaParams);
        showCaptchaImage(result);
    }

    protected void showCaptchaImage(LoadCaptchaDelegate.CaptchaResult result) {
        // When the image could not be decoded the bitmap is null and the previous image stays on
        // screen.
        if (mCaptchaImage != null && result.getBitmap() != null) {
            mCaptchaImage.setImageBitmap(result.getBitmap());
        }
    }

    @Override
    public void loadCaptchaFail() {
        // isAdded guards getString, which needs an attached fragment; a load that finishes after
        // the fragment has left does nothing.
        if (isAdded()) {
            showError(getString(R.string.network_error));
        }
    }

    @Override
    public void onRegistrationFail(List<ErrorValue> errorValues) {
        if (!isAdded()) {
            return;
        }
        // A null list is shown as the one general server error. Each message is prefixed with its
        // field name when there is one: a WEAK error on "password" reads "password " followed by
        // the weak-password text. Messages go one per line.
        List<ErrorValue> errors = errorValues == null ? ErrorStatus.SERVERERROR.getErrorMsg() : errorValues;
        List<String> messages = new ArrayList<>();
        for (ErrorValue error : errors) {
            String message = getString(error.getStatus().getMessage());
            messages.add(error.getField() == null ? message : error.getField() + " " + message);
        }
        showError(TextUtils.join("\n", messages));
        // After a refused form the typed code is cleared and a new captcha is loaded, so the next
        // attempt is made with new captcha values.
        mCaptchaCode.setText("");
        loadCaptcha();
    }

    @Override
    public void onRegistrationFail(@StringRes int confirmationError) {
        // Unlike the list variant, this failure keeps the current captcha and the typed code.
        if (isAdded()) {
            showError(getString(confirmationError));
        }
    }

    @Override
    public void onAccountRegistered(SignupConfirmDelegate.RegistrationResult result) {
        if (isAdded()) {
            // The register button is left disabled; the activity takes over from here.
            mProgress.setVisibility(View.GONE);
            ((ConfirmationActivity) getActivity()).onAccountRegistered(result);
        }
    }

    private void showError(String message) {
        // Undoes the progress state that startRegTask set.
        mProgress.setVisibility(View.GONE);
        mRegisterButton.setEnabled(true);
        mErrors.setText(message);
        mErrors.setVisibility(View.VISIBLE);
    }
}
