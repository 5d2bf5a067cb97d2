package ru.pelraro.logic.content.impl;

import java.util.Collections;
import java.util.List;

import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.mailbox.cmd.Command2;
import ru.pelraro.mailbox.cmd.CompletedFuture;

/**
 * List manager whose load always completes at once with an empty list of content.
 */
class AdsManagerImpl$1 extends ListEntityManagers.BaseListEntityManager {
    @Override
    protected Command2<List<AdvertisingContent<?>>> createLoadCommand() throws AccessibilityException {
        return emptyContent();
    }

    protected Command2<List<AdvertisingContent<?>>> emptyContent() {
        return new CompletedFuture<>(Collections.<AdvertisingContent<?>>emptyList());
    }
}
