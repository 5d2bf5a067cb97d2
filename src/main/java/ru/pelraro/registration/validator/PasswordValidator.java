/*
 * Validates a password through ordered checks, returning the first failure. The checks are: empty;
 * shorter than 6 or longer than 40 chars; equal to the login given to setLogin; digits only;
 * digits and dots only; repetitive as judged by isSimplePassword; a listed common password; and
 * finally any char outside printable ASCII. Several checks share the password_too_simple message.
 */
package ru.pelraro.registration.validator;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import ru.pelraro.resources.AppResources;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V,
           logTag = "PasswordValidator")
public class PasswordValidator extends BaseStringValidator {

    private static final Log LOG = Log.getLog(PasswordValidator.class);
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final int MAX_PASSWORD_LENGTH = 40;
    private static final String[] BAD_PASSWORDS = {
            "qwerty", "1q2w3e", "1q2w3e4r", "q1w2e3", "q1w2e3r4",
            "123qwe", "qazwsx", "qazwsxedc", "qweasd", "qweasdzxc",
            "asdfgh", "asdfghjkl", "zxcvbn", "gfhjkm", "qwerty123", "password"};
    /**
     * Stays null if setLogin is never called; equals(null) is false, so the login check is then
     * skipped.
     */
    private String login;

    public PasswordValidator(Context context) {
        super(context);
    }

    @Override
    public Result getValidationResult(String password) {

        if (TextUtils.isEmpty(password)) {
            return new ResStrResult(AppResources.string.password_empty);
        }

        if (password.length() < MIN_PASSWORD_LENGTH) {
            return new ResStrResult(AppResources.string.password_too_short);
        }

        if (password.length() > MAX_PASSWORD_LENGTH) {
            return new ResStrResult(AppResources.string.password_too_long);
        }

        if (password.equals(login)) {
            return new ResStrResult(AppResources.string.password_equals_login);
        }

        if (Pattern.compile("[0-9]+").matcher(password).matches()) {
            return new ResStrResult(AppResources.string.password_only_digits);
        }

        // Digits-only text is already caught above, so this catches digits with at least one dot,
        // such as "12.05.1990".
        if (Pattern.compile("[0-9\\.]+").matcher(password).matches()) {
            return new ResStrResult(AppResources.string.password_too_simple);
        }

        if (!isSimplePassword(password)){
            return new ResStrResult(AppResources.string.password_too_simple);
        }

        // Comparison is exact and case-sensitive, so "Qwerty" is not matched here.
        for( int i=0; i < BAD_PASSWORDS.length; i++){
            if (password.equals(BAD_PASSWORDS[i])) {
                return new ResStrResult(AppResources.string.password_too_simple);
            }
        }

        List<String> invalidChars = new ArrayList<>();
        char passRow = 0;
        for (int i = 0; i < password.length(); i++) {
            passRow = password.charAt(i);
            String invalidChar = passRow == ' ' ? getSpaceLabel() : String.valueOf(passRow);
            // Chars 33 to 126 are printable ASCII without space; a space is reported as the space
            // label, and each distinct char is listed once, in order of first appearance.
            if ((passRow < 33 || passRow > 126) && !invalidChars.contains(invalidChar)) {
                    invalidChars.add(invalidChar);
            }
        }
        if (invalidChars.size() > 0) {
            return new InvalidCharsResult(AppResources.string.password_invalid_chars, invalidChars);
        }

        return new UserDataValidator.OkResult();
    }

    /**
     * Returns false for a repetitive password, so the caller negates it. It needs at least four
     * chars, which the six char minimum guarantees before it is called. The first three chars are
     * the reference set.
     */
    public boolean isSimplePassword(String password) {
        char[] firstCharbad = {password.charAt(0), password.charAt(1), password.charAt(2)};

        // First test: chars from index 3 up to, but not including, the last all equal one
        // reference char; for example "abcaaaz" gives "aaa", all 'a', so it is simple.
        String remainingChar = password.substring(3, password.length()-1);
        int remainingCharLength = remainingChar.length();
        for (int i = 0; i < firstCharbad.length; i++){
            if (getNumCh(remainingChar, firstCharbad[i]) == remainingCharLength){
                return false;
            }
        }

        // Second test: every char from index 4 to the end equals one reference char, as in
        // "abczaaa".
        String remainingChaOther = password.substring(4, password.length());
        int remainingCharOtherLength = remainingChaOther.length();
        for (int i = 0; i < firstCharbad.length; i++){
            if (getNumCh(remainingChaOther, firstCharbad[i]) == remainingCharOtherLength){
                return false;
            }
        }

        // Third test: every char from index 3 on is one of the reference chars, in any mix, as in
        // "abccba". The loop breaks at the first char outside the set and returns false only on
        // reaching the last index.
        String passwordLastPart = password.substring(3, password.length());
        for (int i = 0; i < passwordLastPart.length(); i++) {
            char rowCh = passwordLastPart.charAt(i);
            boolean isContain = false;
            for (int j = 0; j < firstCharbad.length; j++) {
                if (firstCharbad[j] == rowCh) {
                    isContain = true;
                }
            }
            if(!isContain){
                break;
            }
            if (i == passwordLastPart.length() -1){
                return false;
            }
        }

        return true;
    }


    public int getNumCh(String password, char ch){
        int count = 0;
        for (int i = 0; i < password.length(); i++) {
            char rowCh = password.charAt(i);
            if (rowCh == ch) {
                count = count+1;
            }
        }
        return count;
    }

    public void setLogin(String login) {
        this.login = login;
    }
}
