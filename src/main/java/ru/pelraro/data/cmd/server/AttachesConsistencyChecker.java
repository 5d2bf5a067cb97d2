/*
 * Checks a successful command result, cast to MailMessageContent, for attachments that share a
 * part id by collecting the ids into a set and comparing sizes. On a mismatch it returns a text
 * giving both sizes and clears a flag that never resets. Otherwise it returns null.
 */
package ru.pelraro.data.cmd.server;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ru.pelraro.analytics.Formatter;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.ApiStatus;

public class AttachesConsistencyChecker implements Formatter<CommandStatus<?>> {

    private boolean attachesValid = true;

    @Override
    public String format(CommandStatus<?> status) {
        if (ApiStatus.statusOK(status)) {
            MailMessageContent result = (MailMessageContent) status.getData();
            Set<String> partIds = new HashSet<>();
            Collection<Attach> attaches = result.getAttachList();
            if (attaches != null) {
                for (Attach attach : attaches) {
                    partIds.add(attach.getPartId());
                }
                // For example, three attaches with ids a, a, b give a set of two, so the result is
                // "attaches size = 3 partIds size = 2".
                if (partIds.size() != attaches.size()) {
                    attachesValid = false;
                    return "attaches size = " + attaches.size() + " partIds size = " + partIds.size();
                }
            }
        }
        return null;
    }

    public boolean getAttachesValid() {
        return attachesValid;
    }
}
