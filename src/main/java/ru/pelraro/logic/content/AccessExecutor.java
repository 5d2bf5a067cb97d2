/*
 * Callback type that receives an Accessor and carries out the access with it.
 */
package ru.pelraro.logic.content;

public interface AccessExecutor {

    void execute(Accessor access);
}
