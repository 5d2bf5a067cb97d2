/*
 * Adds two factory methods: a command built from type and profile pairs, and one limited to chosen
 * configuration types.
 */
package ru.pelraro.config.factory;

import android.util.Pair;

import java.util.List;

import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.config.dto.ProfileReference;
import ru.pelraro.mailbox.cmd.MailboxCommand;

public interface ExtendedConfigCommandProvider extends ConfigCommandProvider {

    MailboxCommand createCommand(List<Pair<ConfigurationType, ProfileReference>> params);

    MailboxCommand createCommandForTypes(List<ConfigurationType> types);
}
