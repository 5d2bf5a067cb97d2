/*
 * Supplies /profile/type as the user type string stored in account user data under
 * account_key_user_type. With no account or an empty stored value the result is the string
 * "undefined", never null.
 */
package ru.pelraro.logic.markdown.providers;

import android.accounts.Account;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.regex.Matcher;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.logic.markdown.variable.StringVariable;
import ru.pelraro.logic.markdown.variable.Variable;

public class ProfileTypeProvider extends ContextVariableProvider
{
  private final AccountManagerWrapper authenticator;

  ProfileTypeProvider(final Context context, final AccountManagerWrapper authenticator)
  {
    super("/profile/type", context);
    this.authenticator = authenticator;
  }

  @Nullable
  @Override
  protected Variable evaluate(final Matcher match)
  {
    return resolveUserType();
  }

  private Variable resolveUserType()
  {
    final Account account = getAccount();
    if (account != null)
    {
      // The stored value is passed through as-is, without any check against known types.
      final String userType = authenticator.getUserData(account, "account_key_user_type");
      if (!TextUtils.isEmpty(userType))
      {
        return new StringVariable(userType);
      }
    }
    return new StringVariable("undefined");
  }
}
