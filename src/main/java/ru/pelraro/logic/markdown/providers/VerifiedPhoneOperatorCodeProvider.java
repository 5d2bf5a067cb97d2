/*
 * Supplies /profile/verified_phone_operator_code as a string from account user data stored under
 * account_verified_phone_operator. The account wrapper is fetched from the context on each call
 * rather than passed in.
 */
package ru.pelraro.logic.markdown.providers;

import android.accounts.Account;
import android.content.Context;
import android.support.annotation.Nullable;

import java.util.regex.Matcher;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.logic.markdown.variable.StringVariable;
import ru.pelraro.logic.markdown.variable.Variable;

public class VerifiedPhoneOperatorCodeProvider extends ContextVariableProvider
{
  VerifiedPhoneOperatorCodeProvider(final Context context)
  {
    super("/profile/verified_phone_operator_code", context);
  }

  @Nullable
  @Override
  protected Variable evaluate(final Matcher match)
  {
    return new StringVariable(resolveOperatorCode());
  }

  private String resolveOperatorCode()
  {
    final AccountManagerWrapper authenticator = Authenticator.getAccountManagerWrapper(getContext());
    final Account account = getAccount();
    String operator = null;
    if (account != null)
    {
      operator = authenticator.getUserData(account, "account_verified_phone_operator");
    }

    // A missing account or a missing value becomes an empty string, so the result is never null.
    return operator == null ? "" : operator;
  }
}
