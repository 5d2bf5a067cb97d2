/*
 * Declares a single argument-free cancel operation for work that can be abandoned.
 */
package ru.pelraro.mailbox.cmd;

public interface Cancellable {

    void cancel();
}
