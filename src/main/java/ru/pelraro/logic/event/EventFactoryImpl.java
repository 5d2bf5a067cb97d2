/*
 * Turns each EventFactory request into a call to the owner's access provider, passing the event
 * class, a parameter object and an anonymous Converter. The converter's apply method is the only
 * place the event's constructor is called. Fragment-based events go through
 * fragment.getAccessProvider(), while the folder event reaches the provider through the
 * presenter's data source provider. Scalar arguments are wrapped in parameter objects first; the
 * counter, real-folder and folder-loading events pass null instead, and their converters ignore
 * that input.
 */
package ru.pelraro.logic.event;

import java.io.Serializable;

import ru.pelraro.access.AccessOwner;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.Converter;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.dialogs.BaseDialogFragment;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.ui.fragments.mailbox.MailboxPresenter;
import ru.pelraro.ui.fragments.mailbox.TypedMailboxFragment;

/**
 * Holds no fields, so one instance can serve any number of owners.
 */
public class EventFactoryImpl implements EventFactory {

    @Override
    public MessageListEvent createMessageListEvent(TypedMailboxFragment fragment, Long folderId, boolean withMetaThread) {
        // Wraps folderId and withMetaThread in a Params<Long>; the converter's apply builds the
        // MessageListEvent from the fragment and params it receives.
        return fragment.getAccessProvider().getOrCreateEvent(fragment, MessageListEvent.class, new MailItemsEvent.Params<Long>(folderId, withMetaThread),
                new Converter<TypedMailboxFragment, MailItemsEvent.Params<Long>, MessageListEvent>() {
                    @Override
                    public MessageListEvent apply(TypedMailboxFragment fragment, MailItemsEvent.Params<Long> input) {
                        return new MessageListEvent(fragment, input);
                    }
                });
    }

    @Override
    public MessageListInThreadEvent createMessageListInThreadEvent(TypedMailboxFragment fragment, String threadId) {
        // The thread id is the container here, and the meta-thread flag is fixed to false, so
        // callers cannot turn it on for messages inside a thread.
        return fragment.getAccessProvider().getOrCreateEvent(fragment, MessageListInThreadEvent.class, new MailItemsEvent.Params<String>(threadId, false),
                new Converter<TypedMailboxFragment, MailItemsEvent.Params<String>, MessageListInThreadEvent>() {
                    @Override
                    public MessageListInThreadEvent apply(TypedMailboxFragment fragment, MailItemsEvent.Params<String> params) {
                        return new MessageListInThreadEvent(fragment, params);
                    }
                });
    }

    @Override
    public ThreadRepresentationListEvent createThreadRepresentationListEvent(TypedMailboxFragment fragment, Long folderId) {
        // Unlike the message list, this call hard-codes the meta-thread flag to true; callers
        // supply only a folder id.
        return fragment.getAccessProvider().getOrCreateEvent(fragment, ThreadRepresentationListEvent.class,
                new MailItemsEvent.Params<Long>(folderId, true), new Converter<TypedMailboxFragment, MailItemsEvent.Params<Long>,
                ThreadRepresentationListEvent>() {
            @Override
            public ThreadRepresentationListEvent apply(TypedMailboxFragment fragment, MailItemsEvent.Params<Long> input) {
                return new ThreadRepresentationListEvent(fragment, input);
            }
        });
    }

    @Override
    public CommonMailListEvent createCommonMailListEvent(TypedMailboxFragment fragment, Long metaFolderId, boolean withMetaThread) {
        // Same shape as the message list event, but the Long is a meta-folder id and
        // CommonMailListEvent is built from it.
        return fragment.getAccessProvider().getOrCreateEvent(fragment, CommonMailListEvent.class,
                new MailItemsEvent.Params<Long>(metaFolderId, withMetaThread), new Converter<TypedMailboxFragment, MailItemsEvent.Params<Long>,
                CommonMailListEvent>() {
            @Override
            public CommonMailListEvent apply(TypedMailboxFragment fragment, MailItemsEvent.Params<Long> input) {
                return new CommonMailListEvent(fragment, input);
            }
        });
    }

