/*
 * Tags a request with what started it; the three values are the only choices.
 */
package ru.pelraro.data.cmd.server;

/**
 * Who started a request: the user (MANUAL), the app's regular refresh (STANDARD) or background
 * sync (BACKGROUND). Servers are told foreground or background from it.
 */
public enum RequestInitiator {
    MANUAL,
    STANDARD,
    BACKGROUND
}
