/*
 * Implements every MessageCallback method as a no-op. A host that handles only some messages
 * overrides just those, and dispatch silently drops the rest.
 */
package ru.pelraro.auth;

/**
 * A Message.MessageCallback that ignores every message; subclasses override the ones they handle.
 */
public class MessageCallbackAdapter implements Message.MessageCallback {

    @Override
    public void onAuthenticate(Message message) {
    }

    @Override
    public void onStartLoginScreen(Message message) {
    }

    @Override
    public void onSmsCodeSent(Message message) {
    }

    @Override
    public void onSmsCodeError(Message message) {
    }

    @Override
    public void onAuthSucceeded(Message message) {
    }
}
