/*
 * Exposes an array of ids to callers that need them on demand.
 */
package ru.pelraro.logic.cmd;

public interface IdsProvider {

    String[] getIds();
}
