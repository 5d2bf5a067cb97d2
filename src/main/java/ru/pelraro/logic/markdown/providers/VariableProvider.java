/*
 * Resolves a variable name to a value, or to null when the name is not handled.
 */
package ru.pelraro.logic.markdown.providers;

import android.support.annotation.Nullable;

import ru.pelraro.logic.markdown.variable.Variable;

public interface VariableProvider
{
  @Nullable
  Variable provide(String name);
}
