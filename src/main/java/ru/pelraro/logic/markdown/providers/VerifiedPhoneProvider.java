/*
 * Supplies /profile/verified_phone as the verified phone number stored in account user data under
 * account_verified_phone_number, using the account wrapper passed in.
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

public class VerifiedPhoneProvider extends ContextVariableProvider
{
  private final AccountManagerWrapper authenticator;

  public VerifiedPhoneProvider(final Context context, final AccountManagerWrapper authenticator)
  {
    super("/profile/verified_phone", context);
    this.authenticator = authenticator;
  }

  @Nullable
  @Override
  protected Variable evaluate(final Matcher match)
  {
    final String phone = resolveVerifiedPhone();
    // An empty or missing number gives null instead of a placeholder, so a composite lookup moves
    // on to later providers.
    return !TextUtils.isEmpty(phone) ? new StringVariable(phone) : null;
  }

  private String resolveVerifiedPhone()
  {
    final Account account = getAccount();
    if (account != null)
    {
      return authenticator.getUserData(account, "account_verified_phone_number");
    }
    return null;
  }
}
