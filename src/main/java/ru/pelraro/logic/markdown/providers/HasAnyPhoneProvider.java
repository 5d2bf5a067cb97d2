/*
 * Supplies /profile/has_any_phone from the account user data stored under account_has_any_phone.
 * The result is a boolean when a value is stored, and the string "undefined" when there is no
 * account or no stored value, so callers may receive either type.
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

public class HasAnyPhoneProvider extends ContextVariableProvider
{
  private final AccountManagerWrapper authenticator;

  HasAnyPhoneProvider(final Context context, final AccountManagerWrapper authenticator)
  {
    super("/profile/has_any_phone", context);
    this.authenticator = authenticator;
  }

  @Nullable
  @Override
  protected Variable evaluate(final Matcher match)
  {
    return resolveHasAnyPhone();
  }

  private Variable resolveHasAnyPhone()
  {
    final Account account = getAccount();
    if (account != null)
    {
      final String hasAnyPhone = authenticator.getUserData(account, "account_has_any_phone");
      if (!TextUtils.isEmpty(hasAnyPhone))
      {
        // Boolean.parseBoolean yields true only for "true" in any letter case; any other stored
        // text gives false.
        return new BooleanVariable(Boolean.parseBoolean(hasAnyPhone));
      }
    }
    return new StringVariable("undefined");
  }
}
