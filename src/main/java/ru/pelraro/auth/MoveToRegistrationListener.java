/*
 * A host callback that opens the registration of a new mailbox with the given intent.
 */
package ru.pelraro.auth;

import android.content.Intent;

/**
 * The login host that opens the registration of a new mailbox when a suggestion asks for it.
 */
public interface MoveToRegistrationListener {
    void moveToRegistration(Intent data);
}
