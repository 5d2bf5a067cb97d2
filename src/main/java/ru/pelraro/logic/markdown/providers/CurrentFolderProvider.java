/*
 * Supplies /folders/current_folder as an integer taken from the current profile id.
 */
package ru.pelraro.logic.markdown.providers;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.regex.Matcher;

import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.markdown.variable.IntVariable;
import ru.pelraro.logic.markdown.variable.Variable;

public class CurrentFolderProvider extends ContextVariableProvider
{
  public CurrentFolderProvider(final Context context)
  {
    super("/folders/current_folder", context);
  }

  @Nullable
  @Override
  protected Variable evaluate(final Matcher match)
  {
    // The long id is narrowed to int, so values outside the int range wrap around.
    return new IntVariable((int) getCurrentFolderId(getContext()));
  }

  /**
   * Subclasses can override this to supply the id from elsewhere.
   */
  protected long getCurrentFolderId(Context context)
  {
    return CommonDataManager.from(context).getCurrentProfileId();
  }
}
