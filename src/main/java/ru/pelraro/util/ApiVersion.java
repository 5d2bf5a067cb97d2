package ru.pelraro.util;

/**
 * The version of the mail server API that the app speaks (its requests go to "api/v1/...").
 */
public final class ApiVersion {

    private static final int VERSION = 1;

    private ApiVersion() {
    }

    public static int get() {
        return VERSION;
    }
}
