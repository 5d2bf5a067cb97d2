/*
 * Offers three reads for the same id. Paged loading and refresh report through a MailContentApi
 * callback handler, while loadAsync hands its result of type R to a LoadResultCallback. Every read
 * may throw AccessibilityException before reporting anything. refresh takes a count but, unlike
 * loadPage, no offset.
 */
package ru.pelraro.logic.repository;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.MailContentApi;

/**
 * Source of paged data keyed by an id; R is the result type that loadAsync delivers.
 */
public interface PagedLoader<ID, R> {
    void loadPage(AccessCallBackHolder holder, ID id, RequestInitiator initiator, int offset, int count, MailContentApi.CallbackHandler<MailContentApi.HeaderEventCallback> callback) throws AccessibilityException;

    void refresh(AccessCallBackHolder holder, ID id, RequestInitiator initiator, int count, MailContentApi.CallbackHandler<MailContentApi.HeaderEventCallback> callback) throws AccessibilityException;

    /**
     * The count here is the total number of items to read, not a page size.
     */
    void loadAsync(AccessCallBackHolder holder, ID id, boolean fromCache, int count, LoadResultCallback<R> callback) throws AccessibilityException;
    
    /**
     * Content types whose changes should make an observer reload this loader's data.
     */
    String[] getContentTypes();
}
