/*
 * Supplies /folders/<id>/unread as the unread message count of the folder whose numeric id appears
 * in the name, looked up through CommonDataManager without a callback holder.
 */
package ru.pelraro.logic.markdown.providers;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.regex.Matcher;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.markdown.variable.IntVariable;
import ru.pelraro.logic.markdown.variable.Variable;

public class UnreadFolderProvider extends ContextVariableProvider
{
  public UnreadFolderProvider(final Context context)
  {
    super("/folders/(\\d+)/unread", context);
  }

  @Nullable
  @Override
  protected Variable evaluate(final Matcher match)
  {
    // The group contains only digits, but a number beyond the long range makes parseLong throw
    // NumberFormatException.
    final long folderId = Long.parseLong(match.group(1));
    final MailBoxFolder folder = CommonDataManager.from(getContext()).getFolder((AccessCallBackHolder) null, folderId);
    if (folder != null)
    {
      return new IntVariable(folder.getUnreadMessagesCount());
    }
    // An unknown folder yields null, so a composite lookup goes on to the next provider.
    return null;
  }
}
