/*
 * Maps each ad targeting parameter to the fixed key it is stored under in account user data.
 */
package ru.pelraro.logic.content;

/**
 * Account user-data keys under which the single-sign-on profile keeps the values passed on to ad
 * requests.
 */
public enum AdParamsKeys {
    AGE("sso_age"),
    GENDER("sso_gender");

    private final String userDataKey;

    AdParamsKeys(String userDataKey) {
        this.userDataKey = userDataKey;
    }

    /**
     * The key of the value in the account's user data.
     */
    public String userData() {
        // For example, AGE returns sso_age.
        return userDataKey;
    }
}
