/*
 * Base for bulk operations: a subclass passes an item array to executeChunked, which splits it
 * into chunks of at most 100 and queues one subclass-built command per chunk. The status listener
 * removes the remaining child commands of the reporting command when a status is a failure that is
 * neither an authorization or session error nor a 400 response, so later chunks are dropped after
 * such a failure.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.CommandFilter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "MassOperationCmd", logLevel = Level.V)
public abstract class MassOperationCommand<CHUNK_ITEM, T extends Command<?, ? extends CommandStatus<?>>> extends CommandFilter {

    private static final Log log = Log.getLog(MassOperationCommand.class);

    private static final int DEFAULT_CHUNK_SIZE = 100;

    protected MassOperationCommand(Context context, MailboxContext dataSource, boolean fifo) {
        super(context, fifo, MailboxUtils.getLogin(dataSource), MailboxUtils.toServerApi(dataSource));
        log.d("mails count = 0");
    }

    /**
     * Example: 250 items give chunks of 100, 100 and 50, queued in that order; exactly 100 items
     * are queued as one command; an empty array queues nothing.
     */
    protected void executeChunked(CHUNK_ITEM[] items) {
        if (isLargeChunk(items)) {
            List<CHUNK_ITEM[]> allChunks = splitIntoChunks(items);
            log.d(allChunks.size() + " commands '" + this + "' will be executed sequentially");
            for (CHUNK_ITEM[] chunk : allChunks) {
                addChunkCommand(chunk);
            }
        } else if (items.length > 0) {
            addChunkCommand(items);
        }
    }

    protected void addChunkCommand(CHUNK_ITEM... items) {
        addCommand(createCommand(items));
    }

    protected abstract T createCommand(CHUNK_ITEM... val);

    private boolean isLargeChunk(CHUNK_ITEM[] items) {
        return items.length > DEFAULT_CHUNK_SIZE;
    }

    /**
     * Only reached with more than 100 items, so chunksCount is at least 2. The loop copies every
     * chunk but the last, and the final copy runs from the last start to the array end, covering
     * both a short tail and a full last chunk. Example: 200 items give fullChunksCount 2, tail 0,
     * chunksCount 2 and the ranges [0,100) and [100,200).
     */
    private List<CHUNK_ITEM[]> splitIntoChunks(CHUNK_ITEM[] items) {
        int fullChunksCount = items.length / DEFAULT_CHUNK_SIZE;
        int tail = items.length % DEFAULT_CHUNK_SIZE;
        int chunksCount = fullChunksCount + ((tail == 0) ? 0 : 1);
        List<CHUNK_ITEM[]> chunkList = new ArrayList<CHUNK_ITEM[]>(chunksCount);
        int i = 0;
        for (; i < chunksCount - 1; i++) {
            chunkList.add(copyRange(items, i * DEFAULT_CHUNK_SIZE, (i + 1) * DEFAULT_CHUNK_SIZE));
        }
        chunkList.add(copyRange(items, i * DEFAULT_CHUNK_SIZE, items.length));
        return chunkList;
    }

    private CHUNK_ITEM[] copyRange(CHUNK_ITEM[] items, int from, int to) {
        return Arrays.copyOfRange(items, from, to);
    }

    @Override
    public StatusListener createStatusListener() {
        return new StatusListener() {

            @Override
            public void onStatus(CommandStatus<?> status, AuthorizedCommandImpl command) {
                // Auth or session errors and 400 responses keep the queued chunks, and OK statuses
                // leave everything untouched.
                if (isFailure(status) && !isAuthError(status) && !isBadRequest(status)) {
                    log.d("mainCommand Fail. noAuth:" + isAuthError(status) + " mainOpfail:" + isFailure(status) + " operError:" + isBadRequest(status));
                    command.removeAllCommands();
                }
            }

            private boolean isFailure(CommandStatus<?> status) {
                return !ApiStatus.statusOK(status);
            }

            private boolean isBadRequest(CommandStatus<?> status) {
                // The status code is read from the ERROR_WITH_STATUS_CODE payload.
                return (status instanceof CommandStatus.ERROR_WITH_STATUS_CODE)
                        && ((CommandStatus.ERROR_WITH_STATUS_CODE) status).getData().intValue() == 400;
            }

            private boolean isAuthError(CommandStatus<?> status) {
                return (status instanceof NetworkCommandStatus.NO_AUTH) || (status instanceof NetworkCommandStatus.BAD_SESSION);
            }
        };
    }
}
