/*
 * Feeds a list of account rows. Each row shows the login, the first and last name read from the
 * system account manager, and the avatar from the image loader. Each bind sets new click handlers.
 * They report the row's profile, and the names as read at bind time, to a single listener that may
 * be set later or never.
 */
package ru.pelraro.ui.fragments.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.utils.Locator;

/**
 * The accounts of the "name and avatar" screen, each with its avatar, first and last name; a tap
 * on one of them asks to change it.
 */
public class AccountListAdapter extends BaseAdapter {

    /**
     * Each call gets the profile of the tapped row; the name calls also get the value shown on
     * that row, which may be null.
     */
    public interface Listener {
        void onAvatarClick(MailboxProfile profile);

        void onFirstNameClick(MailboxProfile profile, String name);

        void onLastNameClick(MailboxProfile profile, String name);
    }

    private final Context context;
    private final List<MailboxProfile> profiles;
    private final AccountManager accountManager;
    private final ImageLoaderRepository imageLoader;
    /**
     * The listener is optional and can be replaced at any time. The click handlers read it on each
     * tap, so taps made before setListener are ignored.
     */
    private Listener listener;

    public AccountListAdapter(Context context, List<MailboxProfile> profiles) {
        this.context = context;
        // The list is kept as given, not copied, so the adapter reads the owner's list directly.
        this.profiles = profiles;
        this.accountManager = AccountManager.get(context);
        // Looked up once per adapter; every row draws its avatar through it.
        this.imageLoader = Locator.from(context).locate(ImageLoaderRepository.class);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return profiles.size();
    }

    @Override
    public MailboxProfile getItem(int position) {
        return profiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay the same when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old texts and handlers until the lines below overwrite them
        // all.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.account_settings_list_item, parent, false);
        final MailboxProfile profile = getItem(position);
        // Both names come from the account's user data and are read again on every bind; a missing
        // value is null and leaves the field empty.
        final String firstName = getUserData(profile, "account_key_first_name");
        final String lastName = getUserData(profile, "account_key_last_name");
        ((TextView) view.findViewById(R.id.account_settings_login)).setText(profile.getLogin());
        TextView firstNameView = (TextView) view.findViewById(R.id.account_settings_first_name);
        TextView lastNameView = (TextView) view.findViewById(R.id.account_settings_last_name);
        firstNameView.setText(firstName);
        lastNameView.setText(lastName);
        ImageView avatarView = (ImageView) view.findViewById(R.id.account_settings_avatar);
        // The account's avatar, as the sidebar's account list shows it (a new one once the upload cleared the cache).
        imageLoader.getAccountLoader(profile.getLogin()).display(avatarView, profile.getLogin(), context);
        // Handlers are set again on each bind, so a recycled row never reports the profile it
        // showed before.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAvatarClick(profile);
                }
            }
        });
        firstNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the name captured at bind time, not a fresh read.
                    listener.onFirstNameClick(profile, firstName);
                }
            }
        });
        lastNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLastNameClick(profile, lastName);
                }
            }
        });
        return view;
    }

    private String getUserData(MailboxProfile profile, String key) {
        try {
            // The account is identified by its login and the app's account type. Any
            // RuntimeException, such as a SecurityException from the account manager, becomes
            // null.
            return accountManager.getUserData(new Account(profile.getLogin(), "com.my.mail"), key);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
