/*
 * Single-method callback that receives restore type, restore flag and account-presence flag, all
 * as strings.
 */
package ru.pelraro.mailapp;

public  interface RestoreListener {
    void onRestoreRequested(String type, String isRestore, String hasActiveAccount);
}
