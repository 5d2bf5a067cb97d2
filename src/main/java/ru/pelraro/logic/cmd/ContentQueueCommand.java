/*
 * Monitors only SelectMailContent commands. A command that already holds a successful result with
 * a non-null item does not get the default registration; its listener is held in a bounded FIFO
 * queue. When the queue grows past its limit, the oldest listeners are released by calling
 * onFinished. Any other command state falls back to the default monitor.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Future;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandMonitor;
import ru.pelraro.mailbox.cmd.DefaultCommandMonitor;
import ru.pelraro.util.AppComponents;

public class ContentQueueCommand extends DefaultCommandMonitor {

    /**
     * Guarded by this object's lock; holds listeners in the order they arrived.
     */
    private final Queue<CommandMonitor.MonitorListener> pendingQueue = new LinkedList<>();

    @Override
    public void registerWithListener(Command<?, ?> command, Future<?> future, CommandMonitor.MonitorListener listener) {
        // Any other command type is rejected with IllegalArgumentException.
        if(!(command instanceof SelectMailContent)){
            throw new IllegalArgumentException(command + " should be instance of SelectMailContent");
        }

        SelectMailContent cmd = (SelectMailContent) command;
        AsyncDbHandler.CommonResponse<MailMessageContent,Integer> result = (AsyncDbHandler.CommonResponse) cmd.getResult();

        // A failed or missing result, or a success with a null item, takes the default path.
        if(DatabaseCommand.isSuccess(result) && result.getItem() != null){
            enqueueResult(cmd.getContext(), listener);
        } else {
            super.registerWithListener(command, future, listener);
        }
    }

    private void enqueueResult(Context context, CommandMonitor.MonitorListener listener) {
        // Adding and trimming happen under one lock, so concurrent callers cannot push the size
        // past the limit between the two steps.
        synchronized (this) {
            pendingQueue.add(listener);
            trimQueue(context);
        }
    }

    // releases the oldest listeners beyond the configured size, 7 if none is set
    private void trimQueue(Context context) {
        int maxSize = AppComponents.from(context).getMaxQueueSize();
        if (maxSize == 0) {
            maxSize = 7;
        }
        // For example, with a limit of 7 and an eighth listener added, the first listener is
        // polled and finished, leaving 7.
        while (pendingQueue.size() > maxSize) {
            CommandMonitor.MonitorListener listener = pendingQueue.poll();
            listener.onFinished();
        }
    }
}
