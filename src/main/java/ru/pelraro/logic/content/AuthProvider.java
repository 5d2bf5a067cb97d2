/*
 * Gives access to the AccountManagerWrapper used for account data.
 */
package ru.pelraro.logic.content;

import ru.pelraro.auth.AccountManagerWrapper;

public interface AuthProvider {

    AccountManagerWrapper getAuthenticator();

}
