/*
 * Supplies a ConfigurationBatchCommand bound to the context given at construction, making a fresh
 * one on each createCommand call.
 */
package ru.pelraro.config.factory;

import android.content.Context;

import ru.pelraro.config.ConfigurationBatchCommand;
import ru.pelraro.mailbox.cmd.MailboxCommand;

public class ReadConfigCommandProvider implements ConfigCommandProvider {

    private Context context;

    public ReadConfigCommandProvider(Context context) {
        this.context = context;
    }

    @Override
    public MailboxCommand createCommand() {
        return new ConfigurationBatchCommand(context);
    }
}
