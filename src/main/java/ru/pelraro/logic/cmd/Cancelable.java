/*
 * Gives access to a long identifier through getId.
 */
package ru.pelraro.logic.cmd;

public interface Cancelable {

    long getId();
}
