/*
 * Share target that sends shared content to the user's own mailbox. The compose container starts
 * hidden with a transparent background. It turns visible and white once the fragment signals a
 * send request, and that flag survives recreation through the saved-state bundle.
 */
package ru.pelraro.ui.writemail;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.logic.share.NewMailParametersParser;
import ru.pelraro.logic.share.impl.ShareParametersParser;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.SendMailToMyselfFragment;

public class MailToMySelfActivity extends SharingActivity implements SendMailToMyselfFragment.OnSendListener {

    private boolean contentVisible = false;
    private View container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = findViewById(R.id.write_message_container);
        // A fresh start and a bundle without the key both leave the content hidden.
        contentVisible = savedInstanceState != null && savedInstanceState.getBoolean("content_visible", false);
        updateContentVisibility();
    }

    private void updateContentVisibility() {
        // Visibility and background are switched together from the same flag.
        container.setVisibility(contentVisible ? View.VISIBLE : View.GONE);
        container.setBackgroundColor(ContextCompat.getColor(this, contentVisible ? android.R.color.white : android.R.color.transparent));
    }

    @Override
    protected NewMailParametersParser createParametersParser() {
        // A self-addressed variant of the share parser replaces the default parser the parent
        // uses.
        return ShareParametersParser.createForSelf(getApplicationContext());
    }

    @Override
    protected NewMailFragment createFragment(NewMailParameters domain) {
        return SendMailToMyselfFragment.create(domain);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("content_visible", contentVisible);
    }

    @Override
    public void onSendRequested() {
        // Only the first request changes anything; later requests leave the already visible
        // content alone.
        if (!contentVisible) {
            contentVisible = true;
            updateContentVisibility();
        }
    }
}
