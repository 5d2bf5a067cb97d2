/*
 * Builds AccessExecutor instances by wrapping each given access callback holder, together with the
 * single MailContentApi from the constructor, in a new AccessHolderAdapter.
 */
package ru.pelraro.logic.content.impl;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessExecutor;
import ru.pelraro.logic.content.AccessHolderAdapter;
import ru.pelraro.logic.content.MailContentApi;

public class ContentOperationFactory {

    private final MailContentApi mailContentApi;

    public ContentOperationFactory(MailContentApi mailContentApi) {
        this.mailContentApi = mailContentApi;
    }

    public AccessExecutor createOperation(AccessCallBackHolder accessCallBack) {
        return new AccessHolderAdapter(accessCallBack, mailContentApi);
    }
}
