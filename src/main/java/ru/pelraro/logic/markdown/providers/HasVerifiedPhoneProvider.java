/*
 * Supplies /profile/has_verified_phone from the account user data stored under
 * account_has_verified_phone. When a value is stored it becomes a boolean; with no account or an
 * empty value the string "undefined" is returned, so this provider never answers null.
 */
package ru.pelraro.logic.markdown.providers;

import android.accounts.Account;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.regex.Matcher;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.logic.markdown.variable.BooleanVariable;
import ru.pelraro.logic.markdown.variable.StringVariable;
import ru.pelraro.logic.markdown.variable.Variable;

public class HasVerifiedPhoneProvider extends ContextVariableProvider
{
  private final AccountManagerWrapper authenticator;

  HasVerifiedPhoneProvider(final Context context, final AccountManagerWrapper authenticator)
  {
    super("/profile/has_verified_phone", context);
    this.authenticator = authenticator;
  }

  @Nullable
  @Override
  protected Variable evaluate(final Matcher match)
  {
    return resolveHasVerifiedPhone();
  }

  private Variable resolveHasVerifiedPhone()
  {
    final Account account = getAccount();
    if (account != null)
    {
      final String hasVerifiedPhone = authenticator.getUserData(account, "account_has_verified_phone");
      if (!TextUtils.isEmpty(hasVerifiedPhone))
      {
        // Only "true", ignoring case, gives true; other stored text gives false.
        return new BooleanVariable(Boolean.parseBoolean(hasVerifiedPhone));
      }
    }
    return new StringVariable("undefined");
  }
}
