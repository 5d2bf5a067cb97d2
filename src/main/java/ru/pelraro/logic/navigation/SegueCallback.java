/*
 * Adapts a command result to navigation: a non-null Segue is performed against the given
 * NavigationCallback, while null, errors and cancellation do nothing.
 */
package ru.pelraro.logic.navigation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.logic.navigation.NavigationCallback;
import ru.pelraro.mailbox.cmd.ObservableResult;

public class SegueCallback implements ObservableResult.CommandCallback<Segue> {

    @NonNull
    private final NavigationCallback target;

    public SegueCallback(@NonNull NavigationCallback target) {
        this.target = target;
    }

    @Override
    public void onDone(@Nullable Segue segue) {
        dispatch(segue);
    }

    @Override
    public void onError(Exception e) {
        // NOP
    }

    @Override
    public void onCancelled() {
        // NOP
    }

    public void dispatch(@Nullable Segue segue) {
        // Null is the result when no resolver matched the URL.
        if (segue != null) {
            segue.perform(target);
        }
    }
}
