/*
 * Four fixed registration ways; the enum holds nothing beyond the constants.
 */
package ru.pelraro.registration;

/**
 * The way a mailbox was registered, as the analytics name it.
 */
public enum RegFlowAnalytics {
    PHONE,
    SECRET_QUESTION,
    SMS_CODE,
    VERIFY
}
