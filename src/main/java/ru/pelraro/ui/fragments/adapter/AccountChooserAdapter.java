/*
 * Backs a list of accounts to choose from. Rows show the login, an optional full name and an
 * avatar. The profile list arrives through setAccounts, either from a caller or from the observer,
 * which reloads it from the data manager whenever account content changes. The constructor
 * registers that observer, and only unregisterObserver removes it. A row is enabled only when the
 * optional feature rule passes for its login and the visibility controller allows that login.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.imageloader.ImageLoadApi;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.settings.ChooseAccountActivity;
import ru.pelraro.utils.Locator;

public class AccountChooserAdapter extends AttachTargetActivity {
    private final LayoutInflater inflater;
    private final CommonDataManager dataManager;
    /**
     * Both change and invalidation reload the full profile list through setAccounts, so filtering
     * and notifyDataSetChanged run exactly as for a list set by a caller.
     */
    private final ResourceObserver observer = new ResourceObserver("vnd.android.cursor.item/vnd.com.my.mailbox.content.accounts",
            "vnd.android.cursor.dir/vnd.com.my.mailbox.content.accounts") {
        @Override
        public void onChanged() {
            setAccounts(dataManager.getProfileList());
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }

    };
    private final ChooseAccountActivity.VisibilityController visibilityController;
    private final ImageLoaderRepository imageLoader;
    private final Context context;
    private final FeatureRule<Context> accountFilter;
    /**
     * Stays null until setAccounts runs, so getCount, getAccount and binding must not be called
     * before a list has been set.
     */
    private List<MailboxProfile> accounts;

    public AccountChooserAdapter(Context context, ChooseAccountActivity.VisibilityController visibilityController, FeatureRule<Context> accessRule) {
        super(context);
        inflater = LayoutInflater.from(context);
        dataManager = CommonDataManager.getInstance(context);
        // Registering here means updates arrive from the moment the adapter exists, until
        // unregisterObserver is called.
        dataManager.registerObserverSafely(observer);
        this.visibilityController = visibilityController;
        imageLoader = Locator.from(context).locate(ImageLoaderRepository.class);
        this.context = context;
        accountFilter=accessRule;
    }

    /**
     * Filters first and then notifies, so the list view always reads the filtered list.
     */
    public void setAccounts(List<MailboxProfile> accounts) {
        this.accounts=filterAccounts(accounts);
        notifyDataSetChanged();
    }

    /**
     * Subclasses can override this hook; here it returns the same list instance unchanged.
     */
    protected List<MailboxProfile> filterAccounts(List<MailboxProfile> accounts) {
        return accounts;
    }

    public void unregisterObserver() {
        dataManager.unregisterObserverSafely(observer);
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return getAccount(position);
    }

    public MailboxProfile getAccount(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id refers to a different account once the list is
        // reordered.
        return position;
    }

    private String resolveDisplayName(String account) {
        return dataManager.getFullName(account);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row is inflated only once. The looked-up child views are stored in the tag so that
        // recycled rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.account_chooser_list_item, null);
            final AccountChooserViewHolder holder = new AccountChooserViewHolder();
            holder.emailView = (TextView) convertView.findViewById(R.id.account_email);
            holder.nameView = (TextView) convertView.findViewById(R.id.account_name);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
            convertView.setTag(holder);
        }
        AccountChooserViewHolder holder = (AccountChooserViewHolder) convertView.getTag();
        bindView(position, holder);

        return convertView;
    }

    /**
     * The display name is fetched twice: once for the avatar and once for the name line. The
     * enabled state is applied to both text views so that disabled accounts look dimmed.
     */
    private void bindView(int position, final AccountChooserViewHolder holder) {
        String account = accounts.get(position).getLogin();
        ImageLoadApi imageLoadApi = imageLoader.getAccountLoader(account);
        imageLoadApi.display(holder.avatarView, resolveDisplayName(account), context);
        holder.emailView.setText(account);
        holder.emailView.setEnabled(isEnabled(position));
        String userName = resolveDisplayName(account);
        // isEmpty covers both null and "". The name must be made VISIBLE again in the other
        // branch, because a recycled row may still be GONE from an earlier account.
        if (TextUtils.isEmpty(userName)) {
            holder.nameView.setVisibility(View.GONE);
        } else {
            holder.nameView.setText(userName);
            holder.nameView.setVisibility(View.VISIBLE);
        }
        holder.nameView.setEnabled(isEnabled(position));
    }

    /**
     * A null rule skips the feature check. Otherwise the feature check and the visibility
     * controller must both approve the login. The account manager wrapper is fetched again on
     * every call.
     */
    @Override
    public boolean isEnabled(int position) {
	    AccountManagerWrapper accountManagerWrapper = Authenticator.getAccountManagerWrapper(context.getApplicationContext());
        MailboxProfile profile = accounts.get(position);
	    boolean hasFeature = accountFilter == null || dataManager.checkFeature(profile.getLogin(), accountFilter, context);
	    return hasFeature && visibilityController.isEnabled(accountManagerWrapper, profile.getLogin());
    }

    /**
     * Caches the three child views of a row so that binding does not look them up again.
     */
    private static class AccountChooserViewHolder {
        private TextView emailView;
        private TextView nameView;
        private ImageView avatarView;
    }

}
