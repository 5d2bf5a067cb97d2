/*
 * Sets or clears bits in the local-changes bitmask of chosen messages of one account and reports
 * how many rows were updated. One of three factories builds a FolderParams-like FlagParams holding
 * the ids, the account, a Bitmask of the flags and a FlagOperation. load queries the messages that
 * match both the ids and the account, applies the operation to each message's bitmask and writes
 * each one back with its own update. The command runs on the executor named "DATABASE".
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.Bitmask;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SetMessagesFlagCommand", logLevel = Level.D)
public class SetMessagesFlagCommand extends DatabaseCommand<SetMessagesFlagCommand.FlagParams, MailMessage, Integer> {

    public SetMessagesFlagCommand(final Context context, final FlagParams flagParams) {
        super(context, MailMessage.class, flagParams);
    }

    @Override
    @NonNull
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> load(Dao<MailMessage, Integer> dao) throws SQLException {
        // affectedRows sums the dao.update results. An id that matches no row of this account adds
        // nothing to it.
        int affectedRows = 0;
        int valueFlags = getParams().getFlags().getFlags();
        // The ids array is cast to Object[] so that in() takes each id as its own value rather
        // than the whole array as one argument.
        final List<MailMessage> messages = dao.queryBuilder().where().in("_id", (Object[]) getParams().getIds()).and().eq("account", getParams().getAccount()).query();
        for (MailMessage message : messages) {
            final int localChangesBitmask = message.getLocalChangesBitmask();
            // Take a current bitmask of 0b0101 and a mask of 0b0010: set gives 0b0111 and clear
            // leaves 0b0101. With a mask of 0b0100, clear gives 0b0001.
            final int flags = getParams().getOperation().apply(localChangesBitmask, valueFlags);
            message.setLocalChangesBitmask(flags);
            affectedRows += dao.update(message);
        }
        return new AsyncDbHandler.CommonResponse<>(affectedRows);
    }

    /**
     * An immutable request. The constructor and getIds both copy the id array, so a caller cannot
     * change the ids after the params are built or compared.
     */
    public static class FlagParams {

        private final String[] ids;
        private final Bitmask flags;
        private final FlagOperation operation;
        private final String account;

        private FlagParams(Bitmask flags, FlagOperation operation, String[] ids, String account) {
            this.ids = Arrays.copyOf(ids, ids.length);
            this.flags = flags;
            this.operation = operation;
            this.account = account;
        }

        public static FlagParams forSetFlag(int flag, String[] ids, String account) {
            Bitmask flags = new Bitmask.Builder().setFlag(flag, true).build();
            return new FlagParams(flags, new SetFlagOperation(), ids, account);
        }

        /**
         * The flag bit is set in the mask here too. ClearFlagOperation inverts the mask, so set
         * and clear use masks of the same shape.
         */
        public static FlagParams forClearFlag(int flag, String[] ids, String account) {
            Bitmask flags = new Bitmask.Builder().setFlag(flag, true).build();
            return new FlagParams(flags, new ClearFlagOperation(), ids, account);
        }

        /**
         * All the listed flags go into one mask, so every listed bit is cleared in a single pass
         * over each message.
         */
        public static FlagParams forClearFlags(int[] flag, String[] ids, String account) {
            Bitmask flags = new Bitmask.Builder().setFlags(flag, true).build();
            return new FlagParams(flags, new ClearFlagOperation(), ids, account);
        }

        public Bitmask getFlags() {
            return flags;
        }

        public String getAccount() {
            return account;
        }

        public String[] getIds() {
            return Arrays.copyOf(ids, ids.length);
        }

        public FlagOperation getOperation() {
            return operation;
        }

        /**
         * Equality compares the ids by content, then the flags, the operation and the account. Two
         * commands built from the same request therefore compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FlagParams that = (FlagParams) o;

            if (!Arrays.equals(ids, that.ids)) return false;
            if (!flags.equals(that.flags)) return false;
            if (!operation.equals(that.operation)) return false;
            return account.equals(that.account);
        }

        @Override
        public int hashCode() {
            int result = Arrays.hashCode(ids);
            result = 31 * result + flags.hashCode();
            result = 31 * result + account.hashCode();
            result = 31 * result + operation.hashCode();
            return result;
        }
    }

    /**
     * Operations hold no state, so equals and hashCode depend on the class alone: any two
     * SetFlagOperation instances are equal.
     */
    private static abstract class FlagOperation {
        abstract int apply(int flags, int mask);

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return getClass().hashCode();
        }
    }

    private static class SetFlagOperation extends FlagOperation {
        @Override
        int apply(int flags, int mask) {
            return flags | mask;
        }
    }

    private static class ClearFlagOperation extends FlagOperation {
        @Override
        int apply(int flags, int mask) {
            return flags & ~mask;
        }
    }
}
