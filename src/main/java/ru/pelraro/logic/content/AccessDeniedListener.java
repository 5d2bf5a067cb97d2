/*
 * Callbacks for each reason an access attempt can be refused: an accessibility exception,
 * authentication, an unresolved folder, a data manager not ready, missing permissions, an activity
 * not resumed, folder access or PIN. Every method receives the refused attempt's AccessCallBack
 * and, where there is one, the failing detail.
 */
package ru.pelraro.logic.content;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;

public interface AccessDeniedListener {

    void onAccessibilityException(AccessCallBack accessExecutor);

    void onAuthAccessDenied(AccessCallBack accessExecutor, MailboxProfile profile);

    void onCannotResolveFolder(AccessCallBack accessExecutor, long folderId);

    void onDataManagerNotReady(AccessCallBack accessExecutor, MailContentApi dataManager);

    void onPermissionDenied(AccessCallBack accessExecutor, List<Permission> permissions);

    void onActivityNotResumed(AccessCallBack accessExecutor);

    void onFolderAccessDenied(AccessCallBack accessExecutor, MailBoxFolder folder);

    void onPinAccessDenied(AccessCallBack accessExecutor);
}
