/*
 * Supplies the variable /profile/bonus_offline_enabled as a boolean telling whether the
 * CONTEXT_BONUS_OFFLINE feature rule is enabled for the app context.
 */
package ru.pelraro.logic.markdown.providers;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.regex.Matcher;

import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.markdown.variable.BooleanVariable;
import ru.pelraro.logic.markdown.variable.Variable;

public class BonusOfflineEnabledProvider extends ContextVariableProvider
{
  public BonusOfflineEnabledProvider(Context context)
  {
    super("/profile/bonus_offline_enabled", context);
  }

  @Nullable
  @Override
  protected Variable evaluate(final Matcher match)
  {
    // Evaluated on each request, so the value reflects the current feature state.
    final boolean isOfflineEnabled = CommonDataManager.from(getContext()).isFeatureEnabled(FeatureRule.CONTEXT_BONUS_OFFLINE, getContext());
    return new BooleanVariable(isOfflineEnabled);
  }
}
