/*
 * Callback that gets changed cloud info, which may be null, or notice that the info is
 * unavailable.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.Nullable;

import ru.pelraro.logic.content.UserMailCloudInfo;

public interface UserCloudInfoListener {

    void onCloudInfoChanged(@Nullable UserMailCloudInfo info);

    void onCloudInfoUnavailable();
}
