/*
 * Names the OAuth2 client apps a token can be requested for.
 */
package ru.pelraro.auth;

/**
 * The OAuth2 clients that tokens are asked for: the own mail service's and Microsoft's.
 */
public enum O2AuthApp {
    MAIL,
    OUTLOOK
}
