/*
 * Base for providers that answer names matching a regular expression. provide() searches the name
 * with the compiled pattern and, on a hit, lets the subclass build the value from the Matcher,
 * including any capture groups.
 */
package ru.pelraro.logic.markdown.providers;

import android.support.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.logic.markdown.variable.Variable;

abstract public class RegexVariableProvider implements VariableProvider
{
  private final Pattern pattern;

  public RegexVariableProvider(String regex)
  {
    this.pattern = Pattern.compile(regex);
  }

  @Nullable
  @Override
  public Variable provide(final String name)
  {
    final Matcher match = pattern.matcher(name);
    // find() accepts the pattern anywhere in the name, so /x/threads_enabled also matches the
    // pattern /threads_enabled.
    if (match.find())
    {
      return evaluate(match);
    }
    return null;
  }

  @Nullable
  abstract protected Variable evaluate(Matcher match);
}
