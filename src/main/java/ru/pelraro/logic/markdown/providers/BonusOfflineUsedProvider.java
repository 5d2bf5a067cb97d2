/*
 * Supplies /profile/bonus_offline_used as a boolean taken from whether the bonus manager reports
 * its terms as accepted.
 */
package ru.pelraro.logic.markdown.providers;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.regex.Matcher;

import ru.pelraro.logic.bonus.BonusManager;
import ru.pelraro.logic.markdown.variable.BooleanVariable;
import ru.pelraro.logic.markdown.variable.Variable;

public class BonusOfflineUsedProvider extends ContextVariableProvider
{
  public BonusOfflineUsedProvider(Context context)
  {
    super("/profile/bonus_offline_used", context);
  }

  @Nullable
  @Override
  protected Variable evaluate(final Matcher match)
  {
    // The manager is looked up through its locator each time the variable is evaluated.
    final BonusManager manager = BonusManager.LOCATOR.from(getContext());
    final boolean termsAccepted = manager.isTermsAccepted();
    return new BooleanVariable(termsAccepted);
  }
}
