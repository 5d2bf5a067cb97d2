/*
 * Runtime-readable metadata for a network command class; because it is @Inherited, subclasses of
 * an annotated command carry the same values unless they declare their own.
 */
package ru.pelraro.network;

import android.support.annotation.StringRes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface NetworkCommandInfo {
	// The only member without a default, so every use must give it.
	String name();
	@StringRes
	int titleRes() default 0;
	@StringRes
	int messageRes() default 0;
	String description() default "";
	String url() default "";
	boolean cacheable() default true;
	boolean retryable() default true;
	boolean requiresAuth() default true;
}
