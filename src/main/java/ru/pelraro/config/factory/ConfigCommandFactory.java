/*
 * Creates configuration commands bound to one context. The list-taking createCommand builds an
 * UpdateConfigurationsCommand from type and profile pairs. The no-argument form and
 * createCommandForTypes both build a LoadConfigurationsCommand: the first for the default set of
 * types, the second for the given list.
 */
package ru.pelraro.config.factory;

import android.content.Context;
import android.util.Pair;

import java.util.List;

import ru.pelraro.config.LoadConfigurationsCommand;
import ru.pelraro.config.UpdateConfigurationsCommand;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.config.dto.ProfileReference;
import ru.pelraro.mailbox.cmd.MailboxCommand;

public class ConfigCommandFactory implements ExtendedConfigCommandProvider {

    private Context context;

    public ConfigCommandFactory(Context context) {
        this.context = context;
    }

    @Override
    public MailboxCommand createCommand(List<Pair<ConfigurationType, ProfileReference>> params) {
        return new UpdateConfigurationsCommand(context, params);
    }

    @Override
    public MailboxCommand createCommand() {
        return new LoadConfigurationsCommand(context);
    }

    @Override
    public MailboxCommand createCommandForTypes(List<ConfigurationType> types) {
        return new LoadConfigurationsCommand(context, types);
    }
}
