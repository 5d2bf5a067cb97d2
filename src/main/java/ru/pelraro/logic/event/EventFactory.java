/*
 * Declares how mailbox screens obtain their loading events: list, thread, search, representation,
 * folder, header and counter events. Each is built from an owning fragment, dialog or presenter,
 * plus the values that define the request. The generic methods bound the owner with an
 * intersection type, so an owner must both extend the access base class and implement that event's
 * listener interface before such an event can be made for it.
 */
package ru.pelraro.logic.event;

import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.dialogs.BaseDialogFragment;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.ui.fragments.mailbox.MailboxPresenter;
import ru.pelraro.ui.fragments.mailbox.TypedMailboxFragment;

public interface EventFactory {
    /**
     * In EventFactoryImpl, folderId and withMetaThread are wrapped together as the event's
     * parameter object.
     */
    MessageListEvent createMessageListEvent(TypedMailboxFragment fragment, Long folderId, boolean withMetaThread);

    MessageListInThreadEvent createMessageListInThreadEvent(TypedMailboxFragment fragment, String threadId);

    CommonMailListEvent createCommonMailListEvent(TypedMailboxFragment fragment, Long metaFolderId, boolean withMetaThread);

    ThreadRepresentationListEvent createThreadRepresentationListEvent(TypedMailboxFragment fragment, Long folderId);

    <T extends AbstractAccessFragment & LoadRepresentationEvent.RepresentationListener> LoadRepresentationEvent<T> createLoadRepresentationEvent(T fragment, long folderId, String elementId);

    /**
     * In EventFactoryImpl, the last flag is stored as the search's local-result flag, and meta
     * threads are always turned off for searches.
     */
    SearchMessagesEvent createSearchMessagesEvent(TypedMailboxFragment fragment, MailboxSearch mailboxSearch, boolean requestLocaleResultTooIfHaveError);

    LoadFoldersEvent createLoadFoldersEvent(MailboxPresenter presenter);

    <T extends AbstractAccessFragment & LoadHeaderInfoEvent.HeaderInfoListener> LoadHeaderInfoEvent<T> createLoadHeaderInfoEvent(T fragment, HeaderInfo headerInfo);

    <T extends BaseDialogFragment & LoadRealFoldersEvent.RealFoldersListener> LoadRealFoldersEvent<T> createLoadRealFoldersEvent(T fragment);

    <T extends AbstractAccessFragment & CalculateCounterEvent.CounterListener> CalculateCounterEvent<T> createCalculateCounterEvent(T fragment);
}
