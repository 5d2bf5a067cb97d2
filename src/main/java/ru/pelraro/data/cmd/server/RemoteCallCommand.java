/*
 * Runs on the executor registered as "COMPUTATION". It creates an asserter for the login held in
 * RemoteCallParams and passes the password and MessageLines handler to its report method. The
 * command returns OK whenever report returns normally; any exception it throws propagates out of
 * onExecute instead.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.assertion.Asserter.MessageLines;
import ru.pelraro.util.assertion.AsserterFactory;

public class RemoteCallCommand extends Command {
    /**
     * Kept separately because the CommandContext parameter of onExecute shadows the name and is a
     * different type.
     */
    private Context context;

    public RemoteCallCommand(Context context, RemoteCallParams params) {
        super(params);
        this.context = context;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext executors) {
        return executors.getExecutor("COMPUTATION");
    }

    @Override
    @Nullable
    protected Object onExecute(CommandContext context) {
        return sendRemoteCall(context);
    }

    /**
     * The CommandContext argument is not used; everything comes from the stored Android context
     * and the params given at construction.
     */
    @Nullable
    protected CommandStatus sendRemoteCall(CommandContext context) {
        AsserterFactory.create(this.context, ((RemoteCallParams) getParams()).getLogin())
                .report(((RemoteCallParams) getParams()).getPassword(), ((RemoteCallParams) getParams()).getHandler());
        return new CommandStatus.OK<>();
    }

    /**
     * Value holder for the command input. Equality and hash code use only login and password, so
     * two params that differ only in handler are treated as equal.
     */
    public static class RemoteCallParams {
        private String login;
        private String password;
        private MessageLines handler;

        public RemoteCallParams(String login, String password, MessageLines handler) {
            this.login = login;
            this.password = password;
            this.handler = handler;
        }

        public String getLogin() {
            return login;
        }

        public String getPassword() {
            return password;
        }

        public MessageLines getHandler() {
            return handler;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            RemoteCallParams that = (RemoteCallParams) o;

            if (login != null ? !login.equals(that.login) : that.login != null) {
                return false;
            }
            if (password != null ? !password.equals(that.password) : that.password != null) {
                return false;
            }

            return true;
        }

        /**
         * Uses the same two fields as equals, with 0 for null, which keeps equal params hashing
         * the same.
         */
        @Override
        public int hashCode() {
            int result = login != null ? login.hashCode() : 0;
            result = 31 * result + (password != null ? password.hashCode() : 0);
            return result;
        }
    }
}
