/*
 * The receiver that login screens send their Message objects to.
 */
package ru.pelraro.auth;

/**
 * Takes the messages of the login screens; the login host implements it.
 */
public interface MessageHandler {
    void onMessageHandle(Message message);
}
