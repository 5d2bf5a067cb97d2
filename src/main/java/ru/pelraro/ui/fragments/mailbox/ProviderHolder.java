/*
 * Exposes a provider that owns presenters, with its type fixed by the generic parameter.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.access.PresenterOwner;

public interface ProviderHolder<DataSourceProvider extends PresenterOwner> {
    DataSourceProvider getProvider();
}
