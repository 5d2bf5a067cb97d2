package ru.pelraro.mailbox.cmd;

/**
 * Execute {@link java.lang.Runnable} in specified context synchronously or asynchronously
 */
public interface RunnableExecutor {

    /**
     * Implementations decide the thread; the direct one runs the command before post returns.
     */
    void post(Runnable command);
}
