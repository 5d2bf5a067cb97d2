/*
 * Checked exception whose message names the missing field, e.g. "Required field is missing:
 * config".
 */
package ru.pelraro.mailapp;

/**
 * Thrown by ConfigParser when the configuration lacks a field it cannot do without.
 */
public class RequiredFieldException extends Exception {

    public RequiredFieldException(String fieldName) {
        super("Required field is missing: " + fieldName);
    }
}
