package ru.pelraro.auth;

/**
 * Supplies seven auth apps by position; callers rely on the fixed order.
 */
public interface AuthAppProvider {

    AuthApp getFirstAuthApp();

    AuthApp getSecondAuthApp();

    AuthApp getThirdAuthApp();

    AuthApp getFourthAuthApp();

    AuthApp getFifthAuthApp();

    AuthApp getSixthAuthApp();

    AuthApp getSeventhAuthApp();
}
