/*
 * Chainable setter that takes one string parameter and returns a ParamSetter.
 */
package ru.pelraro.logic.content;

public interface ParamSetter {
    ParamSetter setParam(String param);
}
