/*
 * Supplies /profile/domain as a string: the domain that EmailDomain extracts from the current
 * account's login name.
 */
package ru.pelraro.logic.markdown.providers;

import android.accounts.Account;
import android.content.Context;
import android.support.annotation.Nullable;

import java.util.regex.Matcher;

import ru.pelraro.logic.content.EmailDomain;
import ru.pelraro.logic.markdown.variable.StringVariable;
import ru.pelraro.logic.markdown.variable.Variable;

public class DomainProvider extends ContextVariableProvider
{
  public DomainProvider(final Context context)
  {
    super("/profile/domain", context);
  }

  @Nullable
  @Override
  protected Variable evaluate(final Matcher match)
  {
    final Account account = getAccount();
    if (account != null)
    {
      return new StringVariable(EmailDomain.extractDomain(account.name));
    }
    // Without an account the result is an empty string rather than null, so a composite lookup
    // stops here.
    return new StringVariable("");
  }
}
