/*
 * Supplies /profile/has_metathreads_enabled as a boolean read from the setting checked by
 * ThreadPreferenceActivity.isMetaThreadsEnabled().
 */
package ru.pelraro.logic.markdown.providers;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.regex.Matcher;

import ru.pelraro.logic.markdown.variable.BooleanVariable;
import ru.pelraro.logic.markdown.variable.Variable;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

public class MetathreadsEnabledProvider extends ContextVariableProvider
{
  public MetathreadsEnabledProvider(Context context)
  {
    super("/profile/has_metathreads_enabled", context);
  }

  @Nullable
  @Override
  protected Variable evaluate(final Matcher match)
  {
    return new BooleanVariable(ThreadPreferenceActivity.isMetaThreadsEnabled(getContext()));
  }
}
