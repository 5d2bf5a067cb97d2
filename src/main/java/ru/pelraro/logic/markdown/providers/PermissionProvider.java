/*
 * Supplies /has_permission/storage, /has_permission/contacts and /has_permission/fingerprint as
 * booleans telling whether the matching runtime permission is granted. permissionPath() maps a
 * Permission back to the variable name this provider answers.
 */
package ru.pelraro.logic.markdown.providers;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.regex.Matcher;

import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.markdown.variable.BooleanVariable;
import ru.pelraro.logic.markdown.variable.Variable;

public class PermissionProvider extends ContextVariableProvider
{
  public PermissionProvider(final Context context)
  {
    // The group only admits the three listed names, so the word after the prefix is always one
    // parsePermission() knows.
    super("/has_permission/(storage|contacts|fingerprint)", context);
  }

  @Nullable
  @Override
  protected Variable evaluate(final Matcher match)
  {
    final Permission permission = parsePermission(match.group(1));
    return new BooleanVariable(permission.isGranted(getContext()));
  }

  /**
   * Maps storage, contacts and fingerprint to their Permission values; any other text throws
   * IllegalArgumentException.
   */
  private Permission parsePermission(final String name)
  {
    switch (name)
    {
      case "storage":
        return Permission.WRITE_EXTERNAL_STORAGE;
      case "contacts":
        return Permission.READ_CONTACTS;
      case "fingerprint":
        return Permission.USE_FINGERPRINT;
      default:
        throw new IllegalArgumentException("wrong perm" + name);
    }
  }

  /**
   * Covers the same three permissions; any other Permission throws IllegalStateException.
   */
  public static String permissionPath(final Permission permission)
  {
    switch (permission)
    {
      case READ_CONTACTS:
        return "/has_permission/contacts";
      case WRITE_EXTERNAL_STORAGE:
        return "/has_permission/storage";
      case USE_FINGERPRINT:
        return "/has_permission/fingerprint";
      default:
        throw new IllegalStateException("wring perm" + permission);
    }
  }
}
