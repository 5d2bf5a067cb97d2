package ru.pelraro.util;

/**
 * The application's default service entry, registered by DefaultServiceRegistration; nothing
 * looks it up for any behaviour of its own.
 */
public class DefaultService {
}
