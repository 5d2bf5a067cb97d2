/*
 * Carries one step of the login flow from a screen to its host: an id, a data bundle and an
 * optional object, all fixed when the message is built. dispatch turns the id into a call on the
 * matching MessageCallback method. The bundle is stored as given, so the handler sees whatever the
 * sender puts in it later.
 */
package ru.pelraro.auth;

import android.os.Bundle;

/**
 * A step of the login flow that a screen hands to its host: what happened, its data and an
 * optional object (the chosen mail service, for example).
 */
public class Message {

    public enum Id {
        AUTHENTICATE,
        START_LOGIN_SCREEN,
        SMS_CODE_SENT,
        SMS_CODE_ERROR,
        AUTH_SUCCEEDED
    }

    private final Id mId;
    private final Bundle mData;
    private final Object mObject;

    public Message(Id id, Bundle data) {
        this(id, data, null);
    }

    public Message(Id id, Bundle data, Object object) {
        mId = id;
        mData = data;
        mObject = object;
    }

    public Id getId() {
        return mId;
    }

    public Bundle getData() {
        return mData;
    }

    public Object getObject() {
        return mObject;
    }

    /**
     * Calls the callback method of this message's id.
     */
    public void dispatch(MessageCallback callback) {
        // A new Id needs a case here; without one, dispatch throws IllegalArgumentException for
        // it.
        switch (mId) {
            case AUTHENTICATE:
                callback.onAuthenticate(this);
                break;
            case START_LOGIN_SCREEN:
                callback.onStartLoginScreen(this);
                break;
            case SMS_CODE_SENT:
                callback.onSmsCodeSent(this);
                break;
            case SMS_CODE_ERROR:
                callback.onSmsCodeError(this);
                break;
            case AUTH_SUCCEEDED:
                callback.onAuthSucceeded(this);
                break;
            default:
                throw new IllegalArgumentException("Unknown message " + mId);
        }
    }

    /**
     * One method per message id.
     */
    public interface MessageCallback {
        void onAuthenticate(Message message);

        void onStartLoginScreen(Message message);

        void onSmsCodeSent(Message message);

        void onSmsCodeError(Message message);

        /**
         * A step of the login is done and the login goes on on the next screen.
         */
        void onAuthSucceeded(Message message);
    }
}
