package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.FolderMergeResult;
import ru.pelraro.data.cmd.database.ItemEvent;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.Identifier;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.util.AppComponents;
import ru.pelraro.util.log.Log;

/**
 * Base for commands that load a page of items from the server and merge them into the database; T
 * is the item type, ID the container id type and P the container type.
 */
public abstract class AbstractLoadMailsCommand<T extends Identifier<String>, ID extends Comparable<ID>, P extends Identifier<?>> extends AuthorizedCommandImpl {

    private static final Log log = Log.getLog(CheckNewEmailsCommand.class);
    private Command<?, ?> mainCommand;
    private Command<?, ?> mergeCommand;
    private final LoadMailsParams<ID> loadParams;
    /**
     * Starts empty so the result built on completion holds an empty merge log when no merge
     * succeeded.
     */
    private List<ItemEvent<T>> dbResults = Collections.emptyList();
    private List<P> loadedItems;
    private final List<T> accumulatedItems = new ArrayList<>();
    private final RequestInitiator initiator;

    public AbstractLoadMailsCommand(Context context, LoadMailsParams<ID> loadMailsParams, RequestInitiator initiator) {
        super(context, initiator.equals(RequestInitiator.BACKGROUND), MailboxUtils.getLogin(loadMailsParams.getMailboxContext()),
                MailboxUtils.toServerApi(loadMailsParams.getMailboxContext()));
        this.initiator = initiator;
        this.loadParams = loadMailsParams;
    }

    protected LoadMailsParams<ID> getLoadParams() {
        return loadParams;
    }

    void setLoadedItems(Collection<P> loadedItems) {
        this.loadedItems = new ArrayList<>(loadedItems);
    }

    protected List<Command> createSubCommands(Collection<Long> folderIds, Collection<String> logins) {
        return new ArrayList<>();
    }

    public List<P> getLoadedItems() {
        // Never returns null: before setLoadedItems is called, an empty list is returned.
        return loadedItems == null ? Collections.<P>emptyList() : loadedItems;
    }

    public List<T> getAccumulatedItems() {
        return accumulatedItems;
    }

    int getLocalCount() {
        return AppComponents.from(getContext()).getLocalCount();
    }

    Command<?, ?> createMainCommand(LoadMailsParams<ID> loadParams) {
        // The returned instance is kept so later results can be matched to it by identity in
        // isMain* checks.
        mainCommand = createCommand(loadParams, initiator);
        return mainCommand;
    }

    Command<?, ?> createMergeCommand(List<T> list, int localCount) {
        // Kept by identity so isMergeSuccessful reacts only to this exact merge, not to other
        // database commands.
        mergeCommand = buildMergeCommand(list, localCount);
        return mergeCommand;
    }

    <V> boolean isMainSuccessful(Command<?, V> cmd, V status) {
        return cmd == mainCommand && ApiStatus.statusOK(status);
    }

    <V> boolean isMainFailed(Command<?, V> cmd, V status) {
        return cmd == mainCommand && !ApiStatus.statusOK(status);
    }

    <V> boolean isMainNotModified(Command<?, V> cmd, V status) {
        return cmd == mainCommand && status instanceof CommandStatus.NOT_MODIFIED;
    }

    <V> boolean isMergeSuccessful(Command<?, V> cmd, V status) {
        // Assumes any non-null status of the merge command is an AsyncDbHandler.CommonResponse;
        // another type would throw ClassCastException.
        return cmd == mergeCommand && status != null && !((AsyncDbHandler.CommonResponse) status).hasException();
    }

    @CheckForNull
    @Override
    protected <V> V onExecuteCommand(Command<?, V> cmd, CommandContext executeContext) throws JSONException {
        V status = super.onExecuteCommand(cmd, executeContext);
        // A null status or a database exception ends the whole chain: queued commands are dropped
        // and the error becomes the result.
        if (handleErrorResult(status)) {
            removeAllCommands();
        }
        if (isMergeSuccessful(cmd, status)) {
            // The merge response object is taken to be a FolderMergeResult; its merge log is
            // reported in the final result.
            FolderMergeResult result = (FolderMergeResult) ((AsyncDbHandler.CommonResponse) status).getObj();
            dbResults = result.getItems();
        }
        return status;
    }

