/*
 * Runtime-visible annotation on types carrying an array of names; being inherited, subclasses of
 * an annotated class also report it.
 */
package ru.pelraro.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface ParamNames {
	String[] names();
}
