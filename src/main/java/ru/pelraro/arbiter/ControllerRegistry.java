/*
 * Keeps one CommandMonitor per monitor class. Each is created through its no-argument constructor
 * the first time its class is requested and reused afterwards.
 */
package ru.pelraro.arbiter;

import java.util.Hashtable;
import java.util.Map;

import ru.pelraro.mailbox.cmd.CommandMonitor;

public class ControllerRegistry {

    private final Map<Class<? extends CommandMonitor>, CommandMonitor> controllers = new Hashtable<>();

    public <T extends CommandMonitor> T getController(Class<T> clazz) {
        CommandMonitor controller = controllers.get(clazz);
        if (controller == null) {
            controller = createController(clazz);
            controllers.put(clazz, controller);
        }
        // Unchecked cast; it holds because each entry is stored under its own class.
        return (T) controller;
    }

    private CommandMonitor createController(Class<? extends CommandMonitor> clazz) {
        try {
            // Reflection failures, such as a missing accessible no-argument constructor, are
            // rethrown unchecked.
            return clazz.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
