/*
 * Footer view for a mail. It inflates its own layout, keeps its description, name, avatar and
 * button children, and fills them from a FooterAddress on bind. Binding sets the button's click
 * listener, shows the address's email in the name field and loads the avatar from the display name
 * and email. Callers set the button text and the description separately.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.imageloader.AvatarUrlSource;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.FooterAddress;
import ru.pelraro.uikit.view.FontButton;
import ru.pelraro.utils.Locator;

public class MailFooterView extends RelativeLayout {
    private final TextView descriptionView;
    private final TextView fromNameView;
    private final ImageView avatarView;
    private final FontButton actionButton;
    private FooterAddress footerData;

    private boolean bound;

    public MailFooterView(Context context) {
        super(context);
        // Inflates into this view, so the findViewById lookups below search the inflated children.
        inflate(context, R.layout.mailview_footer, this);
        descriptionView = (TextView) findViewById(R.id.footer_description);
        fromNameView = (TextView) findViewById(R.id.from_name);
        actionButton = (FontButton) findViewById(R.id.footer_button);
        avatarView = (ImageView) findViewById(R.id.avatar);
    }

    public void bind(FooterAddress data, OnClickListener footerButtonClickListener) {
        footerData = data;
        actionButton.setOnClickListener(footerButtonClickListener);
        fromNameView.setText(footerData.getEmail());
        loadAvatar(footerData.getDisplayName(), footerData.getEmail());
        bound = true;
    }

    public void setButtonText(String text) {
        actionButton.setText(text);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    private void loadAvatar(String name, String email) {
        // The avatar dimension resource, cut to whole pixels, sets the size in the avatar URL. The
        // account loader for the display name then shows that URL in the avatar view.
        int sizePx = (int) getResources().getDimension(R.dimen.account_avatar_size);
        String url = Locator.from(getContext()).locate(AvatarUrlSource.class)
                .buildAvatarUrl(name, email, sizePx);
        Locator.from(getContext())
                .locate(ImageLoaderRepository.class)
                .getAccountLoader(name)
                .display(avatarView, email, getContext(), url);
    }
}
