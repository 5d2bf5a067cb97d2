/*
 * A plain Serializable holder of the sign-up form. The registration screens fill it and the
 * request Params read it, and it travels between activities as an extra under account_data.
 * Getters return fields as set, null for any never set. getEmail builds the address from the login
 * and the domain.
 */
package ru.pelraro.registration.ui;

import java.io.Serializable;
import java.util.Calendar;

/**
 * What a user gives to register a mailbox: the name, the wanted login at a domain, the password,
 * the birthday and the sex, and, when registering by phone, the phone and the avatar's verification;
 * without a phone, the captcha.
 */
public class AccountData implements Serializable {

    /**
     * Sent lower-cased as the sex field, so renaming a constant changes what the server receives.
     */
    public enum Sex {
        MAN,
        WOMAN
    }

    private String mFirstName;
    private String mLastName;
    private String mLogin;
    private String mDomain;
    private String mPassword;
    /**
     * Calendar is Serializable, so the birthday survives the trip through an Intent or saved
     * state.
     */
    private Calendar mBirthday;
    private Sex mSex;
    private String mPhone;
    private String mJwsVerification;
    private String mCaptcha;
    private String mCaptchaId;
    private String mCaptchaCookie;

    public AccountData() {
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getLogin() {
        return mLogin;
    }

    public void setLogin(String login) {
        mLogin = login;
    }

    public String getDomain() {
        return mDomain;
    }

    public void setDomain(String domain) {
        mDomain = domain;
    }

    /**
     * The address of the new mailbox: the login at the domain.
     */
    public String getEmail() {
        return mLogin + "@" + mDomain;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public Calendar getBirthday() {
        return mBirthday;
    }

    public void setBirthday(Calendar birthday) {
        mBirthday = birthday;
    }

    public Sex getSex() {
        return mSex;
    }

    public void setSex(Sex sex) {
        mSex = sex;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getJwsVerification() {
        return mJwsVerification;
    }

    public void setJwsVerification(String jwsVerification) {
        mJwsVerification = jwsVerification;
    }

    /**
     * The captcha the user typed, with the id and the cookie of the captcha image it was read from.
     */
    public void setCaptcha(String captcha, String captchaId, String captchaCookie) {
        // Set together, so the typed text is always paired with the id and cookie of the image it
        // answers.
        mCaptcha = captcha;
        mCaptchaId = captchaId;
        mCaptchaCookie = captchaCookie;
    }

    public String getCaptcha() {
        return mCaptcha;
    }

    public String getCaptchaId() {
        return mCaptchaId;
    }

    public String getCaptchaCookie() {
        return mCaptchaCookie;
    }
}
