/*
 * Finds a Segue for a URL asynchronously, using either the default resolver list or one the caller
 * supplies.
 */
package ru.pelraro.logic.navigation;

import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.logic.navigation.resolvers.Resolver;
import ru.pelraro.mailbox.cmd.ObservableResult;

public interface SegueFinder {

    ObservableResult<Segue> findSegue(@NonNull String url);
    ObservableResult<Segue> findSegue(@NonNull String url, List<Resolver> handlers);
}
