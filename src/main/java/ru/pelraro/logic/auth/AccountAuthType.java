/*
 * Lists the ways an account can authenticate: password, SMS, or unsupported.
 */
package ru.pelraro.logic.auth;

public enum AccountAuthType {
    PASSWORD,
    SMS,
    ACCOUNT_UNSUPPORTED;
}
