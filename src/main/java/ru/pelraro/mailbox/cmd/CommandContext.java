/*
 * Looks up executors for commands by name; the three default lookups all delegate to getExecutor,
 * so an implementation supplies only getExecutor and getDefaultExecutor.
 */
package ru.pelraro.mailbox.cmd;

/**
 * Where a command finds the executor it runs on, by name ("NETWORK", "DATABASE", ...); the default
 * executor runs command groups.
 */
public interface CommandContext {

    CodeExecutor getDefaultExecutor();

    CodeExecutor getExecutor(String executorName);

    /**
     * Unless an implementation overrides them, all three named variants return the same executor
     * for a given name.
     */
    default CodeExecutor getCodeExecutor(String executorName) {
        return getExecutor(executorName);
    }

    default CodeExecutor getSingleCommandExecutor(String executorName) {
        return getExecutor(executorName);
    }

    default CodeExecutor getSingleExecutor(String executorName) {
        return getExecutor(executorName);
    }
}
