/*
 * Supplies /build_config/flavor as a fixed string that does not depend on the context.
 */
package ru.pelraro.logic.markdown.providers;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.regex.Matcher;

import ru.pelraro.logic.markdown.variable.StringVariable;
import ru.pelraro.logic.markdown.variable.Variable;

public class FlavorProvider extends ContextVariableProvider
{
  public FlavorProvider(final Context context)
  {
    super("/build_config/flavor", context);
  }

  @Nullable
  @Override
  protected Variable evaluate(final Matcher match)
  {
    return new StringVariable("my_com");
  }
}
