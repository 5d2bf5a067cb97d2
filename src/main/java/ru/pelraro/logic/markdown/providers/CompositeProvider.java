/*
 * Resolves a variable name by asking a fixed, ordered list of providers, all built from the same
 * context, and returns the first non-null result. Since each provider searches the name for its
 * pattern rather than requiring a full match, the order decides which provider answers when more
 * than one pattern fits.
 */
package ru.pelraro.logic.markdown.providers;

import android.content.Context;
import android.support.annotation.Nullable;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.logic.markdown.variable.Variable;

public class CompositeProvider implements VariableProvider
{
  private final VariableProvider[] providers;

  public CompositeProvider(final Context context)
  {
    // One account wrapper is fetched here and shared by the providers that read account user data.
    final AccountManagerWrapper authenticator = Authenticator.getAccountManagerWrapper(context);
    // VerifiedPhoneOperatorCodeProvider comes before VerifiedPhoneProvider because
    // /profile/verified_phone is also found inside /profile/verified_phone_operator_code.
    providers = new VariableProvider[]
    {
        new UnreadFolderProvider(context),
        new SubscriptionPurchasedProvider(context),
        new FlavorProvider(context),
        new PermissionProvider(context),
        new ThreadsEnabledProvider(context),
        new CurrentFolderProvider(context),
        new DaysRegisteredProvider(context),
        new VerifiedPhoneOperatorCodeProvider(context),
        new MetathreadsEnabledProvider(context),
        new HasAnyPhoneProvider(context, authenticator),
        new HasVerifiedPhoneProvider(context, authenticator),
        new VerifiedPhoneProvider(context, authenticator),
        new DomainProvider(context),
        new HasCustomFoldersVariable(context),
        new HasEnabledFiltersVariable(context, authenticator),
        new BonusOfflineEnabledProvider(context),
        new BonusOfflineUsedProvider(context),
        new ProfileTypeProvider(context, authenticator)
    };
  }

  // The first provider in the list that yields a value wins
  @Nullable
  @Override
  public Variable provide(final String name)
  {
    // A provider whose pattern fits may still return null, for example for an unknown folder or an
    // empty verified phone, and then later providers are tried.
    for (final VariableProvider provider : providers)
    {
      final Variable variable = provider.provide(name);
      if (variable != null)
      {
        return variable;
      }
    }
    return null;
  }
}
