/*
 * Hands every request, keyed or default, to one shared cached thread pool named TransportChange,
 * which starts a thread for each concurrent task and reuses idle ones.
 */
package ru.pelraro.arbiter;

import java.util.concurrent.Executors;

import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.ThreadPoolCodeExecutor;

public class TransportChangeExecutorSelector implements CommandContext {

    private static final CodeExecutor executor = new ThreadPoolCodeExecutor(
            Executors.newCachedThreadPool(new NamedThreadFactory("TransportChange")));

    @Override
    public CodeExecutor getDefaultExecutor() {
        return executor;
    }

    @Override
    public CodeExecutor getExecutor(String key) {
        return executor;
    }
}
