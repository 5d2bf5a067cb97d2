/*
 * Mailbox command with a single step, an UpdateSessionWithProfileCmd for the given profile, so
 * executing it runs that database command.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.data.cmd.database.UpdateSessionWithProfileCmd;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.mailbox.cmd.MailboxCommand;

public class UpdateSessionWithProfileCommands extends MailboxCommand {
    public UpdateSessionWithProfileCommands(Context context, MailboxProfile profile) {
        addCommand(new UpdateSessionWithProfileCmd(context, profile));
    }
}
