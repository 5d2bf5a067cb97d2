/*
 * A base command that fills in both logger names with the simple class name; getParamsForLogger is
 * left to subclasses.
 */
package ru.pelraro.mailbox.cmd;

/**
 * Command reported by the instrumented pool under its class name unless it names itself.
 */
public abstract class LoggedCommand<P, R> extends Command<P, R> implements LoggableCommand {

    public LoggedCommand(P params) {
        super(params);
    }

    @Override
    public String getLoggerEventName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getLoggerParamName() {
        return getClass().getSimpleName();
    }
}
