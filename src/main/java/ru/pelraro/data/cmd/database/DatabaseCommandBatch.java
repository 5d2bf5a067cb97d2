/*
 * Groups database commands into one LastCommandTrackingCommand, adding them in the order given;
 * calling create with no arguments gives an empty batch.
 */
package ru.pelraro.data.cmd.database;

import ru.pelraro.logic.cmd.LastCommandTrackingCommand;
import ru.pelraro.mailbox.cmd.MailboxCommand;

public class DatabaseCommandBatch extends LastCommandTrackingCommand {

    public static MailboxCommand create(DatabaseCommand<?, ?, ?>... commands) {
        DatabaseCommandBatch batch = new DatabaseCommandBatch();
        for (DatabaseCommand<?, ?, ?> command : commands) {
            batch.addCommand(command);
        }
        return batch;
    }

}
