/*
 * A logger facade: each instance fixes a tag from the nearest LogConfig annotation (or the default
 * tag), an optional bracketed category and an optional identity hash. It forwards every v/i/d/w/e
 * call to one static CascadeLogHandler shared by all loggers. Static methods configure that shared
 * handler: its downstream handlers, the filtering strategy picked through ConstraintsMode, and
 * constraints added to whichever strategy is current. Overloads with an explicit tag rebuild the
 * tag string on every call, keeping this logger's category and identity.
 */
package ru.pelraro.util.log;

import android.text.TextUtils;

import java.util.List;

public class Log {
    static final String DBG_TAG_DEFAULT = "MailApplication";
    /**
     * Created once per process; every Log instance and every static configuration call goes
     * through it.
     */
    private static final CascadeLogHandler FIRST_LEVEL_HANDLER = new CascadeLogHandler();

    private final String mDefaultTag;
    private final String mCategory;
    private final String mIdentity;

    /**
     * The default tag is computed once here so the common overloads do no string building.
     */
    private Log(String logTag, String logCategory, String identity) {
        mDefaultTag = getTagString(logTag, logCategory, identity);
        mCategory = logCategory;
        mIdentity = identity;
    }

    public void v(String msg) {
        FIRST_LEVEL_HANDLER.v(mDefaultTag, msg);
    }

    public void v(String msg, Throwable throwable) {
        FIRST_LEVEL_HANDLER.v(mDefaultTag, msg, throwable);
    }

    /**
     * Rebuilds the tag per call: tag "Net" with category "io" and identity "42" gives "[io]
     * Net@42".
     */
    public void v(String tag, String msg) {
        FIRST_LEVEL_HANDLER.v(getTagString(tag, mCategory, mIdentity), msg);
    }

    public void v(String tag, String msg, Throwable throwable) {
        FIRST_LEVEL_HANDLER.v(getTagString(tag, mCategory, mIdentity), msg, throwable);
    }

    public void i(String msg) {
        FIRST_LEVEL_HANDLER.i(mDefaultTag, msg);
    }

    public void i(String msg, Throwable throwable) {
        FIRST_LEVEL_HANDLER.i(mDefaultTag, msg, throwable);
    }

    public void i(String tag, String msg) {
        FIRST_LEVEL_HANDLER.i(getTagString(tag, mCategory, mIdentity), msg);
    }

    public void i(String tag, String msg, Throwable throwable) {
        FIRST_LEVEL_HANDLER.i(getTagString(tag, mCategory, mIdentity), msg, throwable);
    }

    public void d(String msg) {
        FIRST_LEVEL_HANDLER.d(mDefaultTag, msg);
    }

    public void d(String msg, Throwable throwable) {
        FIRST_LEVEL_HANDLER.d(mDefaultTag, msg, throwable);
    }

    public void d(String tag, String msg) {
        FIRST_LEVEL_HANDLER.d(getTagString(tag, mCategory, mIdentity), msg);
    }

    public void d(String tag, String msg, Throwable throwable) {
        FIRST_LEVEL_HANDLER.d(getTagString(tag, mCategory, mIdentity), msg, throwable);
    }

    public void w(String msg) {
        FIRST_LEVEL_HANDLER.w(mDefaultTag, msg);
    }

    public void w(String msg, Throwable throwable) {
        FIRST_LEVEL_HANDLER.w(mDefaultTag, msg, throwable);
    }

    public void w(String tag, String msg) {
        FIRST_LEVEL_HANDLER.w(getTagString(tag, mCategory, mIdentity), msg);
    }

    public void w(String tag, String msg, Throwable throwable) {
        FIRST_LEVEL_HANDLER.w(getTagString(tag, mCategory, mIdentity), msg, throwable);
    }

    public void e(String msg) {
        FIRST_LEVEL_HANDLER.e(mDefaultTag, msg);
    }

    public void e(String msg, Throwable throwable) {
        FIRST_LEVEL_HANDLER.e(mDefaultTag, msg, throwable);
    }

