/*
 * Supplies /threads_enabled as a boolean read from the threads setting through
 * BaseSettingsActivity.isThreadsEnabled().
 */
package ru.pelraro.logic.markdown.providers;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.regex.Matcher;

import ru.pelraro.logic.markdown.variable.BooleanVariable;
import ru.pelraro.logic.markdown.variable.Variable;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;

public class ThreadsEnabledProvider extends ContextVariableProvider
{
  public ThreadsEnabledProvider(Context context)
  {
    super("/threads_enabled", context);
  }

  @Nullable
  @Override
  protected Variable evaluate(final Matcher match)
  {
    return new BooleanVariable(BaseSettingsActivity.isThreadsEnabled(getContext()));
  }
}
