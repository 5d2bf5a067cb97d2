/*
 * Supplies /profile/days_registered as the number of days between the account's stored
 * registration time and now. The time comes from account user data, which is stored in seconds and
 * converted here to milliseconds before TimeUtils.daysBetween() is called.
 */
package ru.pelraro.logic.markdown.providers;

import android.accounts.Account;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.regex.Matcher;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.logic.markdown.variable.IntVariable;
import ru.pelraro.logic.markdown.variable.Variable;
import ru.pelraro.utils.TimeUtils;

public class DaysRegisteredProvider extends ContextVariableProvider
{
  DaysRegisteredProvider(final Context context)
  {
    super("/profile/days_registered", context);
  }

  @Nullable
  @Override
  protected Variable evaluate(final Matcher match)
  {
    // With no account or no stored date the timestamp is 0, so the day count is measured from the
    // epoch.
    long registrationTimeStamp = resolveDaysRegistered();
    long now = System.currentTimeMillis();
    int days = (int) TimeUtils.daysBetween(registrationTimeStamp, now);

    return new IntVariable(days);
  }

  private long resolveDaysRegistered()
  {
    final AccountManagerWrapper authenticator = Authenticator.getAccountManagerWrapper(getContext());
    final Account account = getAccount();
    if (account != null)
    {
      // A non-numeric stored value makes Long.parseLong throw NumberFormatException, which escapes
      // evaluate().
      final String registrationDate = authenticator.getUserData(account, "account_reg_date");

      if (!TextUtils.isEmpty(registrationDate))
      {
        // in seconds case
        return Long.parseLong(registrationDate) * 1000L; // in ms
      }
    }
    return 0;
  }
}
