/*
 * Describes the target of an edit: mail ids, thread ids, injected meta-threads or folders, plus an
 * operation context that supplies folder ids and a newsletter flag. edit() turns this into a
 * CompositeEditor built from the data manager's request factories. Subclasses supply the mail and
 * thread editors, the sender-in-address-book check, header matching and the entity kind. A
 * non-empty folder list takes precedence over mail and thread ids, while meta-threads are added in
 * every case.
 */
package ru.pelraro.logic.content;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.CompositeEditor;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.dialogs.CheckSenderInAddressBookCompleteDialog;
import ru.pelraro.ui.dialogs.EntityAction;

public abstract class EditorFactory implements Serializable {

    private static final long serialVersionUID = 1640778388611706416L;

    /**
     * Every list defaults to empty, so getCount and edit work before any setter runs. The setters
     * store the caller's list as is.
     */
    private List<String> mMailIds = Collections.emptyList();
    private List<String> mThreadIds = Collections.emptyList();

    /**
     * Passing null here would make getCount, hasMetaThreads and edit throw NullPointerException.
     */
    @NonNull
    private List<MetaThread> mMetaThreadsInjection = Collections.emptyList();
    @NonNull
    private List<MailBoxFolder> mFolders = Collections.emptyList();
    /**
     * Supplies the folder ids used for access checks and the newsletter flag.
     */
    protected final EditOperationContext mOperationContext;

    protected EditorFactory(EditOperationContext operationContext) {
        mOperationContext = operationContext;
    }

    public void setMetaThreadsInjection(@NonNull List<MetaThread> metaThreadsInjection) {
        mMetaThreadsInjection = metaThreadsInjection;
    }

    public void setFolders(@NonNull List<MailBoxFolder> folders) {
        mFolders = folders;
    }

    /**
     * Read-only view of the stored list, so any later change to the caller's list still shows
     * through it.
     */
    public List<String> getMailsIds() {
        return Collections.unmodifiableList(mMailIds);
    }

    protected void setMailIds(List<String> mailIds) {
        mMailIds = mailIds;
    }

    public List<String> getThreadsIds() {
        return Collections.unmodifiableList(mThreadIds);
    }

    protected void setThreadsIds(List<String> threadIds) {
        mThreadIds = threadIds;
    }

    /**
     * Returns a copy, so callers cannot change the context's array.
     */
    public long[] getFolders() {
        long[] folders = mOperationContext.getFolders();
        return Arrays.copyOf(folders, folders.length);
    }

    protected abstract ContentBuilder<? extends ContentBuilder<?>> getMailsEditor(CommonDataManager dataManager);

    protected abstract ContentBuilder<? extends ContentBuilder<?>> getThreadsEditor(CommonDataManager dataManager);

    public abstract void checkSpamSenderInAddressbook(CommonDataManager dataManager, AccessCallBackHolder accessCallBackHolder,
                                                      MailContentApi.CallbackHandler<MailContentApi.AddressCallback> handler, CheckSenderInAddressBookCompleteDialog.ProgressHandler progressHandler) throws AccessibilityException;

    public abstract boolean isHeaderEdited(HeaderInfo headerInfo);

    public abstract EntityAction.Entity getEntity();

    /**
     * Sums mail ids, thread ids and meta-threads; folders are not counted. Example: 2 mails, 1
     * thread and no meta-threads give 3.
     */
    @Keep
    public int getCount() {
        return mMailIds.size() + mThreadIds.size() + mMetaThreadsInjection.size();
    }

    public boolean hasMetaThreads() {
        return !mMetaThreadsInjection.isEmpty();
    }

    public boolean hasNewsletters() {
        return mOperationContext.hasNewsletters();
    }

