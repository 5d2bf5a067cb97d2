/*
 * A resolved navigation action that is carried out against a NavigationCallback.
 */
package ru.pelraro.logic.navigation;

import android.support.annotation.NonNull;

import ru.pelraro.logic.navigation.NavigationCallback;

public interface Segue {

    void perform(@NonNull NavigationCallback callback);
}
