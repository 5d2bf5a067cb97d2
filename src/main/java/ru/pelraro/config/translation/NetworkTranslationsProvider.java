/*
 * Translations source that loads translations from the server. Its load command is the private
 * FetchRBTranslationsCommand, which runs on the "IPC" executor, starts an RBTranslationsCommand,
 * blocks until it finishes and returns the translations only when the status is OK.
 */
package ru.pelraro.config.translation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.ExecutionException;

import ru.pelraro.data.cmd.server.RBTranslationsCommand;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.ApiStatus;

public class NetworkTranslationsProvider implements TranslationsSource {

    private Context context;

    public NetworkTranslationsProvider(Context context) {
        this.context = context;
    }

    @Override
    public Command<?, Translations> createLoadCommand() {
        return new FetchRBTranslationsCommand(context);
    }

    @Override
    public Command<?, Boolean> createWriteCommand(Translations translations) {
        throw new IllegalStateException("not implemented");
    }

    private static class FetchRBTranslationsCommand extends Command {

        private Context context;

        @SuppressWarnings("unchecked")
        public FetchRBTranslationsCommand(Context context) {
            // No parameters are needed, so null is passed.
            super(null);
            this.context = context;
        }

        @Nullable
        @Override
        protected Object onExecute(CommandContext context) {
            // The parameter named context here is the CommandContext and hides the Android context
            // field; fetchTranslations uses the field itself when it builds the server command.
            return fetchTranslations(context);
        }

        @NonNull
        @Override
        protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
            // The blocking wait in fetchTranslations runs on the executor chosen here.
            return commandContext.getExecutor("IPC");
        }

        @SuppressWarnings("unchecked")
        @Nullable
        protected Translations fetchTranslations(CommandContext commandContext) {
            try {
                CommandStatus commandStatus = (CommandStatus) new RBTranslationsCommand(context).execute(commandContext).get();
                // Only an OK status yields data; a failed status, an interruption or a failure
                // inside the server command all end in null, which TranslationsUpdater skips.
                if (ApiStatus.statusOK(commandStatus)) {
                    return (Translations)commandStatus.getData();
                }
            } catch (InterruptedException | ExecutionException e) {
                // ignore
            }
            return null;
        }
    }
}
