/*
 * Callback receiving a chosen mail service together with its request code.
 */
package ru.pelraro.auth;

public interface ServiceResultListener {

    void onServiceResult(EmailServiceResources.MailServiceResources service, int requestCode);

}
