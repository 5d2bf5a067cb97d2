/*
 * Supplies the names and the parameters under which a command's run is reported.
 */
package ru.pelraro.mailbox.cmd;

import java.util.Map;

/**
 * A command whose run the instrumented pool reports: event name, request name and parameters.
 */
public interface LoggableCommand {

    String getLoggerEventName();

    String getLoggerParamName();

    Map<String, String> getParamsForLogger();
}
