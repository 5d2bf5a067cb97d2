/*
 * Smart-reply compose fragment that takes its To and Cc addresses from the original message's To
 * and Cc fields. create stores the smart-reply parameters in the arguments next to the usual
 * new-mail arguments.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.os.Bundle;

import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.ui.fragments.mailbox.SmartReplyFragmentParams;

public class SmartReplyMailFragment extends SmartReplyNewMailFragment {

    @Override
    protected String getToAddresses() {
        return messageData.getTo();
    }

    @Override
    protected String getCcAddresses() {
        return messageData.getCC();
    }

    public static SmartReplyNewMailFragment create(NewMailParameters parameters, SmartReplyFragmentParams smartReplyParams) {
        SmartReplyNewMailFragment fragment = new SmartReplyMailFragment();
        // Requests no content types, then serializes the smart-reply parameters under their own
        // key.
        final Bundle args = createArgs(parameters, new SelectMailContent.ContentType[0]);
        args.putSerializable("extra_smart_reply_params", smartReplyParams);
        fragment.setArguments(args);
        return fragment;
    }

}
