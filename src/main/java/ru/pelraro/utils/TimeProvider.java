/*
 * Lets time-dependent code take its clock as a parameter.
 */
package ru.pelraro.utils;

/**
 * The current time in milliseconds; tests put a fixed one in its place.
 */
public interface TimeProvider {
    long currentTime();
}
