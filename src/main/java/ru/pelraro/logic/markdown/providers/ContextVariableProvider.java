/*
 * Base for providers that match a name pattern and need the app context. getAccount() builds an
 * Account from the current login with a fixed account type, or returns null when nobody is logged
 * in, which subclasses treat as having no data.
 */
package ru.pelraro.logic.markdown.providers;

import android.accounts.Account;
import android.content.Context;
import android.support.annotation.Nullable;

import ru.pelraro.logic.content.impl.CommonDataManager;

public abstract class ContextVariableProvider extends RegexVariableProvider
{
  private final Context context;

  public ContextVariableProvider(final String pattern, final Context context)
  {
    super(pattern);
    this.context = context;
  }

  public Context getContext()
  {
    return context;
  }

  @Nullable
  protected Account getAccount()
  {
    final String currentLogin = CommonDataManager.from(getContext()).getCurrentLogin();
    if (currentLogin != null)
    {
      return new Account(currentLogin, "com.my.mail");
    }
    return null;
  }
}
