/*
 * Confirmation dialog for cancelling a money transfer attached to a mail. The factory stores the
 * transfer id and the message type in the arguments. Showing, declining and confirming each log a
 * MoneyTransfer_Compose_Action analytics event with the step and the message type, but only while
 * the dialog is added to an activity. Confirming also asks the data manager to cancel the transfer
 * and sends RESULT_OK with the id.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CommandCompleteListener;
import ru.pelraro.ui.dialogs.ConfirmDialog;

public class CancelMoneyTransactionDialog extends ConfirmDialog {

    /**
     * Uses the delete label for the confirm button and cancel for the decline button; trId and
     * messageType are read back from the arguments later.
     */
    public static ConfirmDialog newInstance(String trId, String messageType) {
        ConfirmDialog dialog = new CancelMoneyTransactionDialog();
        Bundle args = createArguments(R.string.cancel_transaction_title, R.string.cancel_transaction_text,
                R.string.delete, R.string.cancel);
        args.putString("extra_tr_id", trId);
        args.putString("extra_message_type", messageType);
        dialog.setArguments(args);
        return dialog;
    }

    @Keep
    private String getMessageType() {
        return getArguments().getString("extra_message_type");
    }

    @Override
    @Analytics
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // When the dialog is not added, an AnalyticsContext is used instead, and the instanceof
        // check below then skips logging.
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("DeletionAttempt"));
        params.put("Mail", String.valueOf(getMessageType()));

        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("MoneyTransfer_Compose_Action", params);
        }
        return dialog;
    }

    @Override
    @Analytics
    protected void onDeletionCanceled() {
        super.onDeletionCanceled();
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("DeletionCanceled"));
        params.put("Mail", String.valueOf(getMessageType()));

        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("MoneyTransfer_Compose_Action", params);
        }
    }

    @Override
    @Analytics
    protected void onDeletionConfirmed() {
        String trId = getArguments().getString("extra_tr_id");
        // A null listener means no completion callback; the result is sent without waiting for the
        // cancel command.
        CommonDataManager.getInstance(getContext()).cancelAttachMoney(trId, (CommandCompleteListener) null);
        sendResult(Activity.RESULT_OK,
                new Intent().putExtra("extra_tr_id", trId));
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("DeletionConfirmed"));
        params.put("Mail", String.valueOf(getMessageType()));

        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("MoneyTransfer_Compose_Action", params);
        }
    }

    @Override
    protected boolean isCancelAllowed() {
        // Returns false to the base dialog's cancel check.
        return false;
    }
}
