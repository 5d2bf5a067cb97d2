/*
 * Supplies /subscriptions/has_purchased as a boolean taken from SubscriptionManager.isAvailable().
 * The manager is looked up through the Locator of the app context each time the variable is
 * evaluated.
 */
package ru.pelraro.logic.markdown.providers;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.regex.Matcher;

import ru.pelraro.logic.markdown.variable.BooleanVariable;
import ru.pelraro.logic.markdown.variable.Variable;
import ru.pelraro.logic.subscription.SubscriptionManager;
import ru.pelraro.utils.Locator;

public class SubscriptionPurchasedProvider extends ContextVariableProvider
{
  public SubscriptionPurchasedProvider(final Context context)
  {
    super("/subscriptions/has_purchased", context);
  }

  @Nullable
  @Override
  protected Variable evaluate(final Matcher match)
  {
    final Locator locator = Locator.from(getContext());
    final SubscriptionManager subscriptionManager = locator.locate(SubscriptionManager.class);
    return new BooleanVariable(subscriptionManager.isAvailable());
  }
}