    /**
     * With folders set, only the folder request is added and mail and thread ids are ignored.
     * Otherwise the mail editor and then the thread editor are added, each only when its id list
     * is non-empty. The factories whose editor method returns null for one kind never set ids of
     * that kind, so that editor method is not reached. Example: mails [a] with folders [f] yields
     * only the folder request.
     */
    public ContentBuilder<? extends ContentBuilder<?>> edit(CommonDataManager dataManager) {
        CompositeEditor compositeEditor = new CompositeEditor(dataManager.getApplication(), dataManager);

        if (!mFolders.isEmpty()) {
            compositeEditor.addEditor(dataManager.getFolderRequestFactory().createFolderRequest(mFolders));
        } else {
            if (!mMailIds.isEmpty()) {
                compositeEditor.addEditor(getMailsEditor(dataManager));
            }
            if (!mThreadIds.isEmpty()) {
                compositeEditor.addEditor(getThreadsEditor(dataManager));
            }
        }
        // Meta-threads are added last, whichever branch ran above.
        if (!mMetaThreadsInjection.isEmpty()) {
            compositeEditor.addEditor(dataManager.getMetaThreadProvider().applyToThreads(mMetaThreadsInjection));
        }
        return compositeEditor;
    }

    /**
     * Adds one folder access check to the editor for each folder id in the operation context.
     */
    protected void configureAccessChecks(ContentBuilder<? extends ContentBuilder<?>> editor) {
        long[] folders = getFolders();
        for (long profileId : folders) {
            editor.withFolderAccessCheck(profileId);
        }
    }

    /**
     * Edits threads only. The thread editor comes from the access marker and gets the folder
     * access checks.
     */
    public static class ThreadEditorFactory extends EditorFactory {
        private static final long serialVersionUID = 5777938110892858123L;

        public ThreadEditorFactory(String threadsIds, EditOperationContext operationContext) {
            this(new String[] {threadsIds}, operationContext);
        }

        /**
         * Arrays.asList gives a fixed-size list backed by the given array.
         */
        public ThreadEditorFactory(String[] threadsIds, EditOperationContext operationContext) {
            super(operationContext);
            setThreadsIds(Arrays.asList(threadsIds));
        }

        @Override
        protected ContentBuilder<? extends ContentBuilder<?>> getMailsEditor(CommonDataManager dataManager) {
            return null;
        }

        @Override
        protected ContentBuilder<? extends ContentBuilder<?>> getThreadsEditor(CommonDataManager dataManager) {
            ContentBuilder<? extends ContentBuilder<?>> editor = dataManager.getAccessMarker().createRequest(getThreadsIds().toArray(new String[0]));
            configureAccessChecks(editor);
            return editor;
        }

        @Override
        public void checkSpamSenderInAddressbook(CommonDataManager dataManager, AccessCallBackHolder accessCallBackHolder,
                                                 MailContentApi.CallbackHandler<MailContentApi.AddressCallback> handler, CheckSenderInAddressBookCompleteDialog.ProgressHandler progressHandler) throws AccessibilityException {
            dataManager.checkThreadsSenderInAddressBook(accessCallBackHolder, handler, progressHandler, getThreadsIds().toArray(new String[0]));
        }

        @Override
        public boolean isHeaderEdited(HeaderInfo headerInfo) {
            return getThreadsIds().contains(headerInfo.getThreadId());
        }

        @Override
        public EntityAction.Entity getEntity() {
            return EntityAction.Entity.THREAD;
        }

    }

    /**
     * Edits mails only. When folders are passed, edit() sends a folder request instead of the
     * per-mail editor.
     */
    public static class MailsEditorFactory extends EditorFactory {

        private static final long serialVersionUID = -622402455529740785L;

        /**
         * Uses a new EditOperationContextImpl as the context.
         */
        public MailsEditorFactory(String[] mailsIds, List<MailBoxFolder> folders) {
            this(mailsIds, folders, new EditOperationContextImpl());
        }

        public MailsEditorFactory(String[] mailsIds, List<MailBoxFolder> folders, EditOperationContext operationContext) {
            super(operationContext);
            setMailIds(Arrays.asList(mailsIds));
            setFolders(folders);
        }

