/*
 * Exposes an AppConfigSource account together with a login string.
 */
package ru.pelraro.config.dto;

import ru.pelraro.mailapp.AppConfigSource;

public interface ProfileReference {

    AppConfigSource getAccount();

    String getLogin();

}
