/*
 * Subclass that hands access handling to a wrapped SimpleAccessor while choosing its own listener
 * for the callback holder.
 */
package ru.pelraro.logic.content;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SimpleAccessorWrapper")
public class SimpleAccessorWrapper extends SimpleAccessor {

    private static final Log LOG = Log.getLog(SimpleAccessorWrapper.class);

    private final SimpleAccessor wrappedAccessor;

    public SimpleAccessorWrapper(SimpleAccessor accessor) {
        // Copies the wrapped accessor's listener and data manager, so the inherited fallback in
        // createAccess matches the wrapped one.
        super(accessor.getBaseAccess(), accessor.getDataManager());
        wrappedAccessor = accessor;
    }

    @Override
    void handleAccess(AccessCallBackHolder callBackEventBuilder, Accessor accessor) {
        wrappedAccessor.handleAccess(callBackEventBuilder, accessor);
    }

    @Override
    AccessCallBackHolder createAccess(AccessCallBack callback) {
        // A callback that is itself an AccessDeniedListener serves as both listener and callback.
        // Otherwise a non-null callback is logged as an error and the base listener is used.
        if (!(callback instanceof AccessDeniedListener)) {
            if (callback != null) {
                LOG.e("Access callback " + callback + " should be extend " +
                        "one of the descents of BaseAccessEvent class. Fix it as soon as possible.");
            }
            return super.createAccess(callback);
        }
        return new AccessCallBackHolder((AccessDeniedListener) callback, callback);
    }

}