    public void e(String tag, String msg) {
        FIRST_LEVEL_HANDLER.e(getTagString(tag, mCategory, mIdentity), msg);
    }

    public void e(String tag, String msg, Throwable throwable) {
        FIRST_LEVEL_HANDLER.e(getTagString(tag, mCategory, mIdentity), msg, throwable);
    }

    /**
     * Forwards to the shared handler; LogTest calls it before checking what the downstream handler
     * received.
     */
    public static void commit() {
        FIRST_LEVEL_HANDLER.commit();
    }

    public static Thread.UncaughtExceptionHandler createUncaughtExceptionHandler(Thread.UncaughtExceptionHandler handler) {
        return new MailExceptionHandler(handler);
    }

    public static void setHandlers(List<LogHandler> handlers) {
        FIRST_LEVEL_HANDLER.setHandlers(handlers);
    }

    /**
     * Constraints are held by each strategy instance, not by the handler. Ones added under FILTER
     * do not apply after a switch to FATAL, and apply again if FILTER is chosen later.
     */
    public static void setConstraintMode(ConstraintsMode constraintMode) {
        FIRST_LEVEL_HANDLER.setFilterStrategy(constraintMode.getStrategy());
    }

    /**
     * Goes only to the strategy current at call time; under NON_MODIFY it is discarded.
     */
    public static void addConstraint(FilteringStrategy.Constraint constraint) {
        FIRST_LEVEL_HANDLER.getFilteringStrategy().addConstraint(constraint);
    }

    /**
     * Uses getAnnotation on this class without the superclass walk used for objects, and sets no
     * identity, so the tag has no @ suffix.
     */
    public static Log getLog(Class<?> cls) {
        LogConfig config = cls.getAnnotation(LogConfig.class);
        final String logTag = config == null ? DBG_TAG_DEFAULT : config.logTag();
        final String category = config == null ? "" : config.logCategory();
        return new Log(logTag, category, null);
    }

    public static Log getLog(Object o) {
        LogConfig config = findLogData(o);
        final String logTag = config == null ? DBG_TAG_DEFAULT : config.logTag();
        final String category = config == null ? "" : config.logCategory();
        // identityHashCode as decimal text tells apart loggers for different instances of one
        // class, e.g. "A@12345".
        final String identity = String.valueOf(System.identityHashCode(o));
        return new Log(logTag, category, identity);
    }

    /**
     * Walks from the runtime class upward, stopping before Object. The nearest annotated class
     * wins, so a subclass annotation shadows its parent's. Needs a non-null o.
     */
    private static LogConfig findLogData(Object o) {
        for (Class<?> cls = o.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            LogConfig logConfig = cls.getAnnotation(LogConfig.class);
            if (logConfig != null) {
                return logConfig;
            }
        }
        return null;
    }

    private static String getTagString(String baseTag, String category, String identity) {
        StringBuilder builder = new StringBuilder();
        // TextUtils.isEmpty treats null and "" alike, so an absent category gets no brackets and a
        // null identity gets no @; ("Tag", "ui", null) gives "[ui] Tag".
        if (!TextUtils.isEmpty(category)) {
            builder.append("[");
            builder.append(category);
            builder.append("] ");
        }
        builder.append(baseTag);
        if (!TextUtils.isEmpty(identity)) {
            builder.append("@");
            builder.append(identity);
        }
        return builder.toString();
    }

    /**
     * Each mode returns the same shared strategy object on every call.
     */
    public enum ConstraintsMode {
        NON_MODIFY {
            @Override
            FilteringStrategy<Event> getStrategy() {
                return FilteringStrategies.getNonModifyingFilteringStrategy();
            }
        },
        FILTER {
            @Override
            FilteringStrategy<Event> getStrategy() {
                return FilteringStrategies.getFilterSensitiveDataStrategy();
            }
        },
        FATAL {
            @Override
            FilteringStrategy<Event> getStrategy() {
                return FilteringStrategies.getFatalSensitiveDataStrategy();
            }
        };

        abstract FilteringStrategy<Event> getStrategy();
    }
}
