/*
 * Confirmation step for marking the selected entities as spam. Its arguments carry a title, the
 * explanation message and the editor factory. When onResultReady is called, it opens a follow-up
 * dialog for the same target fragment, chosen by a feature rule that is evaluated with the editor
 * factory's newsletter flag.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.impl.EditOperationFactory;
import ru.pelraro.ui.fragments.OperationConfirmDialog;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MarkSpamAddressbookDialog")
public class MarkSpamDialog extends BaseActionDialog {

    public static MarkSpamDialog newInstance(String selectedOperationExplanation, EditorFactory factory) {
        MarkSpamDialog dialog = new MarkSpamDialog();
        dialog.setArguments(createArguments(R.string.mapp_mark_spam_dialog_title, selectedOperationExplanation, factory));
        return dialog;
    }

    /**
     * Protected so subclasses can build the same arguments with another title; the message is
     * stored under "message", where getMessage reads it.
     */
    protected static Bundle createArguments(int titleId, String selectedOperationExplanation, EditorFactory factory) {
        Bundle b = builder().setTitle(titleId).setEditorFactory(factory).build();
        b.putString("message", selectedOperationExplanation);
        return b;
    }

    private static final Log LOG = Log.getLog(CheckSenderInAddressBookCompleteDialog.class);

    @Override
    protected String getMessage() {
        return getArguments().getString("message");
    }


    @Override
    protected void onResultReady() {
        BaseDialogFragment dialog = createCompleteDialog();
        // The follow-up answers to this dialog's target, with a request code derived from the spam
        // action and the current entity.
        dialog.setTargetFragment(getTargetFragment(), EntityAction.SPAM.getCode(getEntity()));
        // commitAllowingStateLoss lets the add go through after the activity has saved its state,
        // at the cost of the add being lost if that state is restored.
        getFragmentManager().beginTransaction().add(dialog, "MarkSpamComplete").commitAllowingStateLoss();
    }

    private BaseDialogFragment createCompleteDialog() {
        // With the feature on, returns an operation confirmation built from the spam operation and
        // two configuration flags for removal after spam; with it off, returns the address-book
        // completion dialog.
        if (getDataManager().isFeatureEnabled(FeatureRule.CONTEXT_AND_FLAG,
                new FeatureRule.ContextAndFlag(getContext(), getEditorFactory().hasNewsletters()))) {
            final Configuration configuration = ConfigurationProvider.getProvider(getContext()).getConfiguration();
            final EditOperationFactory operation = new EditOperationFactory(getEditorFactory());
            return OperationConfirmDialog.newInstance(operation.createSpamOperation(), configuration.isRemoveAfterSpamNewslettersOnly(),
                    configuration.isRemoveAfterSpamGrantedByDefault());
        } else  {
            return MarkSpamAddressBookCompleteDialog.newInstance(getEditorFactory());
        }
    }

    @Override
    public boolean isShowAgainEnabled() {
        return false;
    }
}