        /**
         * A single mail with no folders, so edit() goes through the per-mail editor.
         */
        public MailsEditorFactory(String mailId, EditOperationContext operationContext) {
            this(new String[] {mailId}, Collections.<MailBoxFolder>emptyList(), operationContext);
        }

        @Override
        protected ContentBuilder<? extends ContentBuilder<?>> getMailsEditor(CommonDataManager dataManager) {
            ContentBuilder<? extends ContentBuilder<?>> editor = dataManager.getRequestFactory().createRequest(getMailsIds().toArray(new String[0]));
            configureAccessChecks(editor);
            return editor;
        }

        @Override
        protected ContentBuilder<? extends ContentBuilder<?>> getThreadsEditor(CommonDataManager dataManager) {
            return null;
        }

        @Override
        public void checkSpamSenderInAddressbook(CommonDataManager dataManager, AccessCallBackHolder accessCallBackHolder,
                                                 MailContentApi.CallbackHandler<MailContentApi.AddressCallback> handler, CheckSenderInAddressBookCompleteDialog.ProgressHandler progressHandler) throws AccessibilityException {
            dataManager.checkMailsSenderInAddressBook(accessCallBackHolder, handler, progressHandler, getMailsIds().toArray(new String[0]));
        }

        @Override
        public boolean isHeaderEdited(HeaderInfo headerInfo) {
            return getMailsIds().contains(headerInfo.getMailMessageId());
        }

        @Override
        public EntityAction.Entity getEntity() {
            return EntityAction.Entity.MAIL;
        }

    }

    /**
     * Carries every kind of target at once. Unlike the single-kind factories, its mail and thread
     * editors get no folder access checks. All four lists must be non-null.
     */
    public static class CommonEditorFactory extends EditorFactory {


        private static final long serialVersionUID = 2664497904382994250L;

        public CommonEditorFactory(EditOperationContext operationContext,
                                   List<String> mailsIds, List<String> threadsIds,
                                   List<MetaThread> metaThreads, List<MailBoxFolder> folders) {
            super(operationContext);
            setMailIds(mailsIds);
            setThreadsIds(threadsIds);
            setMetaThreadsInjection(metaThreads);
            setFolders(folders);
        }

        @Override
        protected ContentBuilder<? extends ContentBuilder<?>> getMailsEditor(CommonDataManager dataManager) {
            return dataManager.getRequestFactory().createRequest(getMailsIds().toArray(new String[0]));
        }

        @Override
        protected ContentBuilder<? extends ContentBuilder<?>> getThreadsEditor(CommonDataManager dataManager) {
            return dataManager.getAccessMarker().createRequest(getThreadsIds().toArray(new String[0]));
        }

        @Override
        public void checkSpamSenderInAddressbook(CommonDataManager dataManager, AccessCallBackHolder accessCallBackHolder,
                                                 MailContentApi.CallbackHandler<MailContentApi.AddressCallback> handler, CheckSenderInAddressBookCompleteDialog.ProgressHandler progressHandler) throws AccessibilityException {
            // Checks thread senders first, then mail senders, each only when that id list is
            // non-empty.
            if (!getThreadsIds().isEmpty()) {
                dataManager.checkThreadsSenderInAddressBook(accessCallBackHolder, handler, progressHandler, getThreadsIds().toArray(new String[0]));
            }
            if (!getMailsIds().isEmpty()) {
                dataManager.checkMailsSenderInAddressBook(accessCallBackHolder, handler, progressHandler, getMailsIds().toArray(new String[0]));
            }
        }

        @Override
        public boolean isHeaderEdited(HeaderInfo headerInfo) {
            // True when the header matches either a listed mail id or a listed thread id.
            return getMailsIds().contains(headerInfo.getMailMessageId())
                    || getThreadsIds().contains(headerInfo.getThreadId());
        }

        @Override
        public EntityAction.Entity getEntity() {
            return EntityAction.Entity.COMMON;
        }
    }

}
