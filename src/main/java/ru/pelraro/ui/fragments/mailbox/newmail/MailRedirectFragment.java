/*
 * Compose screen for redirecting an existing message, built on the web-view compose fragment. It
 * hides the reply buttons, body field, copy and blind-copy rows, two dividers, the attach button
 * and the edit/delete buttons, and it disables the subject field. After the body is filled, every
 * recipient array is reset to empty. A gray overlay is kept aligned below a divider on each
 * pre-draw. Attachments are inert, editing is disallowed, sending is always enabled, and the
 * message goes out as REDIRECT with the original message id taken from the parameters.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.my.mail.R;

import java.util.ArrayList;

import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.ui.fragments.adapter.BaseAttachAdapter;
import ru.pelraro.ui.fragments.adapter.ClickableAttachAdapter;
import ru.pelraro.utils.address.AddressToken;

public class MailRedirectFragment extends FilledWithWebViewMailFragment {

    private View grayOutView;

    /**
     * Passes the HTML and plain-text content types to createArgs.
     */
    public static MailRedirectFragment create(NewMailParameters parameters) {
        MailRedirectFragment fragment = new MailRedirectFragment();
        Bundle args = createArgs(parameters, SelectMailContent.ContentType.HTML,
                SelectMailContent.ContentType.PLAIN_TEXT);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateContentView(inflater, container, savedInstanceState);
        // The views hidden here are the parts a redirect does not let the user change.
        view.findViewById(R.id.reply_buttons).setVisibility(View.GONE);
        view.findViewById(R.id.mailbox_create_new_body).setVisibility(View.GONE);
        view.findViewById(R.id.copy).setVisibility(View.GONE);
        view.findViewById(R.id.blind_copy).setVisibility(View.GONE);
        view.findViewById(R.id.copy_blind_copy).setVisibility(View.GONE);
        view.findViewById(R.id.gray_line_divider_1).setVisibility(View.GONE);
        view.findViewById(R.id.gray_line_divider_4).setVisibility(View.GONE);
        view.findViewById(R.id.add_attach_btn).setVisibility(View.GONE);
        subjectEdit.setEnabled(false);
        getEditButton().setVisibility(View.GONE);
        getDeleteButton().setVisibility(View.GONE);
        final View divider = view.findViewById(R.id.gray_line_divider_5);
        grayOutView = view.findViewById(R.id.gray_out);
        grayOutView.setVisibility(View.VISIBLE);
        // Keep the gray overlay starting right below the divider
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                Rect rParent = new Rect();
                Rect rDiv = new Rect();
                view.getGlobalVisibleRect(rParent);
                divider.getGlobalVisibleRect(rDiv);
                // Both rects are in screen coordinates, so diff is the divider's offset inside the
                // root. For example, a root top of 100 and a divider top of 340 give an overlay
                // top of 240. Returning true lets the frame draw, and running on every pre-draw
                // keeps the overlay aligned when the layout shifts.
                int diff = rDiv.top - rParent.top;
                grayOutView.setTop(diff);
                return true;
            }
        });
        return view;
    }

    @Override
    protected void setReplyButtonsVisibility(int visibility) {
        super.setReplyButtonsVisibility(View.GONE);
    }

    @Override
    WebViewState restoreState(Bundle savedInstanceState) {
        return WebViewState.OPENED;
    }

    @Override
    protected BaseAttachAdapter createAttachmentsAdapter() {
        // Attachments of a redirected message ignore all clicks
        return new ClickableAttachAdapter(getActivity(), new ArrayList<>(), getAttachAdapterConfig(), new ClickableAttachAdapter.PositionListener() {
            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onItemLongClick(int position) {

            }
        }, new BaseAttachAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(int position) {

            }
        });
    }

    @Override
    protected void fillBody() {
        super.fillBody();
        resetFields();
        toAddresses = new AddressToken[0];
        ccAddresses = new AddressToken[0];
        bccAddresses = new AddressToken[0];
        bodyEdit.setVisibility(View.GONE);
    }

    @Override
    public HtmlBodyFactory getBodyFactory() {
        return createBodyFactory();
    }

    @Override
    @NonNull
    protected HtmlBodyFactory createBodyFactory() {
        return HtmlBodyFactory.FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_REDIRECT;
    }

    @Override
    public SendMessageType getSendMessageType() {
        return SendMessageType.REDIRECT;
    }

    @Override
    protected String getOriginalMessageId() {
        return getNewMailParameters().getMailMessageId();
    }

    @Override
    protected boolean allowsEditing() {
        return false;
    }

    @Override
    protected void onEditStarted() {

    }

    @Override
    public boolean isRedirect() {
        return true;
    }

    @Override
    protected boolean isSendEnabled() {
        return true;
    }

}