    <V> boolean handleErrorResult(V status) {
        // A null status is treated as an error, not as a skip, so every executed command must
        // report something.
        if (status == null) {
            setResult(new MailCommandStatus.EMPTY_RESULT_ERROR());
            return true;
        } else if (status instanceof AsyncDbHandler.CommonResponse) {
            AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) status;
            if (response.hasException()) {
                setResult(new CommandStatus.ERROR(response.getException()));
                return true;
            }
        }
        return false;
    }

    void addItems(List<T> list) {
        accumulatedItems.addAll(list);
    }

    @Override
    protected void onExecutionComplete() {
        super.onExecutionComplete();
        // Only success and not-modified results are replaced by a payload; errors set earlier are
        // left as they are.
        if (getResult() instanceof CommandStatus.NOT_MODIFIED) {
            setResult(new CommandStatus.NOT_MODIFIED<>(new LoadMailsResult<T, P>(getLoadedItems(), getTotalCount(), dbResults)));
        } else if (ApiStatus.statusOK(getResult())) {
            setResult(new CommandStatus.OK<>(new LoadMailsResult<T, P>(getLoadedItems(), getTotalCount(), dbResults)));
        }
    }

    @Override
    protected void onDone() {
        super.onDone();
        // Also logs a cancelled command if it had already succeeded.
        if (!isCancelled() || isResultOk()) {
            log.d("finish");
        }
    }

    abstract Command<?, ?> createCommand(LoadMailsParams<ID> loadParams, RequestInitiator initiator);

    protected abstract void prepareLoad();

    abstract boolean hasMoreItems(List<T> list, P container, int newOffset);

    abstract Command<?, ?> buildMergeCommand(List<T> list, int localCount);

    /**
     * Total count of items
     *
     * @return total count
     */
    abstract long getTotalCount();

    /**
     * Result payload: the loaded containers, the total item count and the database merge log.
     */
    public static class LoadMailsResult<T, P> {

        private final List<P> items = new ArrayList<>();

        private List<ItemEvent<T>> mergeLog;

        private long count;

        LoadMailsResult() {
            mergeLog = Collections.emptyList();
        }

        public LoadMailsResult(Collection<P> items, long count, List<ItemEvent<T>> mergeLog) {
            this.mergeLog = mergeLog;
            addAllItems(items);
            setCount(count);
        }

        /**
         * Appends items to those already held, while count and merge log are overwritten.
         */
        void copyFrom(LoadMailsResult<T, P> result) {
            addAllItems(result.getItems());
            setCount(result.getCount());
            setMergeLog(result.getMergeLog());
        }

        private void addAllItems(Collection<P> items) {
            this.items.addAll(items);
        }

        private void setCount(long count) {
            this.count = count;
        }

        public long getCount() {
            return count;
        }

        public List<P> getItems() {
            return items;
        }

        public List<ItemEvent<T>> getMergeLog() {
            return mergeLog;
        }

        public void setMergeLog(List<ItemEvent<T>> mergeLog) {
            this.mergeLog = mergeLog;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }

            LoadMailsResult that = (LoadMailsResult) object;

            if (count != that.count) {
                return false;
            }
            if (items != null ? !items.equals(that.items) : that.items != null) {
                return false;
            }
            return mergeLog != null ? mergeLog.equals(that.mergeLog) : that.mergeLog == null;

        }

        @Override
        public int hashCode() {
            int result = items != null ? items.hashCode() : 0;
            result = 31 * result + (mergeLog != null ? mergeLog.hashCode() : 0);
            // Folds the 64-bit count into an int by mixing its high and low halves.
            result = 31 * result + (int) (count ^ (count >>> 32));
            return result;
        }

        @Override
        public String toString() {
            return "ResultCheckNewHolder{" +
                    "mContainersList=" + items +
                    ", mMergeLog=" + mergeLog +
                    ", mCount=" + count +
                    '}';
        }
    }

}
