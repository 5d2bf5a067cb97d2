/*
 * Visitor that creates the session-aware server command matching a MailAuthorizationApiType. Each
 * call returns a new command built from the same context, ServerConfig and command config held
 * here.
 */
package ru.pelraro.serverapi;

import android.content.Context;

import ru.pelraro.network.SessionAware;

public class NetworkCommandFactory implements MailAuthorizationApiType.Visitor {
    private final Context context;
    private final ServerConfig serverConfig;
    private final ServerCommand.ServerCommandConfig commandConfig;

    /**
     * Legacy MPOP maps to LegacyMpopSessionCommand, Tornado MPOP to TornadoMpopSessionCommand,
     * Tornado to TornadoSessionCommand and legacy to the plain SessionCommand; the create method
     * names do not follow the type names one to one, so check here when adding a type.
     */
    @Override
    public Object visitLegacyMpop() {
        return createLegacyCommand();
    }

    @Override
    public Object visitTornadoMpop() {
        return createTornadoMpopCommand();
    }

    @Override
    public Object visitTornado() {
        return createTornadoCommand();
    }

    @Override
    public Object visitLegacy() {
        return createServerCommand();
    }

    public NetworkCommandFactory(Context context, ServerConfig serverConfig, ServerCommand.ServerCommandConfig commandConfig) {
        this.context = context;
        this.serverConfig = serverConfig;
        this.commandConfig = commandConfig;
    }

    public SessionAware createServerCommand() {
        return new SessionCommand(context, commandConfig, serverConfig);
    }

    public SessionAware createTornadoCommand() {
        return new TornadoSessionCommand(context, commandConfig, serverConfig);
    }

    public SessionAware createTornadoMpopCommand() {
        return new TornadoMpopSessionCommand(context, commandConfig, serverConfig);
    }

    public SessionAware createLegacyCommand() {
        return new LegacyMpopSessionCommand(context, commandConfig, serverConfig);
    }
}
