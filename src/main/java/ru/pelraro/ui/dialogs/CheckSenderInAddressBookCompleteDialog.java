/*
 * A headless dialog that, before messages are marked as spam, checks whether their senders are in
 * the address book and then opens the matching follow-up dialog. performAction posts a
 * CheckSendersEvent to the access provider. The event checks folder permissions and asks the
 * EditorFactory to run the check, reporting progress through ProgressHandler, which shows a
 * loading spinner on demand. When the check finishes, the callback dismisses the spinner and this
 * dialog. It then shows an address-book warning if any sender emails came back; otherwise it shows
 * either the mark-spam-complete confirmation or the plain mark-spam operation.
 */
package ru.pelraro.ui.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.my.mail.R;

import java.util.Collection;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.logic.cmd.GetEmailsInAddressbookCmd;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.ProgressDetachable;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.EditOperationFactory;
import ru.pelraro.logic.content.impl.MarkSpamOperation;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.OperationConfirmDialog;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "CheckSenderInAddressBookCompleteDialog", logLevel = Level.D)
public class CheckSenderInAddressBookCompleteDialog extends HeadlessDialogFragment {

    private static final Log LOG = Log.getLog(CheckSenderInAddressBookCompleteDialog.class);

    /**
     * Always passes true for the show flag, so the remove-after-spam dialog is offered whenever
     * the feature rule also allows it.
     */
    public static CheckSenderInAddressBookCompleteDialog newInstance(EditorFactory editorFactory, UndoStringProvider provider, UndoPreparedListener undoPreparedListener) {
        return newInstanceWithRemoveFlag(editorFactory, true, provider, undoPreparedListener);
    }

