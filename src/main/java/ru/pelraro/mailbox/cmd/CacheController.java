package ru.pelraro.mailbox.cmd;

/**
 * Base of the monitors that a reuse policy names; see {@link DefaultCommandMonitor}.
 */
public class CacheController extends DefaultCommandMonitor {
}
