/*
 * Read at run time, hence the RUNTIME retention, and allowed only on types.
 */
package ru.pelraro.util.log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the tag, category and level of the logs that Log.getLog builds for the annotated class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LogConfig {
    /**
     * Classes without a tag share Log.DBG_TAG_DEFAULT, the tag the log handlers also use for their
     * own errors.
     */
    String logTag() default Log.DBG_TAG_DEFAULT;

    String logCategory() default "";

    Level logLevel() default Level.D;
}
