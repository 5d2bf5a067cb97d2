package ru.pelraro.ui.fragments;

import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.registration.ui.ConfirmationActivity;
import ru.pelraro.registration.ui.ConfirmationQuestionFragment;
import ru.pelraro.registration.ui.LoadCaptchaDelegate;
import ru.pelraro.util.AvatarJwsHelper;
import ru.pelraro.util.CaptchaCodeFiller;

public class RegistrationCaptchaFragment extends ConfirmationQuestionFragment {

    /**
     * The JWS value is copied into the account data before the parent starts the task, so the
     * request built by the parent carries it.
     */
    @Override
    protected void startRegTask() {
        applyJwsVerification();
        super.startRegTask();
    }

    protected void applyJwsVerification() {
        AvatarJwsHelper avatarHelper = AvatarJwsHelper.from(getContext());
        String jwsVerification = avatarHelper.getJws();
        getAccountData().setJwsVerification(jwsVerification);
        // The helper is released at once after one read and is fetched again on every task start.
        avatarHelper.clear();
    }

    @Override
    public void loadCaptchaSuccess(LoadCaptchaDelegate.CaptchaResult result) {
        // The same cookie is stored as the Mrcu cookie and also passed on with the captcha id.
        setmMrcuCookie(result.getCookie());
        applyCaptchaCookies(result.getCookie(), result.getxCaptchaId());
    }

    public void applyCaptchaCookies(String cookie, String xCaptchaId) {
        CaptchaCodeFiller filler = new CaptchaCodeFiller();
        // Order matters to the filler: cookie first, then captcha id.
        ArrayList<String> captchaParams = new ArrayList<>();
        captchaParams.add(cookie);
        captchaParams.add(xCaptchaId);
        filler.fill(getCaptchaCodeEditText(), captchaParams);
    }

    public static RegistrationCaptchaFragment newInstance(ConfirmationActivity.CaptchaQuestionAnalyticsFlow analyticsFlow) {
        RegistrationCaptchaFragment fragment = new RegistrationCaptchaFragment();
        Bundle args = new Bundle();
        // The flow is stored by its toString form under "captcha_flow"; a null flow throws here.
        args.putString("captcha_flow", analyticsFlow.toString());
        fragment.setArguments(args);
        return fragment;
    }
}
