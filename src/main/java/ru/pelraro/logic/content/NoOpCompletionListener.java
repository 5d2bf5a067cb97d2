/*
 * CompletedCallback whose onCompleted does nothing, usable wherever a callback is required but no
 * reaction is wanted.
 */
package ru.pelraro.logic.content;

public class NoOpCompletionListener implements MailContentApi.CompletedCallback {

    @Override
    public void onCompleted() {
        //Do nothing
    }
}