    @Override
    public SearchMessagesEvent createSearchMessagesEvent(TypedMailboxFragment fragment, MailboxSearch mailboxSearch, boolean requestLocaleResultTooIfHaveError) {
        // Search parameters always carry withMetaThread false, and the caller's flag becomes the
        // local-result flag that SearchMessagesEvent later passes to the search API. For example,
        // requestLocaleResultTooIfHaveError true yields SearchParams(search, false, true).
        return fragment.getAccessProvider().getOrCreateEvent(fragment, SearchMessagesEvent.class,
                new SearchMessagesEvent.SearchParams(mailboxSearch, false, requestLocaleResultTooIfHaveError),
                new Converter<TypedMailboxFragment, SearchMessagesEvent.SearchParams, SearchMessagesEvent>() {
            @Override
            public SearchMessagesEvent apply(TypedMailboxFragment fragment, SearchMessagesEvent.SearchParams input) {
                return new SearchMessagesEvent(fragment, input);
            }
        });
    }

    @Override
    public <T extends AbstractAccessFragment & CalculateCounterEvent.CounterListener> CalculateCounterEvent<T> createCalculateCounterEvent(T fragment) {
        // No parameters are needed, so null is passed and the converter ignores its Serializable
        // input. The provider receives the raw CalculateCounterEvent.class token, while the
        // converter gives the result its generic type.
        return fragment.getAccessProvider().getOrCreateEvent(fragment, CalculateCounterEvent.class, null,
                new Converter<T, Serializable, CalculateCounterEvent<T>>() {
                    @Override
                    public CalculateCounterEvent<T> apply(T target, Serializable input) {
                        return new CalculateCounterEvent<>(target);
                    }
                });
    }

    @Override
    public <T extends BaseDialogFragment & LoadRealFoldersEvent.RealFoldersListener> LoadRealFoldersEvent<T> createLoadRealFoldersEvent(T fragment) {
        // Dialog form of the null-parameter pattern: the owner is bounded by BaseDialogFragment
        // rather than AbstractAccessFragment, and it still supplies getAccessProvider().
        return fragment.getAccessProvider().getOrCreateEvent(fragment, LoadRealFoldersEvent.class, null,
                new Converter<T, Serializable, LoadRealFoldersEvent<T>>() {
                    @Override
                    public LoadRealFoldersEvent<T> apply(T target, Serializable input) {
                        return new LoadRealFoldersEvent<>(target);
                    }
                });
    }

    @Override
    public <T extends AbstractAccessFragment & LoadHeaderInfoEvent.HeaderInfoListener> LoadHeaderInfoEvent<T> createLoadHeaderInfoEvent(T fragment, HeaderInfo headerInfo) {
        // The HeaderInfo itself is the parameter object; the converter hands it unchanged to the
        // event's constructor.
        return fragment.getAccessProvider().getOrCreateEvent(fragment, LoadHeaderInfoEvent.class, headerInfo,
                new Converter<T, HeaderInfo, LoadHeaderInfoEvent<T>>() {
                    @Override
                    public LoadHeaderInfoEvent<T> apply(T target, HeaderInfo input) {
                        return new LoadHeaderInfoEvent<>(target, input);
                    }
                });
    }

    @Override
    public <T extends AbstractAccessFragment & LoadRepresentationEvent.RepresentationListener> LoadRepresentationEvent<T> createLoadRepresentationEvent(T fragment, long folderId, String elementId) {
        // The primitive folder id and the element id are combined into one
        // LoadRepresentationEvent.Params before reaching the provider.
        return fragment.getAccessProvider().getOrCreateEvent(fragment, LoadRepresentationEvent.class,
                new LoadRepresentationEvent.Params(folderId, elementId),
                new Converter<T, LoadRepresentationEvent.Params, LoadRepresentationEvent<T>>() {
                    @Override
                    public LoadRepresentationEvent<T> apply(T target, LoadRepresentationEvent.Params input) {
                        return new LoadRepresentationEvent<>(target, input);
                    }
                });
    }

    @Override
    public LoadFoldersEvent createLoadFoldersEvent(MailboxPresenter presenter) {
        // The presenter is passed as the owner, and the converter receives it back typed as
        // AccessOwner<MailboxPresenter>; no parameters are needed, so the input is null and
        // ignored.
        return presenter.getDataSourceProvider().getAccessProvider().getOrCreateEvent(presenter, LoadFoldersEvent.class,
                null,
                new Converter<AccessOwner<MailboxPresenter>, Serializable,
                        LoadFoldersEvent>() {
                    @Override
                    public LoadFoldersEvent apply(AccessOwner<MailboxPresenter> owner,
                                                  Serializable input) {
                        return new LoadFoldersEvent(owner);
                    }
                });
    }
}
