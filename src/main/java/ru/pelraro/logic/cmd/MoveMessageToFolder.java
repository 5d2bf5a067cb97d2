/*
 * Builds the request that moves messages into a chosen folder. The constructor queues a select
 * over attribute index 4 restricted to the target folder's id. The server command is created by
 * the mailbox transport for that folder and the given ids, and the local update clears flag 4 on
 * the same ids. The target folder takes part in equality, so two otherwise equal requests aimed at
 * different folders are not equal.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.SelectChangedMailsCommand;
import ru.pelraro.data.cmd.database.SetMessagesFlagCommand;
import ru.pelraro.data.cmd.server.ChangeMailsRequest;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.Timestamp;

public class MoveMessageToFolder extends ChangeMailsRequest<Command<?, ? extends CommandStatus<?>>> {
    private final MailBoxFolder folder;

    public MoveMessageToFolder(Context context, MailboxContext params, MailBoxFolder folder, boolean synchronizeFromNetwork) {
        super(context, params, synchronizeFromNetwork);
        this.folder = folder;
        // folder must not be null, since its id is read here; getServerApi() is the value passed
        // in as the modified timestamp.
        SelectMoveMailsCommand.Params selectParams = new SelectMoveMailsCommand.Params(4, this.folder.getId(), getLogin(), getServerApi());
        addCommand(new SelectMoveMailsCommand(getAppContext(), selectParams));
    }

    @Override
    protected void updateLocalFlags(String[] params) {
        SetMessagesFlagCommand.FlagParams flagParams = SetMessagesFlagCommand.FlagParams.forClearFlag(4, params, getLogin());
        addCommand(new SetMessagesFlagCommand(getAppContext(), flagParams));
    }

    @Override
    protected Command<?, ? extends CommandStatus<?>> createServerCommand(String... items) {
        return getMailboxContext().getTransport().createMoveMessagesCommand(getAppContext(), getMailboxContext(), folder, items);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        MoveMessageToFolder that = (MoveMessageToFolder) o;
        return folder.equals(that.folder);
    }

    @Override
    public int hashCode() {
        // Combines the base hash with the folder's hash in the 31-multiplier form, matching the
        // extra folder check in equals.
        return 31 * super.hashCode() + folder.hashCode();
    }

    static class SelectMoveMailsCommand extends SelectChangedMailsCommand {

        public SelectMoveMailsCommand(Context context, Params params) {
            super(context, params);
        }

        /**
         * Reads the folder id back from this command's own Params, so getParams() must return the
         * Params given to the constructor.
         */
        @Override
        protected void addConditions(Where<MailMessage, Integer> where) throws SQLException {
            where.and().eq("mFolder", ((Params) getParams()).mFolder);
        }

        public static class Params extends SelectChangedMailsCommand.Params {

            private final long mFolder;

            public Params(int attributeIndex, long folder, String email, Timestamp modifiedTimestamp) {
                super(email, modifiedTimestamp, attributeIndex);
                mFolder = folder;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                // Uses instanceof rather than a class check, so an instance of a Params subclass
                // can compare equal here.
                if (!(o instanceof Params)) return false;
                if (!super.equals(o)) return false;

                Params params = (Params) o;

                return mFolder == params.mFolder;

            }

            @Override
            public int hashCode() {
                int result = super.hashCode();
                // Folds the 64-bit folder id into an int by XOR of its two halves; for example,
                // folder 5 gives 5 ^ 0 = 5.
                result = 31 * result + (int) (mFolder ^ (mFolder >>> 32));
                return result;
            }
        }
    }

}