    /**
     * All inputs are stored in the arguments Bundle, and the getters below read them back by the
     * same keys.
     */
    public static CheckSenderInAddressBookCompleteDialog newInstanceWithRemoveFlag(EditorFactory editorFactory, boolean needShow,
                                                                                   UndoStringProvider provider, UndoPreparedListener undoPreparedListener) {
        LOG.d("CheckSenderInAddressBookCompleteDialog()");
        CheckSenderInAddressBookCompleteDialog dialog = new CheckSenderInAddressBookCompleteDialog();
        Bundle args = new Bundle();
        args.putSerializable("editor_factory", editorFactory);
        args.putSerializable("undo_messages_provider", provider);
        args.putSerializable("extra_undo_prepared_listener", undoPreparedListener);
        args.putBoolean("extra_show_remove_dialog", needShow);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Set while a spinner added by this instance is showing. onProgressChanged checks it so that
     * repeated progress updates do not add a second spinner.
     */
    private ProgressDialog progressDialog;

    private EditorFactory getEditorFactory() {
        return (EditorFactory) getArguments().getSerializable("editor_factory");
    }

    private UndoStringProvider getUndoStringProvider() {
        return (UndoStringProvider) getArguments().getSerializable("undo_messages_provider");
    }

    private UndoPreparedListener getUndoPreparedListener() {
        return (UndoPreparedListener) getArguments().getSerializable("extra_undo_prepared_listener");
    }

    private boolean shouldShowRemoveDialog() {
        return getArguments().getBoolean("extra_show_remove_dialog");
    }

    @Override
    protected void performAction() {
        LOG.d("onPerformAction()");
        getAccessProvider().execute(new CheckSendersEvent(this, shouldShowRemoveDialog(), getUndoStringProvider(), getUndoPreparedListener()));
    }

    private void showProgressDialog() {
        LOG.d("showProgressDialog");
        // The spinner targets this dialog's target fragment with the CANCEL_LOADING code, so a
        // cancel result goes to that fragment rather than to this headless dialog.
        progressDialog = ProgressDialog.newInstance((String) getResources().getText(R.string.loading_progress));
        progressDialog.setTargetFragment(getTargetFragment(), RequestCode.CANCEL_LOADING.id());
        // The tag used here is the one dismissProgressDialog looks up. commitAllowingStateLoss
        // lets the add go through even after the host's state has been saved.
        getFragmentManager().beginTransaction().add(progressDialog, "tag_selsec_emails_spinner").commitAllowingStateLoss();
    }

    private void dismissProgressDialog() {
        LOG.d("dismissProgressDialog");
        // Looks the spinner up by tag instead of using the field, so a spinner still in the
        // fragment manager is found even when the field is null. The field is cleared only when a
        // spinner was found.
        Fragment spinner = getFragmentManager().findFragmentByTag("tag_selsec_emails_spinner");
        if (spinner != null) {
            ((ProgressDialog) spinner).dismissAllowingStateLoss();
            progressDialog = null;
        }
    }

    /**
     * Only NEED_SHOW_PROGRESS has an effect, and only once. Other progress values are ignored;
     * hiding the spinner happens in onEmailsChecked.
     */
    private void onProgressChanged(GetEmailsInAddressbookCmd.ProgressData progressData) {
        if (progressData.equals(GetEmailsInAddressbookCmd.ProgressData.NEED_SHOW_PROGRESS) && progressDialog == null) {
            showProgressDialog();
        }
    }

    /**
     * Relays progress from the address-book command to the dialog. It is attached and detached
     * together with CheckSendersEvent, so updates reach the dialog instance that is currently
     * attached.
     */
    public static class ProgressHandler extends ProgressDetachable<CheckSenderInAddressBookCompleteDialog, GetEmailsInAddressbookCmd.ProgressData> {
        private static final long serialVersionUID = -58910854346282345L;

        public ProgressHandler(CheckSenderInAddressBookCompleteDialog owner) {
            super(owner);
        }

        @Override
        protected void onProgressUpdate(GetEmailsInAddressbookCmd.ProgressData arg) {
            getProgressTarget().onProgressChanged(arg);
        }
    }

    /**
     * Serializable event that carries the show flag, undo provider and undo listener, so the
     * completion callback can build the follow-up dialogs.
     */
    private static class CheckSendersEvent extends FragmentAccessEvent<CheckSenderInAddressBookCompleteDialog, MailContentApi.AddressCallback> {
        private static final long serialVersionUID = -3272148085021006818L;
        /**
         * Joins the sender emails for the warning text; two emails become "first, second".
         */
        public static final String ACCOUNT_SEPARATOR = ", ";
        private final ProgressHandler mProgressHandler;
        private final boolean mShowRemoveDialog;
        private final UndoStringProvider mProvider;
        private final UndoPreparedListener mListener;

        protected CheckSendersEvent(CheckSenderInAddressBookCompleteDialog owner, boolean showRemoveDialog,
                                    UndoStringProvider provider, UndoPreparedListener listener) {
            super(owner);
            // Created with the same owner as the event and kept in step with it by onAttach and
            // onDetach below.
            mProgressHandler = new ProgressHandler(owner);
            mShowRemoveDialog = showRemoveDialog;
            mProvider = provider;
            mListener = listener;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
            LOG.d("CheckSendersEvent access");
            CommonDataManager dataManager = getDataManagerOrThrow();
            CheckSenderInAddressBookCompleteDialog dialog = getOwnerOrThrow();
            EditorFactory editorFactory = dialog.getEditorFactory();
            // Folder permissions are checked on the same callback holder before the address-book
            // check is started.
            dataManager.checkFolderPermissions(accessCallBack, editorFactory.getFolders());
            editorFactory.checkSpamSenderInAddressbook(dataManager, accessCallBack, this, mProgressHandler);
        }

        @Override
        public boolean onCancelled() {
            LOG.d("CheckSendersEvent onCancelled()");
            // The owner may already be gone, so it is dismissed only when still present.
            CheckSenderInAddressBookCompleteDialog target = getOwner();
            if (target != null) {
                target.dismissAllowingStateLoss();
            }
            return true;
        }

        @Override
        public void onDetach() {
            super.onDetach();
            mProgressHandler.onDetach();
        }

        @Override
        public void onAttach(CheckSenderInAddressBookCompleteDialog owner) {
            super.onAttach(owner);
            mProgressHandler.onAttach(owner);
        }

        @NonNull
        @Override
        protected MailContentApi.AddressCallback getCallHandler(@NonNull final CheckSenderInAddressBookCompleteDialog dialog) {
            return new MailContentApi.AddressCallback() {

                @Override
                public void onEmailsChecked(Collection<String> emails) {
                    // The spinner and this dialog are dismissed first. The follow-up dialogs are
                    // then added through the activity's support fragment manager.
                    dialog.dismissProgressDialog();
                    dialog.dismissAllowingStateLoss();
                    FragmentManager fragmentManager = dialog.getActivity().getSupportFragmentManager();
                    EditorFactory editorFactory = dialog.getEditorFactory();
                    Fragment targetFragment = dialog.getTargetFragment();
                    // The application context is used for the feature rule, the configuration
                    // lookup and the string resources.
                    Context context = dialog.getContext().getApplicationContext();
                    MailContentApi dataManager = dialog.getDataManager();
                    // An empty collection means no sender was found in the address book, so no
                    // address-book warning is needed.
                    if (emails.isEmpty()) {
                        // The complete dialog requires both the caller's flag and this feature
                        // rule, which is evaluated with the context and whether the selection
                        // contains newsletters.
                        boolean canShowRemoveDialog = dataManager.isFeatureEnabled(FeatureRule.CONTEXT_AND_FLAG,
                                new FeatureRule.ContextAndFlag(context, editorFactory.hasNewsletters()));
                        if (mShowRemoveDialog && canShowRemoveDialog) {
                            showMarkSpamCompleteDialog(context, fragmentManager, targetFragment, editorFactory);
                        } else {
                            showMarkSpamDialog(fragmentManager, targetFragment, editorFactory);
                        }
                    } else {
                        showAddressBookDialog(context.getResources(), emails, fragmentManager, targetFragment, editorFactory);
                    }
                }
            };
        }

        /**
         * Builds the mark-spam operation with MARK_SPAM as both the target code and the request
         * code, passes the event's undo provider and listener, and starts it with refresh.
         */
        private void showMarkSpamDialog(FragmentManager fragmentManager, Fragment targetFragment, EditorFactory editorFactory) {
            new MarkSpamOperation.MarkSpamFactory()
                    .setFragmentManager(fragmentManager)
                    .setTarget(targetFragment, RequestCode.MARK_SPAM)
                    .setEditorFactory(editorFactory)
                    .setUndoProvider(mProvider)
                    .setUndoListener(mListener)
                    .setRequestCode(RequestCode.MARK_SPAM)
                    .build()
                    .refresh();
        }

        /**
         * The confirmation's remove options come from the configuration: whether removal applies
         * to newsletters only, and whether it is granted by default. The result code for the
         * target is derived from the editor's entity through EntityAction.SPAM.
         */
        private void showMarkSpamCompleteDialog(Context context, FragmentManager fragmentManager, Fragment targetFragment, EditorFactory editorFactory) {
            ConfigurationProvider configurationProvider = ConfigurationProvider.getProvider(context);
            Configuration configuration = configurationProvider.getConfiguration();

            EditOperationFactory factory = new EditOperationFactory(editorFactory);
            OperationConfirmDialog markSpamComplete = OperationConfirmDialog.newInstance(factory.createSpamOperation(),
                    configuration.isRemoveAfterSpamNewslettersOnly(), configuration.isRemoveAfterSpamGrantedByDefault());
            markSpamComplete.setTarget(targetFragment, EntityAction.SPAM.getCode(editorFactory.getEntity()));

            fragmentManager.beginTransaction().add(markSpamComplete, "MarkSpamComplete").commitAllowingStateLoss();
        }

        /**
         * The warning text is the email_in_addressbook string formatted with the joined emails.
         * The result goes to the target with MARK_SPAM_ADDRESS_BOOK. This dialog shares the
         * "MarkSpamComplete" tag with the confirmation dialog.
         */
        private void showAddressBookDialog(Resources resources, Collection<String> emails, FragmentManager fragmentManager, Fragment targetFragment, EditorFactory editorFactory) {
            final MarkSpamDialog dialog =
                    MarkSpamDialog.newInstance(resources.getString(R.string.email_in_addressbook, TextUtils.join(ACCOUNT_SEPARATOR, emails)), editorFactory);
            dialog.setTarget(targetFragment, RequestCode.MARK_SPAM_ADDRESS_BOOK);
            fragmentManager.beginTransaction().add(dialog, "MarkSpamComplete").commitAllowingStateLoss();
        }
    }
}
