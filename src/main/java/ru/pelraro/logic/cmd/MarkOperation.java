/*
 * Enumerates four mark operations: setting or clearing the unread state and setting or clearing
 * the flag. Each constant pairs a logger label, a set/unset method string, a bit index (0 for the
 * unread pair, 1 for the flag pair), an entity marker and a factory for the matching thread-level
 * database command. The marker decides per entity whether the operation would change anything, by
 * comparing its current state with the operation's target value, and applies it. The thread
 * command is only built when getThreadRepresentationMarkCommand is called, from the caller's
 * context, params and mailbox context.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.Keep;

import java.io.Serializable;

import ru.pelraro.data.cmd.database.threads.mark.MarkFlagThreadsDbCmd;
import ru.pelraro.data.cmd.database.threads.mark.MarkReadThreadsDbCmd;
import ru.pelraro.data.cmd.database.threads.mark.MarkThreadsDbCmd;
import ru.pelraro.data.cmd.database.threads.mark.MarkUnFlagThreadsDbCmd;
import ru.pelraro.logic.content.MailboxContext;

public enum MarkOperation {
    /**
     * UNREAD_SET targets unread = true; UNREAD_UNSET, labelled Read, targets false.
     */
    UNREAD_SET("Unread", "set", 0, new ReadEntityMarker() {
        @Override
        protected boolean getOperationResult() {
            return true;
        }
    }, new ReadSetLazyCommand()), UNREAD_UNSET("Read", "unset", 0, new ReadEntityMarker() {
        @Override
        protected boolean getOperationResult() {
            return false;
        }
    }, new ReadUnsetLazyCommand()), FLAG_SET("Flag", "set", 1, new FlagEntityMarker() {
        @Override
        protected boolean getOperationResult() {
            return true;
        }
    }, new FlagLazyCommand()), FLAG_UNSET("Unflag", "unset", 1, new FlagEntityMarker() {
        @Override
        protected boolean getOperationResult() {
            return false;
        }
    }, new UnflagLazyCommand());

    private final String mNameForLogger;
    private final String method;
    private final int bitIndex;
    private final EntityMarker mEntityMarker;
    private MarkThreadsLazyCommand markThreadsLazyCommand;

    MarkOperation(String nameForLogger, String method, int bitIndex, EntityMarker entityMarker, MarkThreadsLazyCommand markThreadsLazyCommand) {
        mNameForLogger = nameForLogger;
        this.method = method;
        this.bitIndex = bitIndex;
        mEntityMarker = entityMarker;
        this.markThreadsLazyCommand = markThreadsLazyCommand;
    }

    @Keep
    public String getNameForLogger() {
        return mNameForLogger;
    }

    public String getMethod() {
        return method;
    }


    /**
     * Applies the change only when needed and reports whether it did; false means the entity
     * already had the target state.
     */
    public boolean setValue(CompositeCommandInterface entity) {
        return mEntityMarker.setValue(entity);
    }

    public int getBitIndex() {
        return bitIndex;
    }

    public boolean needChangeValue(CompositeCommandInterface refreshedEntity) {
        return mEntityMarker.needChangeValue(refreshedEntity);
    }

    public String getMarkableFieldName(CompositeCommandInterface refreshedEntity) {
        return mEntityMarker.getMarkableFieldName(refreshedEntity);
    }

    /**
     * The target value: true for both set operations, false for both unset ones.
     */
    public boolean getOperationResult() {
        return mEntityMarker.getOperationResult();
    }

    /**
     * Each call builds a new command through the constant's factory; of the four factories, only
     * the unflag one uses the mailbox context.
     */
    public MarkThreadsDbCmd getThreadRepresentationMarkCommand(Context context, MarkThreadsDbCmd.MarkParams params, MailboxContext mailboxContext) {
        return markThreadsLazyCommand.createCommand(context, mailboxContext, params);
    }

    private static abstract class EntityMarker implements Serializable {
        /**
         * needChangeValue is checked first, and setValueInternal runs only when it returns true,
         * so an entity already in the target state is left untouched.
         */
        public boolean setValue(CompositeCommandInterface entity) {
            final boolean needSetValue = needChangeValue(entity);
            if (needSetValue) {
                setValueInternal(entity);
            }
            return needSetValue;
        }

        protected abstract String getMarkableFieldName(CompositeCommandInterface refreshedEntity);

        protected abstract boolean getOperationResult();

        protected abstract void setValueInternal(CompositeCommandInterface entity);

        protected abstract boolean needChangeValue(CompositeCommandInterface refreshedEntity);
    }

    private static class UnflagLazyCommand implements MarkThreadsLazyCommand {
        @Override
        public MarkThreadsDbCmd createCommand(Context context, MailboxContext mailboxContext, MarkThreadsDbCmd.MarkParams params) {
            // Unlike the other factories, the unflag command also receives the mailbox context.
            return new MarkUnFlagThreadsDbCmd(context, params, mailboxContext);
        }
    }

    private static class FlagLazyCommand implements MarkThreadsLazyCommand {
        @Override
        public MarkThreadsDbCmd createCommand(Context context, MailboxContext mailboxContext, MarkThreadsDbCmd.MarkParams params) {
            return new MarkFlagThreadsDbCmd(context, params);
        }
    }

    public interface MarkThreadsLazyCommand {
        MarkThreadsDbCmd createCommand(Context context, MailboxContext mailboxContext, MarkThreadsDbCmd.MarkParams params);
    }

    private static class ReadSetLazyCommand implements MarkThreadsLazyCommand {
        @Override
        public MarkThreadsDbCmd createCommand(Context context, MailboxContext mailboxContext, MarkThreadsDbCmd.MarkParams params) {
            return new MarkReadThreadsDbCmd(context, params);
        }
    }

    private static class ReadUnsetLazyCommand implements MarkThreadsLazyCommand {

        @Override
        public MarkThreadsDbCmd createCommand(Context context, MailboxContext mailboxContext, MarkThreadsDbCmd.MarkParams params) {
            // Returns the same read-threads command class as the set factory, built from the given
            // params.
            return new MarkReadThreadsDbCmd(context, params);
        }
    }

    private static abstract class ReadEntityMarker extends EntityMarker {
        @Override
        protected String getMarkableFieldName(CompositeCommandInterface refreshedEntity) {
            return refreshedEntity.getReadMarkableFieldName();
        }

        @Override
        protected void setValueInternal(CompositeCommandInterface entity) {
            // Writes the target value straight into the unread state, so UNREAD_SET marks the
            // entity unread and UNREAD_UNSET marks it read.
            entity.setUnread(getOperationResult());
        }

        @Override
        protected boolean needChangeValue(CompositeCommandInterface refreshedEntity) {
            // XOR is true only when the current state and the target differ. For UNREAD_SET on an
            // entity that is already unread, true ^ true = false, so nothing changes. On a read
            // entity, false ^ true = true.
            return refreshedEntity.isUnread() ^ getOperationResult();
        }
    }

    private static abstract class FlagEntityMarker extends EntityMarker {
        @Override
        protected void setValueInternal(CompositeCommandInterface entity) {
            entity.setFlagged(getOperationResult());
        }

        @Override
        protected String getMarkableFieldName(CompositeCommandInterface refreshedEntity) {
            return refreshedEntity.getFlagMarkableFieldName();
        }

        @Override
        protected boolean needChangeValue(CompositeCommandInterface refreshedEntity) {
            // Same XOR test on the flag: FLAG_UNSET on a flagged entity gives true ^ false = true,
            // so the flag is cleared.
            return refreshedEntity.isFlagged() ^ getOperationResult();
        }
    }

}
